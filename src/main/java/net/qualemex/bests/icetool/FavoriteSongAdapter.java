/*
 * Cursor adapter for saved favourite songs. newView inflates a row, colours its texts and stores a
 * SongRowHolder as the tag. bindView fills that holder with a row number counted from 1 and the
 * songname, atist and album columns.
 */
package net.qualemex.bests.icetool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class FavoriteSongAdapter extends SimpleCursorAdapter {

	public FavoriteSongAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Needs the holder set in newView; a view built elsewhere fails this cast.
		SongRowHolder holder = (SongRowHolder) view.getTag();
		// Cursor positions start at 0, so position 0 reads "1." and position 9 reads "10.".
		holder.rowNoView.setText((cursor.getPosition() + 1) + ".");
		// Indexes are looked up by name on every bind instead of being cached, so any cursor
		// carrying these three columns works.
		holder.titleView.setText(cursor.getString(cursor
				.getColumnIndex("songname")));
		holder.artistView.setText(cursor.getString(cursor
				.getColumnIndex("atist")));

		holder.albumView.setText(cursor.getString(cursor.getColumnIndex("album")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Row number and title are black, artist and album gray.
		View view = super.newView(context, cursor, parent);
		// The holder is attached as the tag so that recycled rows skip all four lookups.
		SongRowHolder holder = new SongRowHolder();
		TextView rowNoText = (TextView) view.findViewById(R.id.RowNo);
		rowNoText.setTextColor(Color.BLACK);
		holder.rowNoView = rowNoText;
		TextView titleText = (TextView) view.findViewById(R.id.Song);
		titleText.setTextColor(Color.BLACK);
		holder.titleView = titleText;
		TextView artistText = (TextView) view.findViewById(R.id.Artist);
		artistText.setTextColor(Color.GRAY);
		holder.artistView = artistText;
		TextView albumText = (TextView) view.findViewById(R.id.Album);
		albumText.setTextColor(Color.GRAY);
		holder.albumView = albumText;
		view.setTag(holder);
		return view;
	}

}
