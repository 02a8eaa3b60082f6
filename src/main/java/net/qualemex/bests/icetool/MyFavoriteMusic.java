/*
 * Lists the saved favorite songs from FavoriteStore in a ListView and tints the title bar from the
 * shared "skin" preferences. Tapping a row copies its columns into fields and opens an action
 * dialog run by FavoriteMenuListener. Each onResume re-reads two ints from the "skin" preference
 * file. One is the skin index; when the other, "flag_deletefile", is 1, the cursor is requeried
 * and the flag is reset to 0. playFromCursor hands a row to StreamStarterActivity0, but only if
 * its stored path names an existing regular file. The options menu opens SkinActivity or an about
 * dialog, or starts HomeActivity0 with action "close" and finishes.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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

import net.qualemex.bests.icetool.support.FavoriteStore;

public class MyFavoriteMusic extends Activity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private TextView titleView;
	private ImageView mBtnBack;
	private View title_bg;
	private Cursor cursor;
	private FavoriteStore favoriteStore;
	SongAdapter adp;
	private int theme_flag;
	/**
	 * Skin index last applied by onResume. It starts at 0, so applySkin runs on resume only when
	 * the stored index differs from the one seen before, and never for a stored 0.
	 */
	private int lastflag;
	/**
	 * _id through lyricUrl are overwritten by onItemClick with the tapped row's columns; _id and
	 * filePath are package-private, so other classes in this package can read them.
	 */
	int _id;
	String filePath;
	private String songName;
	private String artist;
	private String album;
	private String lyricUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view2_1_favorite);
		AdsHelper.addAdView(this);
		mBtnBack=(ImageView)findViewById(R.id.return_1);
		mBtnBack.setOnClickListener(new FinishClickListener(this));
		findView();
		viewInfo();
	}

	private int getSkin() {

		// The key "flag" in the private "skin" file is the index that SkinActivity writes; 0 is
		// returned when nothing is stored yet.
		SharedPreferences prf = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return prf.getInt("flag", 0);
	}

	private void findView() {
		mListView = (ListView) this.findViewById(R.id.favorite_list_1);
		mListView.setOnItemClickListener(this);
		titleView = (TextView) this.findViewById(R.id.title_1);
		title_bg = this.findViewById(R.id.title_bg);
	}

	private void viewInfo() {
		Intent intent = getIntent();
		// The header text comes only from the launching intent's "title" extra.
		titleView.setText(intent.getStringExtra("title"));

		// Initialize the list
		favoriteStore = new FavoriteStore(this);
		cursor = favoriteStore.queryAll();
		// The activity manages the cursor's lifecycle, and onResume later requeries this same
		// instance.
		startManagingCursor(cursor);
		adp = new SongAdapter(this, R.layout.search_item, cursor,
				new String[] {  },
				new int[] {});
		mListView.setAdapter(adp);
		

	}

	private void applySkin(int theme_flag) {
		// Indexes 0, 1 and 2 each set a fixed color; any other index leaves the background as the
		// layout defined it.
		switch (theme_flag) {
		case 0:
			title_bg.setBackgroundColor(Color.parseColor("#87CEFA"));
			break;
		case 1:
			title_bg.setBackgroundColor(Color.parseColor("#EE6AA7"));
			break;
		case 2:
			title_bg.setBackgroundColor(Color.parseColor("#000000"));
			break;
		}

	}
	final void reloadList() {
    	// Opens a new store and cursor and swaps in a fresh adapter; the field cursor still refers
    	// to the first query, and that is the one onResume requeries.
    	FavoriteStore store = new FavoriteStore(this);
        Cursor favoriteCursor = store.queryAll();
		startManagingCursor(favoriteCursor);
		System.out.println(favoriteCursor.getCount() + "");
		adp = new SongAdapter(this, R.layout.search_item, favoriteCursor,
				new String[] {  },
				new int[] {});
		mListView.setAdapter(adp);
		adp.notifyDataSetChanged();
	}

	public void playFromCursor(Cursor songCursor) {
		// Reads the caller's current row, so the cursor must already be positioned; the column is
		// spelled "atist" in the store.
		String songTitle = songCursor.getString(songCursor
				.getColumnIndex("songname"));
		String artistName = songCursor.getString(songCursor
				.getColumnIndex("atist"));
		String albumName = songCursor.getString(songCursor
				.getColumnIndex("album"));
		String lyricPath = songCursor.getString(songCursor
				.getColumnIndex("lyricurl"));
		String streamPath = songCursor.getString(songCursor
				.getColumnIndex("fpath"));
		String checkPath = songCursor.getString(songCursor
				.getColumnIndex("fpath"));
		
		// A null path skips straight to the ERR_FILE_NOT_EXIST toast. A set path that is missing
		// or a directory shows file_null and then falls through, so both toasts appear.
		if (checkPath != null) {
			File file = new File(checkPath);
			if ((file.exists()) && (file.isFile())) {
				// An existing file starts playback and returns before any toast; 8 is passed
				// through as startStream's final argument.
				StreamStarterActivity0.startStream(this, streamPath, songTitle, artistName,
                    albumName, lyricPath, 8);
				return;
			}
			Toast.makeText(
					this,
					getResources().getString(R.string.file_null),
					2000).show();
		}
		Toast.makeText(
				this,
				getResources().getString(
						R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, final int position,
			long id) {
		Intent i = new Intent("nativemusiclongclick");
		// The adapter's item is its cursor moved to the tapped position, so the reads below come
		// from that row.
		Cursor c = (Cursor) adp.getItem(position);
		if (c != null) {

			_id = c.getInt(c.getColumnIndex("_id"));
			songName=c.getString(c.getColumnIndex("songname"));
			artist = c.getString(c.getColumnIndex("atist"));
			album=c.getString(c.getColumnIndex("album"));
			lyricUrl=c.getString(c.getColumnIndex("lyricurl"));
			filePath=c.getString(c.getColumnIndex("fpath"));
			// Menu entries come from DOWNLOADED_MENU_2; the listener gets this activity and the
			// position and can read the fields set just above.
			new AlertDialog.Builder(this).setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOADED_MENU_2,
							new FavoriteMenuListener(this, position))
					.create().show();

		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skin:
			// SkinActivity saves a new index; this screen picks it up on the next onResume.
			Intent intent = new Intent(this, SkinActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			final View aboutView = layoutInflater.inflate(R.layout.about,
					null);
			final AlertDialog aboutdialog = new AlertDialog.Builder(this)
					.setView(aboutView).create();
			aboutdialog.show();
			break;
		case R.id.exit:
			// Leaving goes through HomeActivity0 with action "close" rather than simply finishing
			// this screen.
			Intent i = new Intent(this, HomeActivity0.class);
			i.setAction("close");
			startActivity(i);
			this.finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		// Reapplies the title color only when the stored skin changed since the last apply.
		theme_flag = getSkin();
		if (theme_flag != lastflag) {
			lastflag = theme_flag;
			applySkin(lastflag);
		}
		// theme_flag is reused here to hold the delete flag, not a skin index.
		theme_flag= getDeleteFlag();
		if (theme_flag == 1) {
			// Another screen sets flag_deletefile to 1 after a delete, so the list is refreshed
			// once. Writing 0 back keeps later resumes from reloading again.
			cursor.requery();
			adp.notifyDataSetChanged();
			saveDeleteFlag(0);
			
		}
		super.onResume();
	}

	private int getDeleteFlag() {

		SharedPreferences prf = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return prf.getInt("flag_deletefile", 0);

	}
	private void saveDeleteFlag(int flag) {

		SharedPreferences prf = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();

		// commit writes synchronously, so the next getDeleteFlag sees the new value.
		editor.remove("flag_deletefile");
		editor.putInt("flag_deletefile", flag);
		editor.commit();
	}

}
