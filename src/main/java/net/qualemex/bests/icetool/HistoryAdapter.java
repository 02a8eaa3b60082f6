/*
 * Shows play-history rows (song, artist and album) in a list. newView caches each row's three text
 * views in a ViewHolder tag, and bindView fills them from the current cursor. changeCursor stores
 * each new cursor on the owning HistoryActivity, so the adapter and the activity point at the same
 * cursor. Filtering reruns the activity's history query.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class HistoryAdapter extends SimpleCursorAdapter {
	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	HistoryActivity activity;
	/**
	 * Handler for asynchronous queries; its results go back to the activity, not straight into
	 * this adapter.
	 */
	private AsyncQueryHandler queryHandler;

	HistoryAdapter(Context context, HistoryActivity activity, int layout, Cursor cursor, String[] listFrom, int[] listTo) {
		super(context, layout, cursor, listFrom, listTo);
		this.activity = activity;
		this.queryHandler = new HistoryQueryHandler(this, context.getContentResolver());
		bindColumns(cursor);
	}

	/**
	 * Column indexes are looked up by name once per cursor. A null cursor keeps the old indexes,
	 * and a missing column gives -1.
	 */
	private void bindColumns(Cursor c) {
		if (c != null) {
			titleColumn = c.getColumnIndex("song");
			artistColumn = c.getColumnIndex("artist");
			albumColumn = c.getColumnIndex("album");

		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	public void setActivity(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is always a ViewHolder, because every row comes from newView below.
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.titleView.setText(cursor.getString(titleColumn));
		holder.artistView.setText(cursor.getString(artistColumn));
		holder.albumView.setText(cursor.getString(albumColumn));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// A cursor that is already the activity's current one is ignored, so the indexes are only
		// re-read on a real swap.
		if (cursor != activity.mCursor) {
			activity.mCursor = cursor;
			bindColumns(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.artistView = (TextView) view.findViewById(R.id.Artist);
		holder.albumView = (TextView) view.findViewById(R.id.Album);
		view.setTag(holder);

		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		// The filter constraint is ignored; the full history query runs again with null.
		return activity.queryHistory(null);
	}

}
