/*
 * Handles the three entries of a downloads context menu, all keyed on activity.selectedId as set
 * by the long-press listener. Index 0 plays the track, 1 shares its file and 2 opens dialog 2. The
 * play and share cases look the row up by id. They skip work when the id is -1 or the cursor is
 * null or empty, and they close the cursor in finally.
 */
package net.qualemex.bests.icetool;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import net.qualemex.bests.icetool.data.MediaUris;

class DownloadsMenuListener implements DialogInterface.OnClickListener {

  final MyDownloadsActivity activity;

  DownloadsMenuListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int item) {
    switch (item) {
      case 0: 
        if (activity.selectedId != -1) {
          // Single-row lookup by appending the id to MediaUris.CONTENT_URI; finally closes the
          // cursor even if playTrack throws.
          Cursor songCursor = activity.getContentResolver().query(
              Uri.parse(MediaUris.CONTENT_URI + "/" + activity.selectedId), null, null, null, null);
          try {
            if (songCursor != null) {
              // moveToFirst on an empty cursor leaves it after the last row, which the next check
              // catches.
              songCursor.moveToFirst();
              if (!songCursor.isAfterLast()) {
                activity.playTrack(songCursor);
              }
            }
          } finally {
            if (songCursor != null) {
              songCursor.close();
            }
          }
        }
        break;

      case 1: //share song
        if (activity.selectedId != -1) {
          // Same single-row lookup as the play case; a selectedId of 42 gives CONTENT_URI followed
          // by "/42".
          Cursor songCursor = activity.getContentResolver().query(
              Uri.parse(MediaUris.CONTENT_URI + "/" + activity.selectedId), null, null, null, null);
          try {
            if (songCursor != null) {
              songCursor.moveToFirst();
              if (!songCursor.isAfterLast()) {
                String filePath = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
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
                  // The chooser lets the user pick the target app for the audio stream and the
                  // text.
                  activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (ActivityNotFoundException ex) {
                  // Shown only when no app can take the share.
                  Toast.makeText(activity, "Unable to share", Toast.LENGTH_SHORT).show();
                }
              }
            }
          } finally {
            if (songCursor != null) {
              songCursor.close();
            }
          }
        }
        break;

      case 2:
        try {
          // Removing first drops the activity's cached dialog, so showDialog builds dialog 2 anew
          // instead of reusing the old one; exceptions from either call are dropped.
          activity.removeDialog(2);
          activity.showDialog(2);
        } catch (Exception e) {}
        break;
    }
  }
}
