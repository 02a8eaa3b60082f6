package net.qualemex.bests.icetool;

import android.os.SystemClock;
import android.widget.SeekBar;

import net.qualemex.bests.icetool.service.PlaybackController;

class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerActivity activity;
	
	PlayerSeekListener(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		if (fromuser == false) {
			return;
		}
		if (PlaybackController.service != null) {
			long now = SystemClock.elapsedRealtime();
			// Seeks at most once per 250 ms of dragging. savedPosition holds the time of the last
			// seek, not a position.
			if ((now - activity.savedPosition) > 250) {
				activity.savedPosition = now;
				// Progress is on a 0 to 1000 scale. For example, durationMs 200000 and progress
				// 250 seek to 50000 ms.
				activity.seekPosition = (activity.durationMs * progress) / 1000;
				PlaybackController.service.seekTo(activity.seekPosition);
				if (activity.pendingUpdate == false) {
					activity.updateProgress();
					activity.seekPosition = -1;
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Zero makes the first drag movement seek at once.
		activity.savedPosition = 0;
		activity.pendingUpdate = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		activity.seekPosition = -1;
		activity.pendingUpdate = false;
	}
}
