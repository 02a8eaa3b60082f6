/*
 * Full-screen player for one song whose title, artist, album and lyric URL arrive as extras from
 * startPlayer. onCreate starts AlbumArtLoader and LyricsTask, and their callbacks fill the art
 * image and the lyric panel. Between onStart and onStop the screen binds to the playback service
 * through PlaybackController and listens for three broadcast actions. It also runs a Handler loop
 * in which message 1 is one progress tick: scheduleUpdate posts it and updateProgress returns the
 * next delay. seekPosition, tracking and lastSeekTime are package-private so that the seek,
 * handler and receiver helpers given this activity can share them.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.qualemex.bests.icetool.search.AlbumArtLoader;
import net.qualemex.bests.icetool.search.ArtCallback;
import net.qualemex.bests.icetool.search.LyricCallback;
import net.qualemex.bests.icetool.search.LyricsTask;
import net.qualemex.bests.icetool.service.PlaybackController;

public class PlayerActivity extends Activity implements LyricCallback,ArtCallback {

	/**
	 * Track length in milliseconds, set by refreshDuration; while it is 0 or negative,
	 * updateProgress shows "--:--".
	 */
	long durationMs;
	long lastSeekTime;
	/**
	 * True from onStop until the next onStart; while true, scheduleUpdate queues no further ticks.
	 */
	private boolean stopped;
	private AlbumArtLoader albumArtTask = null;
	private LyricsTask lyricTask = null;
	View lyricPanel = null;
	private Button lyricButton = null;
	private Button playButton;
	private Button pauseButton;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar progressBar = null;
	
	/**
	 * -1 means updateProgress shows the service's live position; any non-negative value is shown
	 * instead.
	 */
	long seekPosition = -1;
	boolean tracking = false;

	/**
	 * Message 1 is the progress tick; onStart sends message 2 when binding to the service fails.
	 */
	private final Handler uiHandler = new PlayerProgressHandler(this);

	private ServiceConnection serviceConnection = new PlayerServiceConnection(
			this);

	private SeekBar.OnSeekBarChangeListener seekListener = new PlayerSeekListener(
			this);

	private BroadcastReceiver statusReceiver = new PlayerStateReceiver(this);

	/**
	 * Removing any pending message 1 before sending keeps at most one tick queued, however often
	 * this is called.
	 */
	void scheduleUpdate(long delay) {
		if (!stopped) {
			Message msg = uiHandler.obtainMessage(1);
			uiHandler.removeMessages(1);
			uiHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Extras use the keys url, song, artist, album and lyricurl, which onCreate reads back.
	 */
	public static void startPlayer(final Context context, String url, String song,
			String artist, String album, String lyricUrl) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricUrl);
		context.startActivity(intent);
	}

	/**
	 * @return next update delay ms
	 */
	final long updateProgress() {
		// With no bound service, the next tick is tried again in 500 ms.
		if (PlaybackController.service == null) {
			return 500;
		}

		long position = seekPosition < 0 ? PlaybackController.service.getPosition()
				: seekPosition;
		// Delay until the next whole second. For a position of 12345 ms the delay is 1000 - 345 =
		// 655 ms, so the next tick lands at 13000 ms.
		long result = 1000 - position % 1000;

		// Otherwise the seek bar gets permille: position 30000 with duration 120000 sets progress
		// 250 of the bar's 1000.
		if ((position < 0) || (durationMs <= 0)) {
			currentTimeView.setText("--:--");
			progressBar.setProgress(1000);
		} else {
			currentTimeView.setText(PlaybackController.formatTime(this,
					position / 1000));
			if (PlaybackController.service.isPlaying()) {
				// whether the service playing
				currentTimeView.setVisibility(View.VISIBLE);
			} else {
				int visibility = currentTimeView.getVisibility();
				// While paused, the time text flips visibility on each tick and ticks come every
				// 500 ms, so it blinks.
				currentTimeView.setVisibility(visibility == View.INVISIBLE ? View.VISIBLE
						: View.INVISIBLE);
				result = 500;
			}
			// set the seek bar progress
			progressBar.setProgress((int) (1000 * position / durationMs));
		}

		return result;
	}

	/**
	 * Reads the track duration from the playback service and shows it.
	 */
	final void refreshDuration() {
		// Without a bound service durationMs keeps its last value; the shown time is durationMs /
		// 1000 in seconds.
		if (PlaybackController.service != null) {
			durationMs = PlaybackController.service.getDuration();
			totalTimeView.setText(PlaybackController.formatTime(this,
					durationMs / 1000));
		}
	}

	/**
	 * Shows the pause button while the service is playing, the play button
	 * otherwise.
	 */
	final void updateButtons() {
		if ((PlaybackController.service != null)
				&& (PlaybackController.service.isPlaying())) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);

		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLyricStart() {
		// The panel and its button stay hidden while the lyric fetch runs.
		lyricPanel.setVisibility(View.INVISIBLE);
		lyricButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onMessage(String result) {
		// A lyric result brings the panel back and writes the text into the Lyric view.
		lyricPanel.setVisibility(View.VISIBLE);
		lyricButton.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.Lyric)).setText(result);
	}

	/**
	 * LyricsTask passes true when the fetch failed, so only a failed fetch hides the panel again;
	 * fetched lyrics stay shown.
	 */
	@Override
	public void onFinished(boolean failed) {

		if (failed) {
			lyricPanel.setVisibility(View.INVISIBLE);
			lyricButton.setVisibility(View.INVISIBLE);// 隐藏layout
		}
	}

	/**
	 * Replaces the album image with the downloaded bitmap.
	 */
	@Override
	public void onArtLoaded(Bitmap art) {//将专辑图像用来显示

		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(art);
	}

	@Override
	public void onArtStart() {

	}

	@Override
	public void onArtFinished(boolean failed) {

	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Must run before setContentView, because a window feature can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		AdsHelper.addAdView(this);

		progressBar = (SeekBar) findViewById(R.id.SeekBar);
		progressBar.setOnSeekBarChangeListener(seekListener);// 设置监听器
		// A maximum of 1000 matches the permille value that updateProgress computes.
		progressBar.setMax(1000);
		currentTimeView = (TextView) findViewById(R.id.CurrentTime);
		totalTimeView = (TextView) findViewById(R.id.TotalTime);

		lyricPanel = findViewById(R.id.LyricPanel);
		lyricButton = (Button) findViewById(R.id.LyricBtn);

		lyricButton.setOnClickListener(new PlayerToggleListener(this));

		// Initialize the buttons
		playButton = (Button) findViewById(R.id.PlayBtn);
		playButton.setOnClickListener(new PlayerPlayClickListener(this));
		pauseButton = (Button) findViewById(R.id.PauseBtn);
		pauseButton.setOnClickListener(new PlayerPauseClickListener(this));
		findViewById(R.id.BackBtn)
				.setOnClickListener(new PlayerCloseListener(this));

		// The intent must carry extras, as startPlayer supplies; the same bundle feeds the labels
		// and both background tasks.
		Bundle bundle = getIntent().getExtras();// 获取上一个activity传递过来的信息
		TextView songTitle = (TextView) findViewById(R.id.SongTitle);
		TextView artist = (TextView) findViewById(R.id.Artist);
		TextView album = (TextView) findViewById(R.id.Album);
		songTitle.setText(bundle.getString("song"));
		artist.setText(bundle.getString("artist"));
		album.setText(bundle.getString("album"));

		albumArtTask = new AlbumArtLoader(this, this);
		// Art is looked up by artist and album, in that order.
		albumArtTask.execute(new String[] { bundle.getString("artist"),
				bundle.getString("album") });

		lyricTask=new LyricsTask(this);
		// The only lyric task parameter is the lyric URL extra.
		lyricTask.execute(new String[]{bundle.getString("lyricurl")});
		
		
		
	}


	@Override
	public void onDestroy() {

		if (albumArtTask != null) {
			// cancel(true) stops the tasks so that their results aren't delivered to a destroyed
			// activity.
			albumArtTask.cancel(true);
		}
		if (lyricTask != null) {
			lyricTask.cancel(true);
		}
        
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the duration on each resume; this does nothing while the service is unbound.
		refreshDuration();
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;

		// Initialize the playback service 初始化服务
		if (!PlaybackController.bindService(this, serviceConnection)) {
			// When binding fails, message 2 is handled right away instead of waiting for a
			// connection.
			uiHandler.sendEmptyMessage(2);
		}

		// Listen for updates from the playback service
		IntentFilter filter = new IntentFilter();

		// These three actions are the events the receiver reacts to; registration is undone in
		// onStop.
		filter.addAction("net.qualemex.bests.icetoolplaystatechanged");
		filter.addAction("net.qualemex.bests.icetoolmetachanged");
		filter.addAction("net.qualemex.bests.icetoolplaybackcomplete");
		registerReceiver(statusReceiver, new IntentFilter(filter));

		refreshDuration();// 获取歌曲的总时间
		// Runs one tick now and queues the next one at the delay that tick returns.
		scheduleUpdate(updateProgress());// 更新时间进度条
	}

	@Override
	public void onStop() {
		// Set before removing messages so that no tick already running re-queues itself afterward.
		stopped = true;

		uiHandler.removeMessages(1);
		unregisterReceiver(statusReceiver);
		// Binding, receiver and tick loop are all released here and rebuilt in onStart.
		PlaybackController.unbindService(this);
		super.onStop();
	}
}
