/*
 * On any message, requeries all songs through the adapter's query handler and then unregisters the
 * owner's media receiver. Exceptions are dropped, and if the query throws, the receiver stays
 * registered.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class ScanHandler extends Handler {
	final LocalSongListView owner;

	ScanHandler(LocalSongListView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			
			owner.queryAllSongs(owner.adapter.getQueryHandler());
			owner.activity.unregisterReceiver(owner.mediaReceiver);
		} catch (Exception ex) {

		}
	}

}
