package net.qualemex.bests.icetool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.qualemex.bests.icetool.data.HistoryContract;
import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.FavoriteStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test fixtures: downloaded songs (an MP3 file and its mdd row), empty tables, bounded waits. */
final class Songs {
	private Songs() {
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Three silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	static byte[] mp3() {
		byte[] bytes = new byte[417 * 3];
		for (int i = 0; i < bytes.length; i += 417) {
			bytes[i] = (byte) 0xFF;
			bytes[i + 1] = (byte) 0xFB;
			bytes[i + 2] = (byte) 0x90;
			bytes[i + 3] = (byte) 0x64;
		}
		return bytes;
	}

	/** Writes the song's file where downloads go and its row through the mdd provider. */
	static File put(String title, long lastmod) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "music_wizard/download");
		dir.mkdirs();
		File file = new File(dir, title + ".mp3");
		Files.write(file.toPath(), mp3());
		ContentValues row = new ContentValues();
		row.put("mimetype", "audio/mp3");
		row.put("_data", file.getPath());
		row.put("uri", "http://music.test/" + title.replace(' ', '_') + ".mp3");
		row.put("lastmod", lastmod);
		row.put("title", title);
		row.put("artist", title + " Band");
		row.put("album", title + " Album");
		assertNotNull(resolver().insert(MediaUris.CONTENT_URI, row));
		return file;
	}

	/** The databases live on external storage and outlast a test: start each one empty. */
	static void clear() {
		resolver().delete(MediaUris.CONTENT_URI, null, null);
		resolver().delete(HistoryContract.CONTENT_URI, null, null);
		FavoriteStore favorites = new FavoriteStore(RuntimeEnvironment.getApplication());
		Cursor c = favorites.queryAll();
		while (c.moveToNext()) {
			favorites.deleteById(c.getInt(0));
		}
		c.close();
	}

	static int rows(android.net.Uri uri) {
		Cursor c = resolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Runs the main looper until the condition holds, for at most 10 s (async queries). */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The text of a list row's view, e.g. R.id.Song. */
	static String text(android.widget.ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
