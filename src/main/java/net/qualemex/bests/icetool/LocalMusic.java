/*
 * Lists the songs stored at MediaUris.CONTENT_URI, newest lastmod first, through a
 * LocalMusicAdapter whose query handler loads the rows in the background and whose result reaches
 * updateCursor. Tapping a row copies that row's fields into the activity's fields and opens an
 * action menu. The index of the chosen menu item comes back to onClick: 0 plays the song, 1 shares
 * it, 2 asks to confirm a delete, and 3 adds it to favorites. The title-bar colour follows the int
 * "flag" in the "skin" preferences and is re-checked in each onResume. A receiver for
 * media-unmount broadcasts is registered in onCreate and unregistered in onDestroy.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.FavoriteStore;

public class LocalMusic extends Activity implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	Cursor cursor = null;
	LocalMusicAdapter adapter = null;
	private ListView listView;
	private ImageView returnButton;
	private BroadcastReceiver receiver = new LocalMusicReceiver(this);
	private TextView titleView;
	private View titleBackground;
	private int skinFlag;
	/**
	 * Row _id of the last tapped song, set in onItemClick and read by onClick and createDialog(2);
	 * it is package-visible.
	 */
	int selectedId;
	/**
	 * Starts at 0, so onResume recolours only once the stored flag differs from 0. For example, a
	 * stored 2 gives 2 != 0, which applies skin 2, and a stored 0 leaves the layout's own colour.
	 */
	private int lastSkinFlag;
	private static int buttonFlag = 0;
	private String artist;
	private String album;
	private String title;
	private String lyric;
	private String dataPath;
	private int position;

	/**
	 * Same "skin" file and mode as deleteSong uses. Returns 0 when no flag has been
	 * stored yet.
	 */
	private int getSkinFlag() {
		SharedPreferences prefs = this.getSharedPreferences(
				"skin", MODE_PRIVATE);
		return prefs.getInt("flag", 0);
	}

	Handler handler = new LocalMusicHandler(this);

	// With a query handler the result is delivered asynchronously and null is returned.
	Cursor queryMusic(AsyncQueryHandler async) {
		// These are the columns the adapter and playTrack read by name, and lastmod is also the
		// sort key.
		String[] cols = new String[] { "_id", "_data",
				"title", "artist","lyric","album", "lastmod" };
		Cursor ret = null;
		if (null != async) {
			async.startQuery(0, null, MediaUris.CONTENT_URI, cols, null, null,
					"lastmod DESC");
		} else {
			try {
				ContentResolver resolver = getContentResolver();
				// The synchronous path returns null when there is no resolver or when the provider
				// throws UnsupportedOperationException.
				if (null != resolver)
					ret = resolver.query(MediaUris.CONTENT_URI, cols, null, null,
							"lastmod DESC");
			} catch (UnsupportedOperationException ex) {
			}

		}
		return ret;
	}

	private void initList() {
		// The header text comes from the launching intent's "title" extra, and stays empty if that
		// extra is absent.
		titleView.setText(getIntent().getStringExtra("title"));
		if (null == adapter) {
			// The from and to arrays are empty, so the adapter itself binds each row view. The
			// cursor is still null here, and the query below fills the list later.
			adapter = new LocalMusicAdapter(this, this, R.layout.search_item,
					cursor, new String[] {}, new int[] {});
			listView.setAdapter(adapter);
			queryMusic(adapter.getQueryHandler());
		} else {
			// A reused adapter is pointed back at this activity before its cursor is reused. A
			// fresh query runs only when that adapter has no cursor.
			adapter.setActivity(this);
			listView.setAdapter(adapter);
			cursor = adapter.getCursor();
			if (null != cursor) {
				updateCursor(cursor);
			} else {
				queryMusic(adapter.getQueryHandler());
			}
		}
	}

	private void applySkin(int skinFlag) {
		// Flags 0, 1 and 2 each set a fixed colour on the title background. Any other value leaves
		// the colour unchanged.
		switch (skinFlag) {
		case 0:
			titleBackground.setBackgroundColor(Color.parseColor("#87CEFA"));
			break;
		case 1:
			titleBackground.setBackgroundColor(Color.parseColor("#EE6AA7"));
			break;
		case 2:
			titleBackground.setBackgroundColor(Color.parseColor("#000000"));
			break;
		}
	}

	/**
	 * songId is a row _id in MediaUris.CONTENT_URI, not a list position. The file is removed before
	 * the row. If File.delete fails, deleteOnExit retries only when the VM exits.
	 */
	final void deleteSong(int songId) {
		Cursor cursor = getContentResolver().query(
				Uri.parse(MediaUris.CONTENT_URI + "/" + songId), null, null, null,
				null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					String path = cursor.getString(cursor
							.getColumnIndex("_data"));
					File f = new File(path);
					if (f.exists() && f.isFile()) {
						if (!f.delete()) {
							f.deleteOnExit();
						}
					}
					// ContentResolver.delete returns a row count, so this branch runs for any
					// result other than -1, including 0. It sets "flag_deletefile", removes the
					// MediaStore audio row with the same _data path, and drops any favorite entry
					// for that path.
					if (-1 != getContentResolver().delete(
							Uri.parse(MediaUris.CONTENT_URI + "/" + songId), null, null)) {
						// MODE_PRIVATE, the same mode getSkinFlag opens with.
						SharedPreferences prefs = getSharedPreferences(
								"skin", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("flag_deletefile", 1);
						editor.commit();
						getContentResolver().delete(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { path });
						FavoriteStore fs = new FavoriteStore(this);
						if (fs.isFavorite(path)) {
							fs.deleteByPath(path);
						}

					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Id 3 builds the about dialog, and id 2 builds the delete confirmation for selectedId. It
	 * returns null for any other id, and also for id 2 when the row or its title is missing.
	 */
	public AlertDialog.Builder createDialog(int id) {
		AlertDialog.Builder ret = null;
		switch (id) {
		case 3:
			LayoutInflater inflater = LayoutInflater.from(this);
			View about = inflater.inflate(R.layout.about, null);
			ret = new AlertDialog.Builder(this).setView(about);
			break;
		case 2:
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
							LayoutInflater infly = LayoutInflater.from(this);
							View view = infly.inflate(R.layout.delsong_msg,
									null);
							TextView titleView = (TextView) view
									.findViewById(R.id.Title);
							// The dialog title is the song title followed by the DELETE_SONG
							// string, and the OK listener carries out the delete.
							titleView.setText(title
									+ getString(R.string.DELETE_SONG));
							ret = new AlertDialog.Builder(this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setCustomTitle(view)
									.setPositiveButton(R.string.ALERT_OK,
											new LocalMusicConfirmListener(this))
									.setNegativeButton(
											R.string.ALERT_CANCEL,
											new LocalMusicCancelListener(this));
						}
					}
				} finally {
					cursor.close();
				}
			}
			break;

		}
		return ret;
	}

	/**
	 * The adapter takes the new cursor through changeCursor. While this.cursor is still null,
	 * message 0 is posted to the handler after 1000 ms.
	 */
	public void updateCursor(Cursor cursor) {
		if (null != adapter) {
			adapter.changeCursor(cursor);
			if (null == this.cursor) {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * The caller positions the cursor on the row. Playback starts only when _data names an
	 * existing regular file, and passes title, artist, album, the lyric column and 8 to
	 * startStream.
	 */
	public void playTrack(Cursor cursor) {
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		if (path != null) {
			File f = new File(path);
			if (f.exists() && f.isFile()) {
				String artist = cursor.getString(cursor
						.getColumnIndex("artist"));
				String album = cursor.getString(cursor
						.getColumnIndex("album"));
				String lyricPath = cursor.getString(cursor.getColumnIndex("lyric"));
				StreamStarterActivity0.startStream(LocalMusic.this, path,
						cursor.getString(cursor.getColumnIndex("title")),
						artist, album,lyricPath, 8);
				return;
			} else {
				// This path falls through to the toast below, so a path whose file is gone shows
				// file_null and then ERR_FILE_NOT_EXIST. A null path shows only the second
				// message.
				Toast.makeText(LocalMusic.this,
						getResources().getString(R.string.file_null), 2000)
						.show();
			}
		}
		Toast.makeText(LocalMusic.this,
				getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen item in R.array.DOWNLOADED_MENU, as shown by
		// onItemClick.
		switch (which) {
		case 3:
			// Works from the fields cached in onItemClick rather than re-querying, and stores the
			// list position as a string.
			FavoriteStore fs = new FavoriteStore(this);
			boolean alreadyFavorite = fs.isFavorite(dataPath);
			System.out.println(alreadyFavorite + "select");
			if (alreadyFavorite) {
				Toast.makeText(this, "歌曲已经添加至喜爱", 2000).show();
			} else {
				long rowId = fs.insert(title, artist, album, lyric,
						dataPath, position + "");
				Log.e("ffffffffffffff", rowId + "");
			}
			break;
		case 0:
			// Re-queries the row by _id so that playTrack reads the current values, and closes the
			// cursor even if playback throws.
			if (selectedId != -1) {
				Cursor cursor = getContentResolver().query(
						Uri.parse(MediaUris.CONTENT_URI + "/"
								+ selectedId), null, null, null, null);
				if (cursor != null) {
					try {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							playTrack(cursor);
						}
					} finally {
						cursor.close();
					}
				}
			}
			break;
		case 1:
			if (selectedId != -1) {
				Cursor cursor = getContentResolver().query(
						Uri.parse(MediaUris.CONTENT_URI + "/"
								+ selectedId), null, null, null, null);
				String path = null;
				boolean found = false;
				try {
					if (cursor != null) {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							path = cursor.getString(cursor
									.getColumnIndex("_data"));
							found = true;
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// Nothing to share when the song row is missing
				if (!found) {
					break;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TITLE, "Share music from "
						+ getString(R.string.app_name) + " ");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"The app of "
								+ getString(R.string.app_name)
								+ " is powerful ringtone make tool :) I highly recommend it to you, sincerely hope you will love it. http://market.android.com/details?id="
								+ getApplication().getPackageName());
				intent.setType("audio/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
						+ path));

				try {
					startActivity(Intent.createChooser(intent, "Share via"));
				} catch (ActivityNotFoundException e) {

					Toast.makeText(this, "Unable to share", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case 2:
			try {
				// createDialog can return null, and calling create on null throws. The catch
				// swallows that exception, so no dialog appears.
				createDialog(2).create().show();
			} catch (Exception e) {

			}
			break;

		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.view2_1_native);
        AdsHelper.addAdView(this);
        // Views must be looked up before initList, which writes to titleView and binds listView.
        listView=(ListView) findViewById(R.id.locallist_1);
        returnButton=(ImageView) findViewById(R.id.return_1);
        returnButton.setOnClickListener(new LocalMusicBackListener(this));
        IntentFilter filter = new IntentFilter();
		// Media-unmount broadcasts carry a file: data URI, so the filter needs the "file" scheme
		// to match them.
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		registerReceiver(receiver, filter);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.title_1);
		titleBackground = findViewById(R.id.title_bg);
		
		initList();
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(
				this);
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The selected row's fields are cached here because the menu answer arrives later in
		// onClick, where only these fields identify the song.
		Intent intent = new Intent("nativemusiclongclick");
		Cursor cursor = (Cursor) adapter.getItem(pos);
		if (null != cursor) {
			selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
			artist = cursor.getString(cursor.getColumnIndex("artist"));
			album = cursor.getString(cursor.getColumnIndex("album"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			lyric=cursor.getString(cursor.getColumnIndex("lyric"));
			dataPath = cursor.getString(cursor.getColumnIndex("_data"));
			position = pos;
			new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOADED_MENU, this).create().show();
			System.out.println("button_flag" + buttonFlag);
		}

	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skin:
			Intent intent = new Intent(this, SkinActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			LayoutInflater inflater = LayoutInflater.from(this);
			View about = inflater.inflate(R.layout.about, null);
			new AlertDialog.Builder(this).setView(about).create().show();
			break;
		case R.id.exit:
			// Exit sends the "close" action to HomeActivity0 and finishes this activity.
			Intent closeIntent = new Intent(this, HomeActivity0.class);
			closeIntent.setAction("close");
			startActivity(closeIntent);
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	protected void onResume() {
		// The stored flag is read on every resume, so a change made in SkinActivity shows when the
		// user returns.
		skinFlag = getSkinFlag();
		if (skinFlag != lastSkinFlag) {
			lastSkinFlag = skinFlag;
			applySkin(lastSkinFlag);
		}

		super.onResume();
	}

}
