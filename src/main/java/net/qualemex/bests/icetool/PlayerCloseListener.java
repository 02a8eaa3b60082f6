/*
 * Closes the player screen by finishing its PlayerActivity when the view is clicked.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class PlayerCloseListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayerCloseListener(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}	
}
