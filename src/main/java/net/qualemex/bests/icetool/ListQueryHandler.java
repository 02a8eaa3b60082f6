/*
 * Async query callback that hands each finished cursor to the owning LocalMusicAdapter's activity
 * through updateCursor, ignoring token and cookie.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class ListQueryHandler extends AsyncQueryHandler {

  final LocalMusicAdapter owner;

  public ListQueryHandler(LocalMusicAdapter owner, ContentResolver cr) {
    super(cr);
    this.owner = owner;
  }

  protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    owner.activity.updateCursor(cursor);
  }
}
