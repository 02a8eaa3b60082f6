/*
 * Takes the results of asynchronous queries for a HistoryAdapter and passes each finished cursor
 * to the adapter's activity through setCursor; token and cookie go unused.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class HistoryQueryHandler extends AsyncQueryHandler {

  final HistoryAdapter owner;

  public HistoryQueryHandler(HistoryAdapter owner, ContentResolver cr) {
    super(cr);
    this.owner = owner;
  }

  protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    owner.activity.setCursor(cursor);
  }
}
