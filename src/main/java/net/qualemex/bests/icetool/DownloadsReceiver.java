/*
 * Broadcast receiver that ignores the intent's content and posts empty message 0 to the activity's
 * handler, so the follow-up runs there.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadsReceiver extends BroadcastReceiver {

  final MyDownloadsActivity activity;

  DownloadsReceiver(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent) {

    this.activity.handler.sendEmptyMessage(0);
  }
}
