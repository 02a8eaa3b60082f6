/*
 * Dialog click listener for MyDownloadsActivity whose handler is empty, so choosing it runs no
 * code of its own.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class DownloadsCancelListener implements DialogInterface.OnClickListener {

  final MyDownloadsActivity activity;

  DownloadsCancelListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {}
}
