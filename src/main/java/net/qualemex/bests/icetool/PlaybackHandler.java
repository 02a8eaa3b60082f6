/*
 * Handler that drives a repeating progress refresh. A message with what 1 updates the activity's
 * progress and then schedules the next update from the returned value. Other codes are ignored.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler
{
    final SongActivity0 activity;

    PlaybackHandler(SongActivity0 activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            // The value updateProgress returns is passed straight to scheduleUpdate.
            long next = activity.updateProgress();
            activity.scheduleUpdate(next);
            break;
        }
    }
}
