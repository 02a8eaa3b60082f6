/*
 * Async query handler tied to a LocalSongListAdapter. When a query finishes, it passes the result
 * cursor to swapCursor on that adapter's own owner field.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class LocalSongQueryHandler extends AsyncQueryHandler
{
    final LocalSongListAdapter owner;

    public LocalSongQueryHandler(LocalSongListAdapter owner, ContentResolver resolver)
    {
        super(resolver);
        this.owner = owner;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        // Two hops: this handler's owner is the adapter, and the adapter's owner receives the
        // cursor.
        owner.owner.swapCursor(cursor);
    }
}
