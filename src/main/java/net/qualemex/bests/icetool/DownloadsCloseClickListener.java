/*
 * Click listener that ends the given MyDownloadsActivity through finish, the same way the back
 * listener does.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class DownloadsCloseClickListener implements View.OnClickListener {

  final MyDownloadsActivity activity;

  DownloadsCloseClickListener(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
