/*
 * Binds download rows from a MediaStore audio cursor into list rows and keeps the activity's
 * cursor field in step with its own. newView inflates a row and caches its four text views in a
 * SongViewHolder tag. bindView reads that tag and fills the views using column indexes cached by
 * updateColumnIndexes. Refiltering reruns activity.queryDownloads, and each new cursor passes
 * through changeCursor, which re-reads the indexes.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class DownloadsCursorAdapter extends SimpleCursorAdapter {
	private AsyncQueryHandler queryHandler;
	MyDownloadsActivity activity;
	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	
	DownloadsCursorAdapter(Context context, MyDownloadsActivity activity, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.activity = activity;
		queryHandler = new MyDownloadsQueryHandler(this, context.getContentResolver());
		updateColumnIndexes(cursor);
	}
	
	/**
	 * A null cursor leaves the previously cached indexes untouched.
	 */
	private void updateColumnIndexes(Cursor cursor) {
		if (cursor != null) {
			titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		}
	}	
	
	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}
	
	public void setActivity(MyDownloadsActivity newactivity) {
		activity = newactivity;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		SongViewHolder holder = (SongViewHolder) row.getTag();
		
		// Numbering is 1-based: position 0 gives 0+1, then "." is appended, so the row shows "1.".
		holder.titleView.setText(cursor.getPosition()+1+".");
		holder.artistView.setText(cursor.getString(titleColumn));
		holder.albumView.setText(cursor.getString(artistColumn));
		
		holder.durationView.setText(cursor.getString(albumColumn));
	}

	/**
	 * Ignores the constraint; every filter pass reruns the downloads query with a null handler.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return activity.queryDownloads(null);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Does nothing when the cursor already is activity.cursor. Otherwise the indexes are
		// refreshed before the base class rebinds, so bindView reads matching columns.
		if (cursor != activity.cursor) {
			activity.cursor = cursor;
			updateColumnIndexes(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		SongViewHolder holder = new SongViewHolder();
		holder.titleView = (TextView) v.findViewById(R.id.RowNo);
		holder.artistView = (TextView) v.findViewById(R.id.Song);
		holder.albumView = (TextView) v.findViewById(R.id.Artist);
		holder.durationView = (TextView) v.findViewById(R.id.Album);
		v.setTag(holder);
		return v;
	}
}
