package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.service.PlaybackController;

class SongPauseClickListener implements View.OnClickListener {
	final SongActivity0 activity;

	SongPauseClickListener(SongActivity0 a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// Does nothing until the service is bound. Then it pauses and refreshes progress
		// and buttons.
		if (PlaybackController.service != null) {
			PlaybackController.service.pause();
		    activity.updateProgress();
		    activity.updatePlayButtons();
		}
	}
}
