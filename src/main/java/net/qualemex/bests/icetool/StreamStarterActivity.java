/*
 * Start screen for a stream, shown while it loads. Started from a notification, it forwards the
 * same intent to PlayerActivity and finishes. Otherwise it shows the host of the "url" extra as
 * loading text. It binds to the playback service in onResume and unbinds in onPause; on pause it
 * also stops the service if nothing is playing.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import net.qualemex.bests.icetool.service.PlaybackController;

/**
 * 播放歌曲的Activity. Stream starter activity.
 * 
 * 
 */
public class StreamStarterActivity extends Activity {
	BroadcastReceiver receiver = new StreamCompleteReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// getExtras returns null for an intent with no extras, so an intent started here must
		// carry extras. The copy keeps every extra and only changes the target class to
		// PlayerActivity.
		if (extras.getBoolean("notification")) {
			Intent intent = new Intent(getIntent());
			intent.setClass(this, PlayerActivity.class);
			startActivity(intent);
			finish();
		}
		// finish() does not end onCreate, so this layout setup still runs after the forward.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.streamstarter);

		TextView loadingText = (TextView) findViewById(R.id.streamloading);

		Uri uri = Uri.parse(extras.getString("url"));

		// A URL with no host (for example a local path) hides the window instead of showing the
		// loading text.
		if (uri.getHost() == null) {
			setVisible(false);
		} else {
			loadingText.setText(getString(R.string.streamloadingtext, uri.getHost()));
		}
	}

	@Override
	public void onPause() {
		// Stopping only when not playing ends a stream that never started, but lets a stream that
		// is playing go on.
		if (PlaybackController.service != null && !PlaybackController.service.isPlaying()) {
			PlaybackController.service.stop();
		}

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the empty catch lets onPause go on to unbind either way.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		try {
			PlaybackController.unbindService(this);
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new connection object is made each time the screen resumes, to match the unbind in
		// onPause.
		PlaybackController.bindService(this, new StreamServiceConnection(this));
	}
}
