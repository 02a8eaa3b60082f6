/*
 * Handler that, for any message, re-queries LocalMusic through its adapter's query handler and
 * drops any thrown exception.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class LocalMusicHandler extends Handler {

  final LocalMusic activity;

  LocalMusicHandler(LocalMusic activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    try {
      activity.queryMusic(activity.adapter.getQueryHandler());
    } catch (Exception e) {}
  }
}
