/*
 * Broadcast receiver that turns any intent it gets into an empty message 0 on the activity's
 * handler, so the refresh runs from that handler.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver
{
    final DownloadActivity activity;

    DownloadReceiver(DownloadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.mHandler.sendEmptyMessage(0);
    }
}
