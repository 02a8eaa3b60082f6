package net.qualemex.bests.icetool;

import android.os.SystemClock;
import android.widget.SeekBar;
import net.qualemex.bests.icetool.service.PlaybackController;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SongActivity0 activity;

    SeekBarListener(SongActivity0 activity)
    {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && PlaybackController.service != null)
        {
            // Don't set a new position more than four times a second
            long now = SystemClock.elapsedRealtime();
            // savedPosition holds an elapsedRealtime time, not a track position.
            // onStartTrackingTouch zeroes it, so the first drag move always seeks.
            if ((now - activity.savedPosition) > 250)
            {
                activity.savedPosition = now;
                // progress is in thousandths of the bar: durationMs 200000 and progress 250 give
                // 50000 ms.
                activity.pendingPosition = activity.durationMs * progress / 1000;
                PlaybackController.service.seekTo(activity.pendingPosition);

                // While a touch is tracked, pendingFlag is true and pendingPosition stays set.
                // Otherwise progress is redrawn now and the pending value cleared.
                if (!activity.pendingFlag)
                {
                    activity.updateProgress();
                    activity.pendingPosition = -1;
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        activity.savedPosition = 0;
        activity.pendingFlag = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        activity.pendingPosition = -1;
        activity.pendingFlag = false;
    }
}
