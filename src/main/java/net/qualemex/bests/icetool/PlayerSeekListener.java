/*
 * Turns seek bar drags into seeks on the playback service, at most one seek per 250 ms. The
 * tracking and seekPosition fields on the activity are shared with its progress display.
 */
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
			// Seeks at most once per 250 ms of dragging. lastSeekTime holds the time of the last
			// seek, not a position.
			if ((now - activity.lastSeekTime) > 250) {
				activity.lastSeekTime = now;
				// Progress is taken as thousandths of the track. With durationMs 200000 and
				// progress 500, the seek goes to 100000 ms.
				activity.seekPosition = (activity.durationMs * progress) / 1000;
				PlaybackController.service.seekTo(activity.seekPosition);
				// Only while the bar is not being dragged is progress redrawn at once and the seek
				// position cleared.
				if (activity.tracking == false) {
					activity.updateProgress();
					activity.seekPosition = -1;
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Resetting the time lets the first move of a new drag seek at once.
		activity.lastSeekTime = 0;
		activity.tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		activity.seekPosition = -1;
		activity.tracking = false;
	}
}
