/*
 * Drives the download feature end to end under Robolectric against a local HTTP server. The server
 * serves a slow song whose second half waits on a latch and honours Range, and a link that closes
 * halfway through. Helpers queue rows, read single columns, fetch notifications, and poll with
 * ServiceHost.idle until a condition holds. The tests cover a search result that is downloaded,
 * scanned and listed; a download paused and resumed through the download list; failed rows,
 * deleting one, and a download without network that the alarm wakes; and the status predicates.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.ServiceHost;
import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.data.MediaUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Downloading a song: the queue, the download service, the download list and the downloaded songs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * 65536 bytes in all, and the slow path sends 32768 of them before it waits.
	 */
	private static final int SIZE = 64 * 1024;

	private Application app;
	private ContentResolver resolver;
	private HttpServer server;
	/**
	 * Counted down once, by a test or by tearDown, to let the slow response send its second half.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Volatile because the server thread writes it and the test thread reads it; it holds the last
	 * request's Range header, or null.
	 */
	private volatile String range;

	@Before
	public void setUp() throws IOException {
		host.Host.install();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		Songs.clear();
		resolver.delete(ControlContract.CONTENT_URI, null, null);
		// a site of our own on 127.0.0.1, which the JVM reaches without its proxy: /slow sends half of
		// the song and the rest after release() (and answers Range), /cut closes after half
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One context catches every path, and serve chooses the behaviour by path.
		server.createContext("/", this::serve);
		server.start();
	}

	@After
	public void tearDown() {
		// Counting down lets a handler still waiting on the latch finish instead of sleeping out
		// its 10 s.
		release.countDown();
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// Declares 65536 bytes but sends 32768 and then throws, so the connection closes short and
		// the worker fails with network still up.
		if (exchange.getRequestURI().getPath().equals("/cut")) {
			exchange.sendResponseHeaders(200, SIZE);
			exchange.getResponseBody().write(new byte[SIZE / 2]);
			exchange.getResponseBody().flush();
			// the server drops the connection
			throw new IOException("cut");
		}
		try (OutputStream out = exchange.getResponseBody()) {
			String r = exchange.getRequestHeaders().getFirst("Range");
			// Removing every non-digit turns the worker's "bytes=N-" into N, and no header gives
			// 0.
			int from = r == null ? 0 : Integer.parseInt(r.replaceAll("\\D", ""));
			range = r;
			// A resume from 20000 gets 206 with 45536 bytes; a fresh request gets 200 declaring
			// the full size while only half is written at first.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
			out.write(new byte[from > 0 ? SIZE - from : SIZE / 2]);
			out.flush();
			// A resumed request is answered in one go, without waiting on the latch.
			if (from > 0) {
				return;
			}
			release.await(10, TimeUnit.SECONDS);
			// 32 chunks of 1 KB, 20 ms apart, take about 640 ms, so a pause lands while the body
			// is still being read.
			for (int sent = SIZE / 2; sent < SIZE; sent += 1024) {
				out.write(new byte[1024]);
				out.flush();
				Thread.sleep(20);
			}
		} catch (IOException | InterruptedException e) {
			// the download stopped reading
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the app and its services until the condition holds, for at most 10 s. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give about 10 s, and each round lets the hosted services run before
		// the check.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ServiceHost.idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Queues a download as HomeActivity0.saveDownload does. */
	private long queue(String url, String title) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("artist", "Band");
		// control 0 queues the row unpaused, and no status is set.
		cv.put("control", 0);
		cv.put("uri", url);
		cv.put("mimetype", "audio/mp3");
		// The hint is the base of the file name, for example "Slow Song-Band" gives "Slow
		// Song-Band.mp3".
		cv.put("hint", title + "-Band");
		return ContentUris.parseId(resolver.insert(ControlContract.CONTENT_URI, cv));
	}

	/** A column of a queue row, or null when the row is gone. */
	private String column(long id, String column) {
		try (Cursor c = resolver.query(ContentUris.withAppendedId(ControlContract.CONTENT_URI, id),
				new String[] { column }, null, null, null)) {
			// An empty cursor gives null, so status() reports -1 for a deleted row.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private int status(long id) {
		String s = column(id, "status");
		return s == null ? -1 : Integer.parseInt(s);
	}

	private Notification notification(long id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
	}

	/** Taps a row of the download list and picks an item of the dialog it opens. */
	private static void pick(ListView rows, int row, int item) {
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getAdapter().getItemId(row));
		AlertDialog dialog = Songs.dialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void searchResultDownloadsIntoLocalMusicAndTheMediaStore() throws Exception {
		HomeActivity0 home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		((EditText) home.findViewById(R.id.Keyword)).setText("harbor");
		home.findViewById(R.id.SearchBtn).performClick();
		ListView results = (ListView) home.findViewById(R.id.serchlist2);
		waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
		results.performItemClick(null, 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(1);
		assertEquals(home.getString(R.string.INFO_DOWNLOAD_STARTED, "Love on the Harbor"), ShadowToast.getTextOfLatestToast());
		Cursor queued = resolver.query(ControlContract.CONTENT_URI, new String[] { "_id" }, null, null, null);
		assertTrue(queued.moveToFirst());
		long id = queued.getLong(0);
		queued.close();

		// status -1 means the finished row has left the queue, and "1" means the media store holds
		// exactly one song.
		waitUntil(() -> Songs.rows(MediaUris.CONTENT_URI) == 1 && status(id) == -1 && "1".equals(scanned()));
		Cursor song = resolver.query(MediaUris.CONTENT_URI, new String[] { "_data", "title", "artist" }, null, null, null);
		assertTrue(song.moveToFirst());
		File file = new File(song.getString(0));
		// The name is the song's title and artist joined by a hyphen, with .mp3 taken from the
		// link or used by default.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "music_wizard/download/Love on the Harbor-Mira Vale.mp3"), file);
		assertEquals("Mira Vale", song.getString(2));
		song.close();
		assertTrue(file.length() > 1000);
		// the media scanner read the file's tags
		Cursor media = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "title", "artist", "album", "is_music" }, "_data=?", new String[] { file.getPath() }, null);
		assertTrue(media.moveToFirst());
		assertEquals("Love on the Harbor|Mira Vale|Harbor Lights|1",
				media.getString(0) + "|" + media.getString(1) + "|" + media.getString(2) + "|" + media.getString(3));
		media.close();
		// "download complete" plays it
		Notification done = notification(100 + id);
		assertEquals(home.getString(R.string.notification_download_complete), String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent play = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(StreamStarterActivity0.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getPath(), play.getStringExtra("url"));
		// a second download's notification opens its own song
		results.performItemClick(null, 1, 1);
		shadowOf(Songs.dialog()).clickOnItem(1);
		queued = resolver.query(ControlContract.CONTENT_URI, new String[] { "_id" }, null, null, null);
		assertTrue(queued.moveToFirst());
		long second = queued.getLong(0);
		queued.close();
		waitUntil(() -> Songs.rows(MediaUris.CONTENT_URI) == 2 && notification(100 + second) != null);
		assertEquals(new File(file.getParent(), "Paper Love-Mira Vale.mp3").getPath(),
				shadowOf(notification(100 + second).contentIntent).getSavedIntent().getStringExtra("url"));
		// The first notification still carries its own path after the second download, so each
		// notification keeps its own intent.
		assertEquals(file.getPath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("url"));

		LocalMusic local = Robolectric.buildActivity(LocalMusic.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.locallist_1);
		Songs.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Love on the Harbor", Songs.text(list, 1, R.id.Song));
	}

	private String scanned() {
		// count(*) comes back as a one-row, one-column cursor, read as a string.
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(*)" }, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void downloadListPausesAndResumesARunningDownload() throws Exception {
		long id = queue(url("/slow"), "Slow Song");
		// 190 is the running status, and a notification has to exist before it can be tapped.
		waitUntil(() -> status(id) == 190 && notification(id) != null);
		// the progress notification opens the download list
		notification(id).contentIntent.send();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), open.getComponent().getClassName());
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
		ListView rows = screen.getListView();
		waitUntil(() -> rows.getAdapter().getCount() == 1);

		pick(rows, 0, 0);
		// Item 0 on a running row pauses it by setting control to 1.
		assertEquals("1", column(id, "control"));
		// once the service has seen the pause, the download stops at its next read
		waitUntil(() -> notification(id) == null);
		// Releasing the server unblocks the worker's read, so it sees control 1 and ends with 193.
		release.countDown();
		waitUntil(() -> status(id) == 193);
		File file = new File(column(id, "_data"));
		int stopped = Integer.parseInt(column(id, "current_bytes"));
		assertTrue(stopped < SIZE);
		// Bytes on disk equal current_bytes, which is the condition the worker checks before it
		// resumes with Range.
		assertEquals(stopped, file.length());

		// Column 4 of the list's cursor is read as the status, and 193 shows that the list has
		// caught up with the pause.
		waitUntil(() -> rows.getAdapter().getCount() == 1 && ((Cursor) rows.getAdapter().getItem(0)).getInt(4) == 193);
		pick(rows, 0, 0);
		waitUntil(() -> Songs.rows(MediaUris.CONTENT_URI) == 1);
		// The resume asked for the bytes from the stop point onward.
		assertEquals("bytes=" + stopped + "-", range);
		// The 206 body was appended, which brings the file to the full size.
		assertEquals(SIZE, file.length());
		waitUntil(() -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void failingLinksEndAsFailedRowsAndAWaitingOneWakesWithTheNetwork() throws Exception {
		long missing = queue("http://music.test/mp3/999.mp3", "Missing");
		long cut = queue(url("/cut"), "Cut");
		// The missing song keeps its HTTP 404 as its status, and the cut one fails with 495
		// because the network is available.
		waitUntil(() -> status(missing) == 404 && status(cut) == 495);
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView rows = screen.getListView();
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals(ControlContract.getStatusText(app.getResources(), 404), Songs.text(rows, 0, R.id.ErrorMsg));
		// a failed row's dialog deletes it and its file
		File partial = new File(column(cut, "_data"));
		assertTrue(partial.exists());
		// Item 1 of a failed row's dialog deletes the row and its partial file.
		pick(rows, 1, 1);
		assertEquals(-1, status(cut));
		assertFalse(partial.exists());

		// with no network the download waits; the wake-up alarm brings it back
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Without an active network, the new row is expected to settle at 193 with an alarm
		// scheduled.
		network.setActiveNetworkInfo(null);
		long waiting = queue("http://music.test/mp3/2.mp3", "Paper Love");
		waitUntil(() -> status(waiting) == 193);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		network.setActiveNetworkInfo(online);
		// Sending the alarm's operation delivers the wake-up at once instead of after its delay.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		waitUntil(() -> Songs.rows(MediaUris.CONTENT_URI) == 1);
		assertNull(column(waiting, "status"));
	}

	@Test
	public void statusRulesSortRowsIntoRunningPausedDoneAndFailed() {
		// a new row (no status yet), one waiting or paused, one being fetched
		assertTrue(ControlContract.isPaused(0) && ControlContract.isPaused(193) && !ControlContract.isPaused(190));
		assertTrue(ControlContract.isRunning(190) && !ControlContract.isRunning(193) && !ControlContract.isRunning(0));
		assertTrue(ControlContract.isStatusRunning(190) && ControlContract.isStatusRunning(193) && !ControlContract.isStatusRunning(0));
		assertFalse(ControlContract.isStatusCompleted(193));
		// done, and HTTP or download errors
		assertTrue(ControlContract.isStatusSuccess(200) && ControlContract.isStatusCompleted(200) && !ControlContract.isFailed(200));
		// 400 and 599 bound the error range, and 404 and 495 lie inside it.
		for (int failed : new int[] { 400, 404, 495, 599 }) {
			assertTrue(ControlContract.isStatusError(failed) && ControlContract.isFailed(failed)
					&& ControlContract.isStatusCompleted(failed) && !ControlContract.isPaused(failed));
		}
		// 600 is past the error range, and 300 is neither success nor error.
		assertFalse(ControlContract.isStatusError(600) || ControlContract.isStatusCompleted(300));
		Resources res = app.getResources();
		assertTrue(ControlContract.getStatusText(res, 404).contains("404"));
		// Separate texts for 492 and 495 let the list tell a file error from a network failure.
		assertFalse(ControlContract.getStatusText(res, 492).equals(ControlContract.getStatusText(res, 495)));
	}
}
