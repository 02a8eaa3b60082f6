/*
 * Asynchronous query handler that hands every finished query's cursor, whatever its token or
 * cookie, to updateCursor on the activity of the owning DownloadsCursorAdapter.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MyDownloadsQueryHandler extends AsyncQueryHandler {
	final DownloadsCursorAdapter owner;

	public MyDownloadsQueryHandler(DownloadsCursorAdapter owner,
			ContentResolver cr) {
		super(cr);
		this.owner = owner;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		owner.activity.updateCursor(cursor);
	}
}
