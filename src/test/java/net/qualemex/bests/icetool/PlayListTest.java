/*
 * Checks the home screen's second tab, reached through button2, against two seeded downloads.
 * setUp writes an older file and a newer one, then waits for the asynchronous list to hold both
 * rows. Each test taps rows, checks that the shown menu matches a string-array resource item by
 * item, and picks entries to play, share, favorite, delete or remove. The helpers chain: choose
 * calls tap, which asserts the menu, and assertPlays reads the next started activity that the pick
 * produced.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.FavoriteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's play list tab: downloaded songs and favorites with their menus. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	private HomeActivity0 home;
	private ListView list;
	private File song;

	@Before
	public void setUp() throws Exception {
		host.Host.install();
		Songs.clear();
		// The lastmod values 1000 and 2000 fix the order: the newest-first list puts Blue Rain at
		// row 0 and Old Song at row 1.
		Songs.put("Old Song", 1000L);
		song = Songs.put("Blue Rain", 2000L);
		home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		home.findViewById(R.id.button2).performClick();
		list = (ListView) home.findViewById(R.id.nativemusic_list);
		// The list fills from an async query, so without this wait the tests would see zero rows.
		Songs.await(() -> list.getAdapter().getCount() == 2);
	}

	/** Taps a row and returns the menu HomeActivity0 shows for it. */
	private AlertDialog tap(int row, int menu) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = Songs.dialog();
		String[] items = home.getResources().getStringArray(menu);
		String[] shown = new String[dialog.getListView().getAdapter().getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = dialog.getListView().getAdapter().getItem(i).toString();
		}
		// Comparing the whole arrays makes a test fail if the menu's items or their order change,
		// which matters because the tests pick items by index.
		assertArrayEquals(items, shown);
		return dialog;
	}

	private void choose(int row, int menu, int item) {
		shadowOf(tap(row, menu)).clickOnItem(item);
		// Idling again lets any dialog or toast opened by the pick appear before the caller reads
		// it.
		Songs.dialog();
	}

	private void assertPlays(File file) {
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(StreamStarterActivity0.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getPath(), play.getStringExtra("url"));
	}

	@Test
	public void downloadedSongsListNewestFirstWithTheirMenu() {
		assertEquals("1.", Songs.text(list, 0, R.id.RowNo));
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));
		assertEquals("Blue Rain Band", Songs.text(list, 0, R.id.Artist));
		assertEquals("Blue Rain Album", Songs.text(list, 0, R.id.Album));
		assertEquals("2.", Songs.text(list, 1, R.id.RowNo));

		choose(0, R.array.DOWNLOADED_MENU, 0);
		assertPlays(song);

		choose(0, R.array.DOWNLOADED_MENU, 1);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + song.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		choose(0, R.array.DOWNLOADED_MENU, 3);
		assertTrue(new FavoriteStore(home).isFavorite(song.getPath()));
		// The first pick of item 3 made the song a favorite, so a second pick of item 3 on the
		// same song is expected to show the toast text below.
		choose(0, R.array.DOWNLOADED_MENU, 3);
		assertEquals("歌曲已经添加至喜爱", ShadowToast.getTextOfLatestToast());

		choose(0, R.array.DOWNLOADED_MENU, 2);
		AlertDialog confirm = Songs.dialog();
		assertEquals("Blue Rain" + home.getString(R.string.DELETE_SONG),
				((TextView) confirm.findViewById(R.id.Title)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete is confirmed through the dialog's positive button, and the list reloads
		// asynchronously; after that the file, its mdd row and the remaining Old Song row are
		// checked.
		Songs.await(() -> list.getAdapter().getCount() == 1);
		assertFalse(song.exists());
		assertEquals(1, Songs.rows(MediaUris.CONTENT_URI));
		assertEquals("Old Song", Songs.text(list, 0, R.id.Song));
	}

	@Test
	public void favoritesListPlaysAndRemoves() {
		new FavoriteStore(home).insert("Blue Rain", "Blue Rain Band", "Blue Rain Album", "", song.getPath(), "1");
		home.findViewById(R.id.nativefavorite2).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));
		assertEquals("Blue Rain Band", Songs.text(list, 0, R.id.Artist));

		choose(0, R.array.DOWNLOADED_MENU_2, 0);
		assertPlays(song);
		// Deleting the file behind the favorite makes the next play show the not-exist toast
		// instead of starting an activity.
		assertTrue(song.delete());
		choose(0, R.array.DOWNLOADED_MENU_2, 0);
		assertEquals(home.getString(R.string.ERR_FILE_NOT_EXIST), ShadowToast.getTextOfLatestToast());

		choose(0, R.array.DOWNLOADED_MENU_2, 2);
		home.findViewById(R.id.nativefavorite2).performClick();
		assertEquals(0, list.getAdapter().getCount());
		home.findViewById(R.id.nativemusic1).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}
}
