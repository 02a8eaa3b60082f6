/*
 * Handles a favorites context menu built for one list position. Index 0 plays the row at that
 * position, 1 shares the file at activity.filePath, and 2 removes the entry with id activity._id
 * from FavoriteStore. Only play uses the stored position; share and remove depend on fields the
 * activity must set before the menu is shown.
 */
package net.qualemex.bests.icetool;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import net.qualemex.bests.icetool.support.FavoriteStore;

class FavoriteMenuListener implements DialogInterface.OnClickListener {

  final MyFavoriteMusic activity;
  /**
   * Adapter position captured when the menu is built; only the play case reads it.
   */
  private final int position;

  FavoriteMenuListener(MyFavoriteMusic activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  public void onClick(DialogInterface dialog, int item) {
    switch (item) {
      case 0: // Play
        // The item is cast to Cursor; a null item skips playback.
        Cursor cursor = (Cursor) activity.adp.getItem(position);
        if (cursor != null) {
          activity.playFromCursor(cursor);
        }
        break;

      case 1: // Share
        // The path comes from activity state, not from the stored position.
        String filePath = activity.filePath;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_TITLE, 
            "Share music from " + activity.getString(R.string.app_name) + " ");
        shareIntent.putExtra(Intent.EXTRA_TEXT, 
            "The app of " + activity.getString(R.string.app_name) 
            + " is powerful ringtone make tool :)"
            + " I highly recommend it to you, sincerely hope you will love it."
            + " http://market.android.com/details?id=" + activity.getApplication().getPackageName());
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

        try {
          activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (ActivityNotFoundException ex) {
          // Shown only when no activity can handle the chooser.
          Toast.makeText(activity, "Unable to share", Toast.LENGTH_SHORT).show();
        }
        break;

      case 2: // remove from myfavorite
        // Deletes by activity._id, then reloads so the removed row disappears.
        int id = activity._id;
        new FavoriteStore(activity).deleteById(id);
        activity.reloadList();
        break;
    }
  }
}
