/*
 * Lists history rows (song, artist, album) from the history content provider through a
 * HistoryAdapter. The first creation starts an asynchronous query via the adapter's query handler.
 * On a configuration change the adapter and its open cursor pass to the next instance through
 * onRetainNonConfigurationInstance and are reused. A media-unmount receiver lives from onCreate to
 * onDestroy, and pending handler messages are cleared on pause.
 */
package net.qualemex.bests.icetool;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import net.qualemex.bests.icetool.data.HistoryContract;
import net.qualemex.bests.icetool.support.HeaderView;

public class HistoryActivity extends ListActivity {
	private boolean mRetained = false;

	HistoryAdapter mAdapter = null;
	Cursor mCursor = null;
	private HeaderView mActionBarHelper = null;

	private BroadcastReceiver mediaReceiver = new HistoryReceiver(this);
	Handler mHandler = new HistoryHandler(this);

	/**
	 * With a handler, starts an unfiltered, unsorted query and returns null. Without one it
	 * queries synchronously and returns the cursor, or null if there is no resolver or the
	 * provider throws UnsupportedOperationException.
	 */
	Cursor queryHistory(AsyncQueryHandler handler) {
		String[] cols = new String[] { "_id", "song", "artist", "album", };
		Cursor cursor = null;
		if (handler != null) {
			handler.startQuery(0, null, HistoryContract.CONTENT_URI, cols,
					null, null, null);
		} else {
			String where = null;
			try {
				ContentResolver resolver = getContentResolver();
				if (resolver == null) {
					return null;
				}
				cursor = resolver.query(HistoryContract.CONTENT_URI, cols,
						where, null, null);
			} catch (UnsupportedOperationException ex) {
				return null;
			}
		}
		return cursor;
	}

	/**
	 * Requires mAdapter to be set; posts message 0 one second later only while mCursor is still
	 * null.
	 */
	void setCursor(Cursor cursor) {
		mAdapter.changeCursor(cursor);
		if (mCursor == null) {
			mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addDataScheme("file");
		registerReceiver(mediaReceiver, f);

		mActionBarHelper = new HeaderView(this);
		mActionBarHelper.setTitle("History");
		
		HistoryFinishListener listener = new HistoryFinishListener(this);
		mActionBarHelper.setBackClickListener(listener);

		// Non-null only after a previous instance returned its adapter. It is then rebound and its
		// cursor reused, or the query is rerun if it has none.
		mAdapter = (HistoryAdapter) getLastNonConfigurationInstance();
		if (mAdapter == null) {
			mAdapter = new HistoryAdapter(getApplication(), this,
					R.layout.search_item, mCursor, new String[] {},
					new int[] {});
			setListAdapter(mAdapter);
			queryHistory(mAdapter.getQueryHandler());
		} else {
			mAdapter.setActivity(this);
			setListAdapter(mAdapter);
			mCursor = mAdapter.getCursor();
			if (mCursor != null) {
				setCursor(mCursor);
			} else {
				queryHistory(mAdapter.getQueryHandler());
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mediaReceiver);
		// When mRetained is true, the cursor now belongs to the next instance and must stay open.
		if (!mRetained) {
			Cursor cursor = mAdapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
		}
		setListAdapter(null);
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Removes all pending messages and callbacks, including the delayed one from setCursor.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags the hand-off so onDestroy leaves the cursor open for the next instance.
		mRetained = true;
		return mAdapter;
	}

}
