/*
 * Receiver that turns any broadcast into empty message 0 on LocalMusic's handler, leaving the
 * refresh to that handler.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalMusicReceiver extends BroadcastReceiver {

  final LocalMusic activity;

  LocalMusicReceiver(LocalMusic activity) {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent) {
    this.activity.handler.sendEmptyMessage(0);
  }
}
