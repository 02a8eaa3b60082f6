/*
 * Click listener that closes the MyDownloadsActivity it was given by calling finish on it.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class DownloadsBackClickListener implements View.OnClickListener {

  final MyDownloadsActivity activity;

  DownloadsBackClickListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
