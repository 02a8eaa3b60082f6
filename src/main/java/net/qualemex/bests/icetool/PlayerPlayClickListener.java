package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.service.PlaybackController;

class PlayerPlayClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayerPlayClickListener(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing until the service is bound. Then it plays and refreshes progress and
		// buttons.
		if (PlaybackController.service != null) {
			PlaybackController.service.play();
			activity.updateProgress();
			activity.updateButtons();
		}
	}	
}
