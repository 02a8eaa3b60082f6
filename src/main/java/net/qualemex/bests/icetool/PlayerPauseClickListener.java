package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.service.PlaybackController;

class PlayerPauseClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayerPauseClickListener(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing until the service is bound. Then it pauses and refreshes progress
		// and buttons.
		if (PlaybackController.service != null) {
			PlaybackController.service.pause();
		    activity.updateProgress();
			activity.updateButtons();
		}
	}	
}
