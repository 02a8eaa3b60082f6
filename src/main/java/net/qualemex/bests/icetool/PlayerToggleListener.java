/*
 * Shows the lyric panel if it is INVISIBLE, and hides it as INVISIBLE otherwise, so a GONE panel
 * becomes INVISIBLE on the first click.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class PlayerToggleListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayerToggleListener(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.lyricPanel.getVisibility() == View.INVISIBLE) {
			activity.lyricPanel.setVisibility(View.VISIBLE);
		} else {
			activity.lyricPanel.setVisibility(View.INVISIBLE);
		}
	}	
}
