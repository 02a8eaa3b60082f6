/*
 * Checks the Local Music screen against one downloaded song that also has a media-store row. The
 * list shows the song numbered "1.", the row menu adds it to favorites, and confirmed delete
 * removes the file, the app's media row, the media-store row and the favorite. Each removal is
 * checked once the list has emptied.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;
import net.qualemex.bests.icetool.support.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local Music: the downloaded songs with play, share, delete and add to favorites. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
	@Test
	public void deleteRemovesFileRowMediaStoreRowAndFavorite() throws Exception {
		host.Host.install();
		Songs.clear();
		// Returns the song's file, whose path ties together the media-store row, the favorite and
		// the delete checks.
		File song = Songs.put("Blue Rain", 2000L);
		ContentValues media = new ContentValues();
		media.put(MediaStore.Audio.Media.DATA, song.getPath());
		media.put(MediaStore.Audio.Media.TITLE, "Blue Rain");
		// A media-store row with the same path, so the delete can be seen to remove it as well.
		Songs.resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
		assertEquals(1, Songs.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalMusic.class).putExtra("title", "Local Music");
		LocalMusic local = Robolectric.buildActivity(LocalMusic.class, open).setup().get();
		assertEquals("Local Music", ((TextView) local.findViewById(R.id.title_1)).getText().toString());
		ListView list = (ListView) local.findViewById(R.id.locallist_1);
		Songs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("1.", Songs.text(list, 0, R.id.RowNo));
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));

		// A tap with a real row view opens the row menu. Item 3 adds the song to favorites, and
		// item 2 opens the delete confirmation.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(3);
		assertTrue(new FavoriteStore(local).isFavorite(song.getPath()));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(2);
		AlertDialog confirm = Songs.dialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting can finish after the click, so the test waits for the empty list before
		// checking the file and the stores.
		Songs.await(() -> list.getAdapter().getCount() == 0);
		assertFalse(song.exists());
		assertEquals(0, Songs.rows(MediaUris.CONTENT_URI));
		assertEquals(0, Songs.rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
		assertFalse(new FavoriteStore(local).isFavorite(song.getPath()));
	}
}
