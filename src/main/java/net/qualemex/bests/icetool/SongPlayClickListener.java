package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.service.PlaybackController;

class SongPlayClickListener implements View.OnClickListener {
	final SongActivity0 activity;
	
	SongPlayClickListener(SongActivity0 a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing until the service is bound. Then it plays and refreshes progress and
		// buttons.
		if (PlaybackController.service != null) {
			PlaybackController.service.play();
		    activity.updateProgress();
		    activity.updatePlayButtons();
		}
	}	
}
