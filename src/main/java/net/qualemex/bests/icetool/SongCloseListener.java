/*
 * Closes the song screen by finishing its SongActivity0 when the view is clicked.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class SongCloseListener implements View.OnClickListener {
	final SongActivity0 activity;

	SongCloseListener(SongActivity0 a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
