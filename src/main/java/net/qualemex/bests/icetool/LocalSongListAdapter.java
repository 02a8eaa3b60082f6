/*
 * Lists local audio tracks, numbering the rows from 1 and showing title, artist and album in
 * white. Column indexes are cached per cursor by updateColumns. changeCursor records each new
 * cursor in the owning LocalSongListView before swapping it in. Background requeries go through
 * the owner's queryAllSongs. A LocalSongQueryHandler built on the context's ContentResolver is
 * exposed for asynchronous loads.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class LocalSongListAdapter extends SimpleCursorAdapter {
	private Context context;
	private AsyncQueryHandler queryHandler;
	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	/**
	 * Holds the current cursor and supplies queryAllSongs; it can be replaced through setOwner.
	 */
	LocalSongListView owner;

	LocalSongListAdapter(Context context, LocalSongListView owner, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		queryHandler = new LocalSongQueryHandler(this, context
				.getContentResolver());
		this.owner = owner;
		// A null initial cursor leaves all three indexes at 0 until changeCursor provides a
		// cursor.
		updateColumns(c);
	}

	private void updateColumns(Cursor cursor) {
		if (cursor != null) {
			// The names come from MediaStore.Audio.Media, so the cursor has to project those
			// columns, or the index becomes -1.
			titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	public void setOwner(LocalSongListView owner) {
		this.owner = owner;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Needs the ItemHolder tag that newView sets.
		ItemHolder holder = (ItemHolder) view.getTag();
		// Position 0 shows "1." and position 9 shows "10.".
		holder.rowNoText.setText((cursor.getPosition() + 1) + ".");
		holder.titleText.setText(cursor.getString(titleColumn));
		holder.artistText.setText(cursor.getString(artistColumn));
		holder.albumText.setText(cursor.getString(albumColumn));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// A cursor the owner already holds is ignored, so repeated calls with it do nothing.
		if (cursor != owner.cursor) {
			owner.cursor = cursor;
			// Indexes are refreshed before the swap, so binds against the new cursor use matching
			// columns.
			updateColumns(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = super.newView(context, cursor, parent);
		// Caches the four child lookups as the view's tag for bindView.
		ItemHolder holder = new ItemHolder();
		TextView rowNoText = (TextView) view.findViewById(R.id.RowNo);
		rowNoText.setTextColor(Color.WHITE);
		holder.rowNoText = rowNoText;
		TextView titleText = (TextView) view.findViewById(R.id.Song);
		titleText.setTextColor(Color.WHITE);
		holder.titleText = titleText;
		TextView artistText = (TextView) view.findViewById(R.id.Artist);
		artistText.setTextColor(Color.WHITE);
		holder.artistText = artistText;
		TextView albumText = (TextView) view.findViewById(R.id.Album);
		albumText.setTextColor(Color.WHITE);
		holder.albumText = albumText;
		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// Ignores the constraint and passes null to the owner's queryAllSongs.
		return owner.queryAllSongs(null);
	}

}
