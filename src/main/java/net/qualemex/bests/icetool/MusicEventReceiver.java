/*
 * Reacts to player broadcasts by updating a SongActivity0. A metadata change refreshes the
 * duration and buttons and schedules an update after 1 ms. Playback completion finishes the
 * activity, and a play-state change refreshes the buttons.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MusicEventReceiver extends BroadcastReceiver {
	SongActivity0 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("EEEE", "yy");
		String action = intent.getAction();
		if (intent.getAction().equals("net.qualemex.bests.icetoolmetachanged")) {
		
			activity.refreshDuration();
			activity.updatePlayButtons();
			activity.scheduleUpdate(1L);
		}
		if (intent.getAction().equals("net.qualemex.bests.icetoolplaybackcomplete")) {
			activity.finish();
		}
		if (intent.getAction().equals("net.qualemex.bests.icetoolplaystatechanged")) {
			activity.updatePlayButtons();
		}
	}
}
