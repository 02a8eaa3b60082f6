package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands each finished query's cursor to the owner of a NativeMusicAdapter. Token and cookie are
 * ignored.
 */
class NativeMusicQueryHandler extends AsyncQueryHandler {

	final NativeMusicAdapter adapter;

	public NativeMusicQueryHandler(NativeMusicAdapter adapter,
			ContentResolver resolver) {
		super(resolver);
		this.adapter = adapter;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		adapter.owner.swapCursor(cursor);
	}
}
