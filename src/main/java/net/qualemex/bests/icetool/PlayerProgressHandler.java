/*
 * Runs a repeating progress refresh on the main thread. A message with what 1 updates the
 * progress, then schedules the next update with the value that update returned; other messages are
 * ignored.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class PlayerProgressHandler extends Handler {
	final PlayerActivity activity;

	PlayerProgressHandler(PlayerActivity a) {
		super();
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			long next = activity.updateProgress();
			activity.scheduleUpdate(next);
			break;
		}
		default:
			break;
		}
	}
}
