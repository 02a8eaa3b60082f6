/*
 * Plays songs end to end under Robolectric. A test starts a loader screen and polls with
 * waitUntil, which idles ServiceHost between checks so background work is delivered. It then
 * builds, as the system would, each screen the app asked to start. The playback service is reached
 * through the static PlaybackController.service. Each controller launch() builds is kept in
 * screens, so tearDown can destroy the ones still open. play() moves the main looper clock, so
 * positions, times and the end of a track follow simulated time, not wall time.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ServiceHost;
import net.qualemex.bests.icetool.service.PlaybackController;
import net.qualemex.bests.icetool.service.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Listening to a song: the loader, the playback service and the song screen. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {
	/**
	 * The application owns the started-activity queue that launch reads, and it supplies the
	 * notification, telephony and audio services.
	 */
	private Application app;
	private HomeActivity0 home;
	/**
	 * Filled by launch in the order screens were built.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		host.Host.install();
		app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
	}

	/** The user leaves the screens still open, which lets go of the playback service. */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// Screens already destroyed are skipped, so no controller goes through destroy twice.
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		// Runs any service work posted by the destroys before the next test starts.
		ServiceHost.idle();
	}

	/** Runs the app until the condition holds, for at most 10 s. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s bound. Each round idles the service host before
		// sleeping, and the final assert fails the test if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ServiceHost.idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Plays time forward, as the track plays on. */
	private static void play(long millis) {
		// idleFor moves the main looper clock forward and runs the messages that fall due in that
		// span. The service host is idled after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		ServiceHost.idle();
	}

	/** Shows the screen the app started, as the system does, and ends the one that finished. */
	private <T extends Activity> ActivityController<T> launch(Class<T> screen) throws InterruptedException {
		// The app can start its next screen from background work, so the test waits for an intent
		// first. Finishing screens are then destroyed, as the system would do when the new one
		// takes over.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		for (ActivityController<?> finished : screens) {
			if (finished.get().isFinishing() && !finished.get().isDestroyed()) {
				finished.pause().stop().destroy();
			}
		}
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails here if the app started a different screen, instead of building the wrong one.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller;
	}

	/** The loader opens the track; when it is ready it makes way for the song screen, which plays. */
	private SongActivity0 open() throws InterruptedException {
		ActivityController<StreamStarterActivity0> loader = launch(StreamStarterActivity0.class);
		// The loader finishes once the track is ready. Only then is the song screen built, and the
		// test waits until the service reports playing.
		waitUntil(() -> loader.get().isFinishing());
		SongActivity0 song = launch(SongActivity0.class).get();
		waitUntil(() -> PlaybackController.service != null && PlaybackController.service.isPlaying());
		return song;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void drag(SeekBar bar, float fraction) {
		long now = SystemClock.uptimeMillis();
		// Maps the fraction onto the track between the paddings. For example, a width of 200 with
		// 10 on each side gives x 100 for 0.5. A down and an up at the same x make a tap at that
		// point.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
	}

	@Test
	public void listenFromASearchResultPlaysTheSongWithLyricsAndArt() throws Exception {
		((EditText) home.findViewById(R.id.Keyword)).setText("paper");
		home.findViewById(R.id.SearchBtn).performClick();
		ListView results = (ListView) home.findViewById(R.id.serchlist2);
		// More than one result is awaited. Picking row 0, then the first dialog item, starts
		// listening to that song.
		waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 1);
		results.performItemClick(null, 0, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

		SongActivity0 song = open();
		assertEquals("Paper Love", text(song, R.id.title_1));
		assertEquals("Mira Vale", text(song, R.id.Artist));
		assertEquals("Harbor Lights", text(song, R.id.Album));
		assertEquals("3:07", text(song, R.id.TotalTime));
		waitUntil(() -> text(song, R.id.Lyric).length() > 0);
		assertEquals("Folded notes in a coat of blue\nEvery crease a word for you", text(song, R.id.Lyric));
		ImageView art = (ImageView) song.findViewById(R.id.AlbumArt);
		waitUntil(() -> art.getDrawable() instanceof BitmapDrawable);
		// the art with its reflection below: a quarter taller than wide
		Bitmap shown = ((BitmapDrawable) art.getDrawable()).getBitmap();
		// The height is five quarters of the width. For example, art 200 wide is shown 250 tall.
		assertEquals(shown.getWidth() * 5 / 4, shown.getHeight());

		play(5000);
		assertEquals("0:05", text(song, R.id.CurrentTime));
		// 26 fits 5000 ms of the 187000 ms track (3:07) on a 1000-step bar, rounded down.
		assertEquals(26, ((SeekBar) song.findViewById(R.id.SeekBar)).getProgress());
		song.findViewById(R.id.BtnShare).performClick();
		// Share goes through a chooser, and the real share intent rides in its EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Paper Love - Mira Vale\n\nhttp://"));
		// the ongoing notification takes the user back to the song screen
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The content intent of notification 100 reopens the loader. That loader finishes at once
		// and starts the song screen for the current song instead of loading the track again.
		Intent reopen = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
		ActivityController<StreamStarterActivity0> loader = Robolectric.buildActivity(StreamStarterActivity0.class, reopen).create();
		assertTrue(loader.get().isFinishing());
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(SongActivity0.class.getName(), again.getComponent().getClassName());
		assertEquals("Paper Love", again.getStringExtra("song"));
	}

	@Test
	public void pauseAndPlaySwitchOverDraggingSeeksAndTheEndClosesTheScreen() throws Exception {
		StreamStarterActivity0.startStream(home, "http://music.test/mp3/2.mp3", "Paper Love", "Mira Vale", "", null, 9);
		SongActivity0 song = open();
		// An empty album argument is shown as the unknown-album string.
		assertEquals(app.getString(R.string.UNKNOWN_ALBUM), text(song, R.id.Album));
		play(5000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(100));

		song.findViewById(R.id.PauseBtn0).performClick();
		assertFalse(PlaybackController.service.isPlaying());
		assertEquals(View.VISIBLE, song.findViewById(R.id.BtnPlay).getVisibility());
		// Pausing removes notification 100. The 3 s that follow leave the position at 5000 ms,
		// within 100.
		assertNull(shadowOf(nm).getNotification(100));
		play(3000);
		assertEquals(5000, PlaybackController.service.getPosition(), 100);
		song.findViewById(R.id.BtnPlay).performClick();
		assertTrue(PlaybackController.service.isPlaying());
		assertEquals(View.VISIBLE, song.findViewById(R.id.PauseBtn0).getVisibility());

		drag((SeekBar) song.findViewById(R.id.SeekBar), 0.5f);
		ServiceHost.idle();
		// Tapping the middle of the bar seeks to about 93500 ms, half of the 187 s track. Two more
		// seconds reach 95.5 s, shown as 1:35.
		assertEquals(93500, PlaybackController.service.getPosition(), 500);
		play(2000);
		assertEquals("1:35", text(song, R.id.CurrentTime));

		assertFalse(song.isFinishing());
		// 92 s more runs past the end (95.5 + 92 > 187 s), and the end of the track finishes the
		// screen.
		play(92000);
		assertTrue(song.isFinishing());
	}

	@Test
	public void theOtherLoaderOpensThePlayerScreen() throws Exception {
		// This loader is started by hand with explicit url, song, artist, album and lyricurl
		// extras.
		home.startActivity(new Intent(home, StreamStarterActivity.class).putExtra("url", "http://music.test/mp3/1.mp3")
				.putExtra("song", "Love on the Harbor").putExtra("artist", "Mira Vale").putExtra("album", "Harbor Lights")
				.putExtra("lyricurl", "http://music.test/lyric.so?id=1"));
		ActivityController<StreamStarterActivity> loader = launch(StreamStarterActivity.class);
		waitUntil(() -> loader.get().isFinishing());
		PlayerActivity player = launch(PlayerActivity.class).get();
		waitUntil(() -> text(player, R.id.Lyric).startsWith("Lanterns swing above the pier"));
		assertEquals("3:21", text(player, R.id.TotalTime));
		play(3000);
		assertEquals("0:03", text(player, R.id.CurrentTime));
		player.findViewById(R.id.PauseBtn).performClick();
		assertFalse(PlaybackController.service.isPlaying());
		player.findViewById(R.id.PlayBtn).performClick();
		// 3 s plus 200 s passes the 3:21 length, so the player screen finishes.
		play(200000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aTrackThatFailsToOpenClosesTheLoader() throws Exception {
		StreamStarterActivity0.startStream(home, "http://music.test/mp3/99.mp3", "Gone", "Nobody", "", null, 9);
		ActivityController<StreamStarterActivity0> loader = launch(StreamStarterActivity0.class);
		// The loading text names the URL's host. The track then fails to open, which shows the
		// toast, finishes the loader and starts no other screen.
		assertEquals(app.getString(R.string.streamloadingtext, "music.test"), text(loader.get(), R.id.streamloading));
		waitUntil(() -> loader.get().isFinishing());
		assertEquals(app.getString(R.string.fail_to_start_stream), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCallPausesTheSongAndItFadesBackInAfter() throws Exception {
		// a downloaded song, played by its path
		File file = File.createTempFile("song", ".mp3");
		try (InputStream in = new URL("http://music.test/mp3/5.mp3").openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		StreamStarterActivity0.startStream(home, file.getPath(), "Last Train Home", "Jonas Reed", "Night Lines", "", 8);
		assertEquals("4:05", text(open(), R.id.TotalTime));
		PlaybackService service = PlaybackController.service;
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// a silent ringer leaves the music playing
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(service.isPlaying());
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(service.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Playback stays paused for the 20 s off hook. When the call ends it resumes within 100
		// ms, below full volume, and reaches 1 after 2 s.
		play(20000);
		assertFalse(service.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		play(100);
		assertTrue(service.isPlaying());
		// Reads the private fields "player" and then "mediaPlayer" by reflection, so the test
		// breaks if those field names change.
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "mediaPlayer");
		assertTrue(shadowOf(player).getLeftVolume() < 1f);
		play(2000);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

		// a song the user paused stays paused after a call
		service.pause();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		play(1000);
		assertFalse(service.isPlaying());
	}
}
