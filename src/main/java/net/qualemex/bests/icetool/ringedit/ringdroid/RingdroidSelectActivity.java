package net.qualemex.bests.icetool.ringedit.ringdroid;

import android.app.Activity;
import android.os.Bundle;

import net.qualemex.bests.icetool.HomeActivity0;
import net.qualemex.bests.icetool.LocalSongListView;

/**
 * The ring tab's page, embedded by HomeActivity0. It shows the downloaded songs; tapping one opens
 * the tag editor. List touches go to the home screen's gesture detector.
 */
public class RingdroidSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new LocalSongListView(this, HomeActivity0.getGestureDetector()));
	}
}
