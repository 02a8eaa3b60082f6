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
            // onStartTrackingTouch zeroes it, so the first drag move always seeks.
            if ((now - activity.lastSeekTime) > 250)
            {
                activity.lastSeekTime = now;
                // progress is in thousandths of the bar: durationMs 200000 and progress 250 give
                // 50000 ms.
                activity.seekPosition = activity.durationMs * progress / 1000;
                PlaybackController.service.seekTo(activity.seekPosition);

                // While a touch is tracked, tracking is true and seekPosition stays set.
                // Otherwise progress is redrawn now and the pending value cleared.
                if (!activity.tracking)
                {
                    activity.updateProgress();
                    activity.seekPosition = -1;
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        activity.lastSeekTime = 0;
        activity.tracking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        activity.seekPosition = -1;
        activity.tracking = false;
    }
}
