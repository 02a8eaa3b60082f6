/*
 * Binds download rows from a cursor whose columns are found by name, and sends background
 * requeries through the activity's queryDownloads. newView builds a DownloadViewHolder for each
 * row view and stores it as the view's tag. bindView reads that tag back, so every row it binds
 * must come from newView. Column indexes are cached by updateColumns and have to be refreshed for
 * each new cursor, which changeCursor does. The DownloadQueryHandler made in the constructor is
 * exposed through getQueryHandler for asynchronous loads.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.qualemex.bests.icetool.data.ControlContract;

/**
 * Adapter for the download list. It keeps activity.mCursor equal to its cursor, and each row's
 * status picks its icon, its text and which progress bar shows.
 */
class DownloadAdapter extends SimpleCursorAdapter {
	/**
	 * Supplies the status bitmaps, the resources and queryDownloads, and can be replaced through
	 * setActivity.
	 */
	DownloadActivity activity;
	private int titleColumn;
	public int statusColumn;
	private int currentBytesColumn;
	private int totalBytesColumn;
	public int controlColumn;
	private int artistColumn;
	private int albumColumn;
	/**
	 * A DownloadQueryHandler bound to this adapter and the context's ContentResolver.
	 */
	private AsyncQueryHandler queryHandler;

	DownloadAdapter(Context context, DownloadActivity activity, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.activity = activity;
		queryHandler = new DownloadQueryHandler(this, context
				.getContentResolver());
		// A null initial cursor leaves every index at 0 until changeCursor supplies a real cursor.
		updateColumns(c);

	}

	/**
	 * Integer percentage of cur out of sum, truncated toward zero; a non-positive total gives an
	 * empty string instead of dividing by zero. The long parameters keep 100 * cur from
	 * overflowing for int byte counts. Example: sum 2048 and cur 1000 give 100000 / 2048 = 48, so
	 * "48%".
	 */
	private static String percent(long sum, long cur) {
		if (sum <= 0)
			return "";
		return (100 * cur / sum) + "%";
	}

	/**
	 * Every column is looked up by name, and getColumnIndex gives -1 for a name the cursor lacks.
	 */
	private void updateColumns(Cursor cursor) {
		if (cursor != null) {
			titleColumn = cursor
					.getColumnIndex("title");
			statusColumn = cursor
					.getColumnIndex("status");
			currentBytesColumn = cursor
					.getColumnIndex("current_bytes");
			totalBytesColumn = cursor
					.getColumnIndex("total_bytes");
			controlColumn = cursor
					.getColumnIndex("control");
			artistColumn = cursor
					.getColumnIndex("artist");
			albumColumn = cursor
					.getColumnIndex("album");

		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	public void setActivity(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Needs the holder tag set in newView; any other view fails this cast.
		DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
		// A status that is none of error, running or success shows no icon.
		int status = cursor.getInt(statusColumn);
		// update status icon
		if (ControlContract.isStatusError(status)) {
			holder.icon.setImageBitmap(activity.mPresenceBusy);
		} else if (ControlContract.isStatusRunning(status)) {
			holder.icon.setImageBitmap(activity.mPresenceAway);
		} else if (ControlContract.isStatusSuccess(status)) {
			holder.icon.setImageBitmap(activity.mPresenceOnline);
		} else {
			holder.icon.setImageBitmap(null);
		}

		// update title
		holder.title.setText(cursor.getString(titleColumn));

		// update artist and album
		{
			holder.artistText.setText(cursor.getString(artistColumn));
			holder.albumText.setText(cursor.getString(albumColumn));

		}

		// The downloading container
		if (ControlContract.isStatusError(status)) {
			// Error rows hide the progress block and show the text for the status code in its
			// place.
			holder.container.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.VISIBLE);
			holder.errorText.setText(ControlContract.getStatusText(activity
					.getResources(), status));
		} else {
			// Every status that is not an error shows the progress block, including statuses that
			// get no icon.
			holder.container.setVisibility(View.VISIBLE);
			holder.errorText.setVisibility(View.GONE);

			// Byte counts are read as int, so they go straight into setMax and setProgress and are
			// widened to long for percent.
			int currentBytes = cursor.getInt(currentBytesColumn);
			int totalBytes = cursor.getInt(totalBytesColumn);
			holder.percentText.setText(percent(totalBytes, currentBytes));

			// A control value of 0 uses the primary bar, and any other value uses the secondary
			// one, so exactly one of the two is visible. Example: total 2048 and current 1000 give
			// max 2048, progress 1000 and the text 48%.
			if (cursor.getInt(controlColumn) == 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.secondaryProgressBar.setVisibility(View.GONE);
				if (totalBytes > 0) {
					holder.progressBar.setIndeterminate(false);
					holder.progressBar.setMax(totalBytes);
					holder.progressBar.setProgress(currentBytes);
				} else {
					// With no known total the bar turns indeterminate, and progress is reset first
					// so a recycled row view keeps no old value.
					holder.progressBar.setProgress(0);
					holder.progressBar.setIndeterminate(true);
				}
			}
			else {
				holder.secondaryProgressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				if (totalBytes > 0) {
					holder.secondaryProgressBar.setIndeterminate(false);
					holder.secondaryProgressBar.setMax(totalBytes);
					holder.secondaryProgressBar.setProgress(currentBytes);
				} else {
					holder.secondaryProgressBar.setProgress(0);
					holder.secondaryProgressBar.setIndeterminate(true);
				}
			}
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Re-setting the same cursor is a no-op. activity.mCursor is updated before the base class
		// swaps in the new cursor.
		if (cursor != activity.mCursor) {
			activity.mCursor = cursor;
			// Indexes are refreshed before the base class swaps the cursor, and CursorAdapter
			// closes the old cursor during that swap.
			updateColumns(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// The base class inflates the constructor's layout. The holder caches each child lookup so
		// bindView does no findViewById.
		View view = super.newView(context, cursor, parent);
		DownloadViewHolder holder = new DownloadViewHolder();
		holder.title = (TextView) view.findViewById(R.id.Title);
		holder.icon = (ImageView) view.findViewById(R.id.Icon);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
		holder.secondaryProgressBar = (ProgressBar) view
				.findViewById(R.id.ProgressBar2);
		holder.container = view.findViewById(R.id.DownloadingBlock);

		holder.errorText = (TextView) view.findViewById(R.id.ErrorMsg);
		holder.percentText = (TextView) view.findViewById(R.id.Percent);
		holder.artistText = (TextView) view.findViewById(R.id.Artist);
		holder.albumText = (TextView) view.findViewById(R.id.Album);

		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// Ignores the filter text and passes null to the activity's queryDownloads.
		return activity.queryDownloads(null);
	}

}
