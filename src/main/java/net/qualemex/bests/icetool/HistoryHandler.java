/*
 * Handler that reruns the activity's history query through the adapter's query handler for every
 * message. Any exception thrown by the query is caught, so it never leaves handleMessage.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler
{
    final HistoryActivity activity;

    HistoryHandler(HistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            activity.queryHistory(activity.mAdapter.getQueryHandler());
        }
        catch (Exception e)
        {
            // Refresh failures are ignored
        }
    }
}
