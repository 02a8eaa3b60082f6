/*
 * Dialog click listener that deletes the song whose id MyDownloadsActivity holds in selectedId,
 * whichever button index arrives.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class DownloadsDeleteListener implements DialogInterface.OnClickListener {

  final MyDownloadsActivity activity;

  DownloadsDeleteListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.deleteSong(activity.selectedId);
  }
}
