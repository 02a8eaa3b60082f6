/*
 * Runs content-provider queries off the main thread for a DownloadAdapter and hands each finished
 * cursor, whatever its token or cookie, to the adapter's activity.
 */
package net.qualemex.bests.icetool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class DownloadQueryHandler extends AsyncQueryHandler {
  final DownloadAdapter owner;

  public DownloadQueryHandler(DownloadAdapter owner, ContentResolver resolver) {
    super(resolver);
    this.owner = owner;
  }

  @Override
  protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    owner.activity.setCursor(cursor);
  }
}
