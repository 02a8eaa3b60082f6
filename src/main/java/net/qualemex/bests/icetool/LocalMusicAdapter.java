/*
 * Shows local music rows in a list, each with a 1-based row number and the title, artist and
 * album. newView builds the row, colors its texts and caches the four text views in a
 * SongRowHolder tag; bindView fills them from the cursor. changeCursor stores each new cursor on
 * the LocalMusic activity and re-reads the column indexes, so bindView always reads the columns of
 * the cursor in use. Filtering and the ListQueryHandler both lead back to the activity's music
 * query.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class LocalMusicAdapter extends SimpleCursorAdapter {
	private Context context;
	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	private AsyncQueryHandler queryHandler;
	LocalMusic activity;

	LocalMusicAdapter(Context context, LocalMusic activity, int layout, Cursor cursor, String[] listFrom, int[] listTo) {
		super(context, layout, cursor, listFrom, listTo);
		this.context = context;
		this.queryHandler = new ListQueryHandler(this, context.getContentResolver());
		this.activity = activity;
		bindColumns(cursor);
	}

	/**
	 * Reads the "title" column here, where the history adapter reads "song". A null cursor keeps
	 * the old indexes, and a missing column gives -1.
	 */
	private void bindColumns(Cursor c) {
		if (c != null) {
			titleColumn = c.getColumnIndex("title");
			artistColumn = c.getColumnIndex("artist");
			albumColumn = c.getColumnIndex("album");

		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	public void setActivity(LocalMusic activity) {
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SongRowHolder rowHolder = (SongRowHolder) view.getTag();
		// Positions are 0-based, so the first row shows "1." and the row at position 9 shows
		// "10.".
		rowHolder.rowNoView.setText(String.valueOf(cursor.getPosition() + 1) + ".");
		rowHolder.titleView.setText(cursor.getString(titleColumn));
		rowHolder.artistView.setText(cursor.getString(artistColumn));
		rowHolder.albumView.setText(cursor.getString(albumColumn));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// A cursor that is already the activity's current one is ignored, so the indexes and the
		// adapter are only updated on a real swap.
		if (cursor != activity.cursor) {
			activity.cursor = cursor;
			bindColumns(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = super.newView(context, cursor, parent);

		SongRowHolder rowHolder = new SongRowHolder();

		TextView tv = (TextView) view.findViewById(R.id.RowNo);
		// Colors are set once here, when the row is made, not on each bind. Title and number are
		// black; artist and album below are gray.
		tv.setTextColor(Color.BLACK);
		rowHolder.rowNoView = tv;

		tv = (TextView) view.findViewById(R.id.Song);
		tv.setTextColor(Color.BLACK);
		rowHolder.titleView = tv;

		tv = (TextView) view.findViewById(R.id.Artist);
		tv.setTextColor(Color.GRAY);
		rowHolder.artistView = tv;

		tv = (TextView) view.findViewById(R.id.Album);
		tv.setTextColor(Color.GRAY);
		rowHolder.albumView = tv;

		view.setTag(rowHolder);

		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		// The constraint is ignored; the full music query runs again with null.
		return activity.queryMusic(null);
	}

}
