/*
 * Confirm listener that deletes the song whose id LocalMusic keeps in selectedId, for any button
 * index.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class LocalMusicConfirmListener implements DialogInterface.OnClickListener {
  final LocalMusic activity;

  LocalMusicConfirmListener(LocalMusic activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.deleteSong(activity.selectedId);
  }
}
