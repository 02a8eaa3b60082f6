/*
 * Song screen started by startSongActivity. It shows the title, artist and album, loads album art
 * and lyrics in the background, and shows the skin's background and placeholder art. A HeaderView
 * shows a loading state while lyrics or images are being fetched, and any finish callback hides
 * it. onStart binds to the playback service, registers MusicEventReceiver and starts the progress
 * loop: handler message 1 is one tick, scheduled by scheduleUpdate with the delay updateProgress
 * returns. Unlike onStart's counterpart, onStop releases nothing; onDestroy stops the loop,
 * unregisters, unbinds and cancels the tasks it holds.
 */
package net.qualemex.bests.icetool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.qualemex.bests.icetool.search.AlbumArtLoader;
import net.qualemex.bests.icetool.search.ArtCallback;
import net.qualemex.bests.icetool.search.ImageCallback;
import net.qualemex.bests.icetool.search.LinkSearchTask;
import net.qualemex.bests.icetool.search.LyricCallback;
import net.qualemex.bests.icetool.search.LyricsTask;
import net.qualemex.bests.icetool.search.SongListTask;
import net.qualemex.bests.icetool.service.PlaybackController;
import net.qualemex.bests.icetool.support.HeaderView;
import net.qualemex.bests.icetool.support.MiscUtil;

public class SongActivity0 extends BaseActivity implements LyricCallback,
		ArtCallback, ImageCallback {

	private View backgroundView;
	private TextView titleView;
	private TextView artistView;
	private TextView albumView;
	private LinearLayout controlBar;
	private ImageView albumArtView;
	private Button playButton;
	private Button pauseButton;
	private Bundle extras;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar progressBar;
	private Button shareButton;
	private View lyricView = null;

	private AlbumArtLoader albumArtTask;
	private LyricsTask lyricTask;
	private SongListAdapter songListAdapter = null;
	private HeaderView panelController = null;

	/**
	 * Stream URL from the "su" extra; package-private so that same-package helpers can read it.
	 */
	String songUrl = null;
	private SongListTask downloadTask = null;
	private LinkSearchTask loadTask = null;

	private final Handler uiHandler = new PlaybackHandler(this);
	private ServiceConnection serviceConnection = new SongServiceConnection(
			this);
	/**
	 * The receiver gets its activity reference in onCreate, before onStart registers it.
	 */
	private MusicEventReceiver statusReceiver = new MusicEventReceiver();
	/**
	 * Starts at 0 and is not set by onCreate, so for a stored skin of 1 or 2 the first onResume
	 * applies the skin a second time.
	 */
	private int lastSkin;
	private BitmapDrawable backgroundDrawable;
	long durationMs;
	private boolean stopped;
	long lastSeekTime;
	/**
	 * -1 means the live service position is shown; a non-negative value overrides it, as in
	 * updateProgress.
	 */
	long seekPosition = -1;
	boolean tracking = false;


	private View lyricPanelView;
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(
			this);
	private int currentSkin;
	
	
	/**
	 * Each known index sets a background drawable and also resets the album image to that skin's
	 * placeholder, so a skin change replaces art that has already loaded. Any other index changes
	 * nothing.
	 */
	private void applySkin(int flag) {
		switch (flag) { 
		case 0:
			backgroundDrawable=MiscUtil.loadDrawable(this, R.drawable.blue_bg);
			backgroundView.setBackgroundDrawable(backgroundDrawable);
			albumArtView.setImageResource(R.drawable.album_bg);
			break;
		case 1:
			backgroundDrawable=MiscUtil.loadDrawable(this, R.drawable.pink_bg);
			backgroundView.setBackgroundDrawable(backgroundDrawable);
			albumArtView.setImageResource(R.drawable.album_bg_pink);
			break;
		case 2:
			backgroundDrawable=MiscUtil.loadDrawable(this, R.drawable.black_bg);
			backgroundView.setBackgroundDrawable(backgroundDrawable);
			albumArtView.setImageResource(R.drawable.album_bg_black);
			break;

		}
	}

	/**
	 * Removing the pending message 1 first keeps at most one tick queued; nothing is queued once
	 * stopped is true.
	 */
	void scheduleUpdate(long delay) {
		if (!stopped) {
			Message msg = uiHandler.obtainMessage(1);
			uiHandler.removeMessages(1);
			uiHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Extras use short keys ("su" for the URL, "lu" for the lyric URL) plus viewflag, and the
	 * action marks the launch as coming from StreamStarterActivity0.
	 */
	public static void startSongActivity(final Context context, String url,
			String song, String artist, String album, String lyricUrl,
			int viewflag) {
		Intent intent = new Intent(context, SongActivity0.class);
		intent.setAction("fromStreamStarterActivity0");
		intent.putExtra("su", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lu", lyricUrl);
		intent.putExtra("viewflag", viewflag);
		context.startActivity(intent);
	}

	/**
	 * extras must already be set, because every label and both background tasks read from it.
	 */
	private void initViews() {

		backgroundView = findViewById(R.id.song_main);
		progressBar = (SeekBar) findViewById(R.id.SeekBar);
		progressBar.setOnSeekBarChangeListener(seekListener);// 设置监听器
		progressBar.setMax(1000);
		currentTimeView = (TextView) findViewById(R.id.CurrentTime);
		totalTimeView = (TextView) findViewById(R.id.TotalTime);

		lyricPanelView = findViewById(R.id.LyricPanel);
		
		albumArtView = (ImageView) findViewById(R.id.AlbumArt);

		titleView = (TextView) findViewById(R.id.title_1);
		titleView.setText(extras.getString("song"));
		titleView.setTextColor(Color.WHITE);
		// This layout's own return button is hidden; the HeaderView back listener closes the
		// screen instead.
		findViewById(R.id.return_1).setVisibility(View.GONE);

		String artistName = extras.getString("artist");
		// An empty artist or album falls back to a localized "unknown" string; the extra must not
		// be null.
		if (artistName.length() <= 0) {
			artistName = getResources().getString(
					R.string.UNKNOWN_ARTIST);
		}
		artistView = (TextView) findViewById(R.id.Artist);
		artistView.setText(artistName);
		String albumName = extras.getString("album");
		if (albumName.length() <= 0) {
			albumName = getResources().getString(
					R.string.UNKNOWN_ALBUM);
		}
		albumView = (TextView) findViewById(R.id.Album);
		albumView.setText(albumName);


		// Initialize the buttons
		controlBar = (LinearLayout) findViewById(R.id.controlbutton);
		playButton = (Button) findViewById(R.id.BtnPlay);
		playButton.setOnClickListener(new SongPlayClickListener(this));
		pauseButton = (Button) findViewById(R.id.PauseBtn0);
		Log.e("mPauseBtn", pauseButton.toString());
		pauseButton.setOnClickListener(new SongPauseClickListener(this));

		
		// Both tasks start on every onCreate; their callbacks drive the HeaderView loading state.
		albumArtTask = new AlbumArtLoader(this, this);
		albumArtTask.execute(new String[] { extras.getString("artist"),
				extras.getString("album") });

		lyricTask = new LyricsTask(this);
		lyricTask.execute(new String[] { extras.getString("lu") });

		shareButton = (Button) findViewById(R.id.BtnShare);
		shareButton.setOnClickListener(new ShareClickListener(this));
	}

	private int getSkin() {

		// Same "skin" preference file and "flag" key that SkinActivity writes; defaults to 0.
		SharedPreferences prf = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return prf.getInt("flag", 0);

	}
	/**
	 * Shows the pause button while the service is playing, the play button
	 * otherwise.
	 */
	final void updatePlayButtons() {
		if ((PlaybackController.service != null)
				&& (PlaybackController.service.isPlaying())) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);

		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @return next update delay ms
	 */

	final long updateProgress() {
		// With no service bound, the next tick is tried in 500 ms.
		if (PlaybackController.service == null) {
			return 500;
		}

		long position = seekPosition < 0 ? PlaybackController.service.getPosition()
				: seekPosition;
		// Delay to the next full second. A position of 61200 ms gives 1000 - 200 = 800 ms.
		long result = 1000 - position % 1000;

		// Otherwise progress is permille: 45000 of 90000 ms sets the bar to 500 of 1000.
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
				// While paused, the time text toggles visibility each tick and ticks come every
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
		// durationMs keeps its previous value until a service is bound.
		if (PlaybackController.service != null) {
			durationMs = PlaybackController.service.getDuration();
			totalTimeView.setText(PlaybackController.formatTime(this,
					durationMs / 1000));
		}
	}


	@Override
	public void onLyricStart() {
		// The lyric and image fetches share one loading indicator, so whichever finishes first
		// hides it.
		panelController.showLoading();
	}

	@Override
	public void onImage(Bitmap result) {
		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(result);
	}

	@Override
	public void onMessage(String result) {
		((TextView) findViewById(R.id.Lyric)).setText(result);
	}

	@Override
	public void onFinished(boolean failed) {
		// Hides the indicator whether or not the lyric fetch failed.
		panelController.hideLoading();
	}


	@Override
	public void onImageStart() {
	    // The image fetch reuses the header's loading indicator.
	    panelController.showLoading();
	}

	@Override
	public void onArtLoaded(Bitmap art) {//将专辑图像用来显示
		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(art);
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onSongName(String name) {
	}
	

	@Override
	public void onDone(boolean failed) {
		// Ends the image fetch's loading state regardless of the failure flag.
		panelController.hideLoading();
	}


	@Override
	public void onArtStart() {
		
	}


	@Override
	public void onArtFinished(boolean failed) {
	
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Must precede setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.song0);
		AdsHelper.addAdView(this);

		statusReceiver.activity = this;
		extras = getIntent().getExtras();
		// Precondition: the launching intent carries extras, as startSongActivity ensures.
		songUrl = extras.getString("su");

		// Initialize the header view panelController
		panelController = new HeaderView(this);
		String panelTitle = extras.getString("album");
		// The header shows the album name, or the song title when the album is empty.
		if (panelTitle.length() <= 0) {
			panelTitle = extras.getString("song");
		}
		panelController.setTitle(panelTitle);
		panelController
				.setBackClickListener(new SongCloseListener(this));


		// Views are built after the HeaderView; the skin is applied after initViews because
		// applySkin needs backgroundView and albumArtView.
		initViews();
		currentSkin = getSkin();
		applySkin(currentSkin);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Tears down here what onStart set up, because onStop leaves the binding and the tick loop
		// running.
		stopped = true;

		uiHandler.removeMessages(1);
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
		PlaybackController.unbindService(this);
		
		// downloadTask and loadTask are cancelled and cleared only if set; albumArtTask is
		// cancelled the same way.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (albumArtTask != null) {
			albumArtTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skin:
			Intent skinIntent = new Intent(this, SkinActivity.class);
			startActivity(new Intent(this, SkinActivity.class));
			break;
		case R.id.about:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			final View aboutView = layoutInflater
					.inflate(R.layout.about, null);
			final AlertDialog aboutdialog = new AlertDialog.Builder(this)
					.setView(aboutView).create();
			aboutdialog.show();
			break;
		case R.id.exit:
			// Exits through HomeActivity0 with action "close" and then finishes this screen.
			Intent i = new Intent(this, HomeActivity0.class);
			i.setAction("close");
			startActivity(i);
			this.finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the skin only when the stored index differs from the last one applied, such as
		// after returning from SkinActivity.
		currentSkin = getSkin();
		if (currentSkin != lastSkin) {
			lastSkin = currentSkin;
			applySkin(lastSkin);

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		// Initialize the playback service
		if (!PlaybackController.bindService(this, serviceConnection)) {
			// A failed bind sends message 2 to the handler right away.
			uiHandler.sendEmptyMessage(2);
		}
		// Listen for updates from the playback service
		IntentFilter filter = new IntentFilter();
		// The receiver reacts to play-state, metadata and playback-complete events.
		filter.addAction("net.qualemex.bests.icetoolplaystatechanged");
		filter.addAction("net.qualemex.bests.icetoolmetachanged");
		filter.addAction("net.qualemex.bests.icetoolplaybackcomplete");
		registerReceiver(statusReceiver, new IntentFilter(filter));// 注册广播

		refreshDuration();
		// Runs one tick now, which queues the next tick at the delay it returns.
		scheduleUpdate(updateProgress());// 更新时间进度
	}
	@Override
	public void onStop() {
		// Only calls super; the binding, receiver and ticks stay active until onDestroy.
		super.onStop();
	}
}
