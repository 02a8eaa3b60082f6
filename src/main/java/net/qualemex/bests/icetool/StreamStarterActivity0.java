/*
 * Start screen for a song stream, with static helpers that build or start its intent. Started from
 * a notification, it passes the song details on to SongActivity0 and finishes. Otherwise it shows
 * the stream host as loading text. It binds to the playback service in onResume and unbinds in
 * onPause; on pause it also stops the service if nothing is playing.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
public class StreamStarterActivity0 extends Activity {
	/**
	 * Holds the "url" extra from onCreate; nothing else in this class reads it.
	 */
	BroadcastReceiver receiver = new StreamReceiver(this);
	private String url;

	/**
	 * Builds the intent without a view flag or task flags, so SongActivity0 gets viewflag 0 from
	 * getInt when this intent comes from a notification.
	 */
	public static Intent createIntent(Context context, String url, String song, String artist,
			String album, String lyricUrl, boolean notification) {
		Intent intent = new Intent(context, StreamStarterActivity0.class);

		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricUrl);
		intent.putExtra("notification", notification);

		return intent;
	}

	/**
	 * Plays a song represented by specified parameters
	 * @param context Context
	 * @param url Media url
	 * @param song Song name
	 * @param artist Artist name
	 * @param album Album name
	 * @param lyricUrl Lyric url
	 * @param viewFlag View flag
	 */
	public static void startStream(Context context, String url, String song, String artist, String album, String lyricUrl,
			int viewFlag) {
		Intent intent = new Intent(context, StreamStarterActivity0.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricUrl);
		// Intents from startStream are never notification intents, so they always reach the
		// loading screen.
		intent.putExtra("notification", false);
		intent.putExtra("viewflag", viewFlag);

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		System.out.println(extras.get("url"));
		if (extras.getBoolean("notification")) {
			// The six extras are passed on one by one, in the order startSongActivity takes them.
			SongActivity0.startSongActivity(this, extras.getString("url"), extras.getString("song"), extras
					.getString("artist"), extras.getString("album"), extras.getString("lyricurl"),
					extras.getInt("viewflag"));
			finish();
		}
		// finish() does not end onCreate, so the layout below still runs after the forward.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.streamstarter);

		TextView loadingText = (TextView) findViewById(R.id.streamloading);

		Uri uri = Uri.parse(extras.getString("url"));

		// A URL with no host hides the window instead of showing the loading text.
		if (uri.getHost() == null) {
			setVisible(false);
		} else {
			loadingText.setText(getString(R.string.streamloadingtext, uri.getHost()));
		}
	}

	@Override
	public void onPause() {
		// Only a service that is not playing is stopped, so a stream that has started goes on
		// after the screen leaves.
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
		// A new SongStreamServiceConnection is made each time the screen resumes, to match the
		// unbind in onPause.
		PlaybackController.bindService(this, new SongStreamServiceConnection(this));
	}
}
