/*
 * Click listener that closes the LocalMusic activity by calling finish.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class LocalMusicBackListener implements View.OnClickListener {

  final LocalMusic activity;

  LocalMusicBackListener(LocalMusic activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
