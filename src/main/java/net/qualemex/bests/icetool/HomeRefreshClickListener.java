package net.qualemex.bests.icetool;

import android.content.DialogInterface;

/**
 * Every button of this dialog deletes the song picked by the last long click.
 */
class HomeRefreshClickListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeRefreshClickListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.deleteSong(activity.currentSongId);
  }
}
