/*
 * When the playback service connects, reloads the track duration and then the button states of the
 * PlayerActivity. Disconnects are ignored.
 */
package net.qualemex.bests.icetool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection implements ServiceConnection {
	final PlayerActivity activity;
	
	PlayerServiceConnection(PlayerActivity a) {
		activity = a;
	}
	
	@Override
	public void onServiceConnected(ComponentName classname, IBinder obj) {
		activity.refreshDuration();
		activity.updateButtons();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName classname) {
	}
}
