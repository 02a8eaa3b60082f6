/*
 * Updates the player screen on playback broadcasts. A metachanged action reloads the duration and
 * buttons and schedules a progress update. A playbackcomplete action closes the screen. A
 * playstatechanged action only refreshes the buttons. Other actions are ignored.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerStateReceiver extends BroadcastReceiver {
	final PlayerActivity activity;

	PlayerStateReceiver(PlayerActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action
				.equals("net.qualemex.bests.icetoolmetachanged")) {
			activity.refreshDuration();
			activity.updateButtons();
			activity.scheduleUpdate(1);
		} else if (action.equals("net.qualemex.bests.icetoolplaybackcomplete")) {
			activity.finish();
		} else if (action
				.equals("net.qualemex.bests.icetoolplaystatechanged")) {
			activity.updateButtons();
		}
	}
}
