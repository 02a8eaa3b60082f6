/*
 * Handler that reruns the activity's download query through the adapter's query handler for every
 * message, whatever its what code.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler
{
    final DownloadActivity activity;

    DownloadHandler(DownloadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        activity.queryDownloads(activity.mAdapter.getQueryHandler());
    }
}
