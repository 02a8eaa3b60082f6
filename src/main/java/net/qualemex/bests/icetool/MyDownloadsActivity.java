/*
 * Lists the same MediaUris rows as a ListActivity, newest lastmod first, loading them in the
 * background through DownloadsCursorAdapter. A tap plays a song, and a long press goes to
 * DownloadsItemLongClickListener. Dialog 1 is the action menu and dialog 2 is the delete
 * confirmation. The adapter and its cursor survive a configuration change through
 * onRetainNonConfigurationInstance, and the retaining flag keeps onDestroy from closing the cursor
 * the next instance reuses. onPause drops pending handler messages, including the delayed one
 * queued by updateCursor.
 */
package net.qualemex.bests.icetool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.HeaderView;

public class MyDownloadsActivity extends ListActivity {
	/**
	 * Set only by onRetainNonConfigurationInstance, which runs before onDestroy on a configuration
	 * change.
	 */
	private boolean retaining = false;
	DownloadsCursorAdapter adapter = null;
	Cursor cursor = null;
	private HeaderView headerView = null;
	/**
	 * Starts at -1 until a row is chosen, and is read when dialog 2 is built.
	 */
	int selectedId = -1;

	private ImageView returnButton;
	private BroadcastReceiver receiver = new DownloadsReceiver(this);

	// With a query handler the result is delivered asynchronously and null is returned.
	Cursor queryDownloads(AsyncQueryHandler async) {
		String[] cols = new String[] { "_id", "_data", "title",
				"artist","lyric", "album", "lastmod" };
		Cursor ret = null;
		if (null != async) {
			async.startQuery(0, null, MediaUris.CONTENT_URI, cols, null, null,
					"lastmod DESC");
		} else {
			try {
				ContentResolver resolver = getContentResolver();
				if (null != resolver)
					ret = resolver.query(MediaUris.CONTENT_URI, cols, null, null,
							"lastmod DESC");
			} catch (UnsupportedOperationException ex) {
			}

		}
		return ret;
	}

	/**
	 * id is a row _id. The file goes first and then the provider row; no preferences, MediaStore
	 * row or favorites are touched here.
	 */
	final void deleteSong(int id) {
		Cursor cursor = getContentResolver().query(
				Uri.parse(MediaUris.CONTENT_URI + "/" + id), null, null, null,
				null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					String path = cursor.getString(cursor
							.getColumnIndex("_data"));
					File f = new File(path);
					if (f.exists() && f.isFile()) {
						boolean ok = f.delete();
						if (!ok) {
							f.deleteOnExit();
						}
					}
					getContentResolver().delete(
							Uri.parse(MediaUris.CONTENT_URI + "/" + id), null, null);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * While this.cursor is still null, which happens on a fresh query, message 0 is posted to the
	 * handler after 1000 ms.
	 */
	void updateCursor(Cursor cursor) {
		if (null != adapter) {
			adapter.changeCursor(cursor);
			if (null == this.cursor) {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	final void playTrack(Cursor cursor) {
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		if (path != null) {
			File f = new File(path);
			if (f.exists() && f.isFile()) {
				String artist = cursor.getString(cursor
						.getColumnIndex("artist"));
				String album = cursor.getString(cursor
						.getColumnIndex("album"));
				String lyricPath = cursor.getString(cursor.getColumnIndex("lyric"));
				StreamStarterActivity0.startStream(MyDownloadsActivity.this, path,
						cursor.getString(cursor.getColumnIndex("title")),
						artist, album,lyricPath, 8); 
				return;
			}
		}
		// Reached for a null path and for a missing file or non-file path alike.
		Toast.makeText(MyDownloadsActivity.this,
				getResources().getString(R.string.ERR_FILE_NOT_EXIST),
				Toast.LENGTH_LONG).show();
	}

	Handler handler = new DownloadsHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydownloads);

		AdsHelper.addAdView(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		registerReceiver(receiver, filter);

		returnButton = (ImageView) findViewById(R.id.return_1);
		returnButton.setOnClickListener(new DownloadsCloseClickListener(this));
		headerView = new HeaderView(this);
		headerView.setTitle("My Downloads");
		headerView.setBackClickListener(new DownloadsBackClickListener(this));
		getListView().setOnItemLongClickListener(
				new DownloadsItemLongClickListener(this));

		// Non-null only after a configuration change, and then it is the adapter returned by
		// onRetainNonConfigurationInstance.
		adapter = (DownloadsCursorAdapter) getLastNonConfigurationInstance();
		if (null == adapter) {
			// The adapter gets the application context, so a retained adapter does not hold a
			// destroyed activity as its context; setActivity below rebinds it.
			adapter = new DownloadsCursorAdapter(MyDownloadsActivity.this
					.getApplication(), this, R.layout.search_item, cursor,
					new String[] {}, new int[] {});
			setListAdapter(adapter);
			queryDownloads(adapter.getQueryHandler());
		} else {
			adapter.setActivity(this);
			setListAdapter(adapter);
			cursor = adapter.getCursor();
			if (null != cursor) {
				updateCursor(cursor);
			} else {
				queryDownloads(adapter.getQueryHandler());
			}
		}
		
	}

	/**
	 * Android calls this once per id and reuses the dialog afterwards, so DownloadsMenuListener
	 * removes dialog 2 before showing it: its title names the song selectedId gives now.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		// The menu item index goes to DownloadsMenuListener.
		case 1:
			ret = new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOADED_MENU,
							new DownloadsMenuListener(this)).create();
			break;
		case 2:
			// Dialog 2 is built only when the row exists and has a title, and otherwise ret stays
			// null.
			Cursor cursor = getContentResolver().query(
					Uri.parse(MediaUris.CONTENT_URI + "/" + selectedId),
					null, null, null, null);
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						String title = cursor.getString(cursor
								.getColumnIndex("title"));
						if (title != null) {
							LayoutInflater inflater = LayoutInflater.from(this);
							View view = inflater.inflate(R.layout.delsong_msg,
									null);
							TextView titleView = (TextView) view
									.findViewById(R.id.Title);
							titleView.setText(title
									+ getString(R.string.DELETE_SONG));
							ret = new AlertDialog.Builder(this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setCustomTitle(view)
									.setPositiveButton(
											R.string.ALERT_OK,
											new DownloadsDeleteListener(this))
									.setNegativeButton(
											R.string.ALERT_CANCEL,
											new DownloadsCancelListener(this))
									.create();
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cur = (Cursor) adapter.getItem(position);
		if (null != cur) {
			playTrack(cur);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// When the adapter is being handed to the next instance, its cursor must stay open.
		if (!retaining) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
		}
		// The adapter is detached from the list either way, so this instance drops its reference.
		setListAdapter(null);
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Passing null removes every pending message and callback, so none is handled after the
		// activity pauses.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return adapter;
	}
}
