/*
 * Handles SearchPanel messages. Code 1 streams the URL in msg.obj with the selected result's song,
 * artist, album and lyric URL, and code 2 re-enables the keyword input and hides the progress bar.
 * Other codes only reach the base handler.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PlayHandler extends Handler {
	final SearchPanel owner;

	PlayHandler(SearchPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			StreamStarterActivity0.startStream(owner.context, msg.obj.toString(),owner.selectedResult.song,owner.selectedResult.artist,owner.selectedResult.album, owner.selectedResult.lyricUrl,9);
			break;
		case 2:
			owner.keywordInput.setEnabled(true);
			owner.progressBar.setVisibility(View.GONE);
			break;
		}
		super.handleMessage(msg);
	}

}
