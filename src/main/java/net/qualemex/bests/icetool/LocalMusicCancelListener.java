/*
 * Dialog listener for LocalMusic with an empty handler, so the click runs nothing here.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class LocalMusicCancelListener implements DialogInterface.OnClickListener {
  final LocalMusic activity;

  LocalMusicCancelListener(LocalMusic activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {}
}
