/*
 * When the playback service connects, reloads the track duration and then the play button states
 * of the SongActivity0. Disconnects are ignored.
 */
package net.qualemex.bests.icetool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SongServiceConnection implements ServiceConnection {
	final SongActivity0 activity;

	SongServiceConnection(SongActivity0 a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName classname, IBinder obj) {
		activity.refreshDuration();
	    activity.updatePlayButtons();
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) {
	}
}
