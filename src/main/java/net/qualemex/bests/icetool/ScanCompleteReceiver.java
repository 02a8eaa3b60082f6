/*
 * Ignores the intent's contents and posts empty message 0 to the owning LocalSongListView's
 * updateHandler, so the reload runs on that handler's thread.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanCompleteReceiver extends BroadcastReceiver {
	final LocalSongListView owner;

	ScanCompleteReceiver(LocalSongListView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) { 

		owner.updateHandler.sendEmptyMessage(0);

	}

}
