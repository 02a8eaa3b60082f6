/*
 * Shows the download list. A cursor over the control content provider, filtered to statuses
 * outside 200–299, feeds a DownloadAdapter whose query handler runs the first query
 * asynchronously. Tapping a row opens a pause, resume or restart dialog, chosen by the row's
 * status and control value. On a configuration change the adapter and its cursor pass to the next
 * instance through onRetainNonConfigurationInstance, so the service start and fresh query happen
 * only when nothing was retained. A stored skin flag recolours the title bar on resume, and the
 * unmount receiver and handler messages follow the create/destroy and pause lifecycle.
 */
package net.qualemex.bests.icetool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.service.DownloadService;
import net.qualemex.bests.icetool.support.HeaderView;

public class DownloadActivity extends ListActivity {
	/**
	 * Skin flag read from the "skin" preferences on the latest resume; appliedSkinFlag holds the
	 * one last painted, so the colour is set only when the two differ.
	 */
	private int mSkinFlag;
	private int appliedSkinFlag;
	private View skinLayout;
	private ImageView btnReturn;

	Bitmap mPresenceOnline = null;
	Bitmap mPresenceAway = null;
	Bitmap mPresenceBusy = null;

	/**
	 * Set once the adapter is handed over for a configuration change; tells onDestroy to leave the
	 * cursor open.
	 */
	private boolean mRetained = false;

	DownloadAdapter mAdapter = null;
	Cursor mCursor = null;
	private HeaderView mActionBarHelper = null;
	/**
	 * Row id of the last tapped item, -1 until a row with a cursor is clicked.
	 */
	long lastItemId = -1;

	private BroadcastReceiver mediaReceiver = new DownloadReceiver(this);
	Handler mHandler = new DownloadHandler(this);

	/**
	 * A missing "flag" reads as 0, the same value appliedSkinFlag starts with.
	 */
	private int loadSkinFlag() {
		SharedPreferences preferences = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return preferences.getInt("flag", 0);
	}

	/**
	 * With a handler the query is started asynchronously and null is returned, since the result
	 * does not come back through this method. Without one it queries synchronously and returns the
	 * cursor, or null when there is no resolver or the provider throws
	 * UnsupportedOperationException.
	 */
	Cursor queryDownloads(AsyncQueryHandler handler) {

		String[] cols = new String[] { "_id", "title", "album", "artist",
				"status", "current_bytes", "total_bytes", "control", };

		Cursor cursor = null;
		// Keeps statuses outside 200–299: status 150 or 404 is listed, 200 or 250 is not.
		String where = "(status<200) OR (status>=300)";

		// Lowest status first; within equal status, the most recently modified row first.
		String orderBy = "status ASC,lastmod DESC";
		if (handler != null) {
			handler.startQuery(0, null, ControlContract.CONTENT_URI, cols,
					where, null, orderBy);
		} else {
			try {
				ContentResolver resolver = getContentResolver();
				if (resolver == null) {
					return null;
				}
				cursor = resolver.query(ControlContract.CONTENT_URI, cols,
						where, null, orderBy);
			} catch (UnsupportedOperationException ex) {
				return null;
			}
		}
		return cursor;
	}

	/**
	 * Keys 0, 1 and 2 each pick a fixed title-bar colour; any other key returns early and leaves
	 * the background as it is.
	 */
	private void applySkinColor(int key) {
		int color = Color.TRANSPARENT;
		switch (key) {
		case 0:
			color = Color.parseColor("#87CEFA");
			break;

		case 1:
			color = Color.parseColor("#EE6AA7");
			break;

		case 2:
			color = Color.parseColor("#000000");
			break;

		default:
			return;
		}

		skinLayout.setBackgroundColor(color);
	}

	/**
	 * When mCursor is still null, as on a first creation, message 0 is posted to mHandler one
	 * second later; onPause removes it if the activity leaves first.
	 */
	protected void setCursor(Cursor cursor) {
		if (mAdapter != null) {
			mAdapter.changeCursor(cursor);
			if (mCursor == null) {
				mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);

		AdsHelper.addAdView(this);

		mPresenceBusy = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_busy);
		mPresenceOnline = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_online);
		mPresenceAway = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_away);

		btnReturn = (ImageView) findViewById(R.id.return_1);
		CancelClickListener returnListener = new CancelClickListener(this);
		btnReturn.setOnClickListener(returnListener);

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addDataScheme("file");
		// Paired with the unregisterReceiver call at the start of onDestroy; the filter matches
		// unmount broadcasts carrying file-scheme data.
		registerReceiver(mediaReceiver, f);

		mActionBarHelper = new HeaderView(this);
		mActionBarHelper.setTitle("Download Manager");

		DownloadFinishClickListener listener = new DownloadFinishClickListener(this);
		mActionBarHelper.setBackClickListener(listener);

		skinLayout = findViewById(R.id.title_bg);

		TextView titleView = (TextView) findViewById(R.id.title_1);
		titleView.setText("Downloading");

		// Non-null only when a previous instance returned its adapter from
		// onRetainNonConfigurationInstance during a configuration change.
		mAdapter = (DownloadAdapter) getLastNonConfigurationInstance();
		if (mAdapter == null) {
			// Fresh creation: start the download service, build an adapter with no cursor yet and
			// begin the asynchronous query.
			Intent service = new Intent(this, DownloadService.class);
			startService(service);

			mAdapter = new DownloadAdapter(getApplication(), this,
					R.layout.download_item, mCursor, new String[] {},
					new int[] {});
			
			setListAdapter(mAdapter);

			queryDownloads(mAdapter.getQueryHandler());
		} else {
			// Retained adapter: point it at this instance, then reuse its cursor, or query again
			// if it never received one.
			mAdapter.setActivity(this);
			setListAdapter(mAdapter);
			mCursor = mAdapter.getCursor();
			if (mCursor != null) {
				setCursor(mCursor);
			} else {
				queryDownloads(mAdapter.getQueryHandler());
			}
		}
	}

	/**
	 * Builds the action dialog for id 1 (DOWNLOAD_PAUSE items), 2 (DOWNLOAD_RESUME) or 3
	 * (DOWNLOAD_RESTART), each with a listener bound to this activity; other ids yield null.
	 * showDialog keeps each dialog after its first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			ControlUpdateListener listener = new ControlUpdateListener(this);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_PAUSE, listener).create();
		}
			break;

		case 2: {
			DownloadResumeClickListener listener = new DownloadResumeClickListener(
					this);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESUME, listener).create();
		}
			break;

		case 3: {
			DownloadRestartClickListener listener = new DownloadRestartClickListener(
					this);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESTART, listener).create();
		}
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mediaReceiver);
		// When mRetained is true, the adapter and its cursor have been handed to the next instance,
		// so the cursor must stay open.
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

	/**
	 * A running status shows dialog 1. A paused status shows dialog 2 when control is 1 and dialog
	 * 1 otherwise, so paused with control 0 gives dialog 1. A failed status shows dialog 3, and
	 * any other status shows nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		if (cursor != null) {
			// Stored in a field before showDialog, so the chosen row's id outlives this call.
			lastItemId = cursor.getLong(cursor.getColumnIndex("_id"));

			int status = cursor.getInt(mAdapter.statusColumn);
			if (ControlContract.isRunning(status)) {
				showDialog(1);
			} else if (ControlContract.isPaused(status)) {
				int control = cursor.getInt(mAdapter.controlColumn);
				if (1 == control) {
					showDialog(2);
				} else {
					showDialog(1);
				}
			} else if (ControlContract.isFailed(status)) {
				showDialog(3);
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skin:
			Intent intent = new Intent(this, SkinActivity.class);
			startActivity(intent);
			break;

		case R.id.about: {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.about, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.create().show();
		}
			break;

		// Starts HomeActivity0 with the action "close" and then finishes this activity.
		case R.id.exit: {
			Intent exitIntent = new Intent(this, HomeActivity0.class);
			exitIntent.setAction("close");
			startActivity(exitIntent);

			finish();
		}
			break;
		}
		// Every branch falls through to the superclass, whose result is returned.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onPause() {
		// Drops every pending message and callback, including the delayed one posted by setCursor.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mSkinFlag = loadSkinFlag();
		// Because appliedSkinFlag starts at 0, skin 0 is never applied here and the layout keeps its own
		// background. A skin change made elsewhere is picked up on the next resume.
		if (mSkinFlag != appliedSkinFlag) {
			appliedSkinFlag = mSkinFlag;
			applySkinColor(appliedSkinFlag);
		}
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the hand-off before returning the adapter, so this instance's onDestroy skips
		// closing the shared cursor.
		mRetained = true;
		return mAdapter;
	}

}
