/*
 * Handler that, on any message, re-queries the downloads through the adapter's query handler and
 * drops any exception the call throws.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class DownloadsHandler extends Handler {

  final MyDownloadsActivity activity;

  DownloadsHandler(MyDownloadsActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    try {
      activity.queryDownloads(activity.adapter.getQueryHandler());
    } catch (Exception e) {}
  }
}
