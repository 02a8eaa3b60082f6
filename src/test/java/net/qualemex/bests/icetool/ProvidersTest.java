/*
 * Exercises the mdd and history content providers through the application's ContentResolver,
 * running the same checks on both tables in TABLES. row builds values that hold only an artist for
 * history and add mimetype, _data and uri for the downloaded table; count wraps a query's cursor
 * size. The tests show that an id URI narrows any selection to that one row and that inserting at
 * an id URI yields null. They also show that an unknown path yields null or 0 from each operation,
 * while getType throws.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.qualemex.bests.icetool.data.DownloadedProvider;
import net.qualemex.bests.icetool.data.HistoryContract;
import net.qualemex.bests.icetool.data.HistoryProvider;
import net.qualemex.bests.icetool.data.MediaUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mdd and history providers' rules, for any caller. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private static final Uri[] TABLES = { MediaUris.CONTENT_URI, HistoryContract.CONTENT_URI };
	private ContentResolver cr;

	@Before
	public void setUp() {
		host.Host.install();
		Songs.clear();
		cr = Songs.resolver();
	}

	private static ContentValues row(Uri table, String artist) {
		ContentValues v = new ContentValues();
		v.put("artist", artist);
		// Identity comparison works here because every caller passes one of the CONTENT_URI
		// constants itself.
		if (table == MediaUris.CONTENT_URI) {
			v.put("mimetype", "audio/mp3");
			v.put("_data", "/sdcard/" + artist + ".mp3");
			v.put("uri", "http://music.test/" + artist + ".mp3");
		}
		return v;
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor c = cr.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void idUrisAndSelectionsJoinedWithTheId() {
		for (Uri table : TABLES) {
			Uri a = cr.insert(table, row(table, "A"));
			Uri b = cr.insert(table, row(table, "B"));
			assertEquals(table + "/" + a.getLastPathSegment(), a.toString());
			assertNull(cr.insert(a, row(table, "C")));
			assertEquals(2, count(table, null));
			assertEquals(1, count(a, null));
			// Both conditions must hold: the id URI matches only A, so a selection for B gives 0
			// rows.
			assertEquals(0, count(a, "artist=?", "B"));
			ContentValues renamed = new ContentValues();
			renamed.put("artist", "A2");
			assertEquals(0, cr.update(a, renamed, "artist=?", new String[] { "B" }));
			assertEquals(1, cr.update(a, renamed, "artist=?", new String[] { "A" }));
			assertEquals(1, count(table, "artist=?", "A2"));
			assertEquals(0, cr.delete(b, "artist=?", new String[] { "A2" }));
			assertEquals(1, cr.delete(table, "artist=?", new String[] { "B" }));
			// After A is renamed to A2 and B is deleted, a delete with no selection removes the
			// one row left, so it returns 1.
			assertEquals(1, cr.delete(table, null, null));
			assertEquals(0, count(table, null));
		}
		// mimetype, _data and uri are required for a downloaded file
		assertNull(cr.insert(MediaUris.CONTENT_URI, row(HistoryContract.CONTENT_URI, "D")));
	}

	@Test
	public void unknownUrisAnswerNothing() {
		ContentProvider[] providers = { new DownloadedProvider(), new HistoryProvider() };
		for (int i = 0; i < TABLES.length; i++) {
			Uri table = TABLES[i];
			// buildUpon().path replaces the whole path, so the URI keeps the provider's authority
			// but has the path /other.
			Uri unknown = table.buildUpon().path("other").build();
			assertNull(cr.query(unknown, null, null, null, null));
			assertNull(cr.insert(unknown, row(table, "A")));
			assertEquals(0, cr.update(unknown, row(table, "A"), null, null));
			assertEquals(0, cr.delete(unknown, null, null));
			assertEquals("vnd.android.cursor.item/vnd." + table.getAuthority(),
					providers[i].getType(Uri.withAppendedPath(table, "7")));
			try {
				providers[i].getType(unknown);
				fail("getType " + unknown);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
