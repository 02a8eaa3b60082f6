/*
 * Dialog button that deletes the song in activity.currentSongId whichever button was pressed, so
 * the id must be set before the dialog is shown.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class HomeDeleteSongListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeDeleteSongListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.deleteSong(activity.currentSongId);
  }
}
