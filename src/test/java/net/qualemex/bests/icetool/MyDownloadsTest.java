/*
 * Checks the My Downloads screen with two stored songs. Rows appear in the order shown, "Blue
 * Rain" then "Green Hill". A tap starts the loader with the file's path as the url. A long tap
 * opens a menu whose delete item asks to confirm with the song's name. Cancel keeps the first
 * song, while OK removes the second song's file and media row and leaves one row.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.qualemex.bests.icetool.data.MediaUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Downloads, started by its intent: the mdd rows; a tap plays, a long tap gives the menu. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {
	@Test
	public void listsDownloadsPlaysAndDeletes() throws Exception {
		host.Host.install();
		Songs.clear();
		Songs.put("Blue Rain", 2000L);
		File song = Songs.put("Green Hill", 1000L);
		MyDownloadsActivity downloads = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		assertEquals("My Downloads", ((TextView) downloads.findViewById(R.id.ViewTitle)).getText().toString());
		ListView list = downloads.getListView();
		Songs.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("1.", Songs.text(list, 0, R.id.RowNo));
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));
		assertEquals("Green Hill", Songs.text(list, 1, R.id.Song));

		// This one view of the second row serves both the tap and the later long tap.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(StreamStarterActivity0.class.getName(), play.getComponent().getClassName());
		// A downloaded song is played by its file path, passed in the url extra.
		assertEquals(song.getPath(), play.getStringExtra("url"));

		// each confirmation names the song that OK deletes
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(2);
		assertEquals("Blue Rain" + downloads.getString(R.string.DELETE_SONG), confirmation());
		Songs.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		shadowOf(Songs.dialog()).clickOnItem(2);
		assertEquals("Green Hill" + downloads.getString(R.string.DELETE_SONG), confirmation());
		Songs.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row count drops after the delete finishes, so the test waits for it before checking
		// the file and the media rows.
		Songs.await(() -> list.getAdapter().getCount() == 1);
		assertFalse(song.exists());
		assertEquals(1, Songs.rows(MediaUris.CONTENT_URI));
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));
	}

	/**
	 * Reads R.id.Title from the latest dialog: the song name followed by the DELETE_SONG string.
	 */
	private static String confirmation() {
		return ((TextView) Songs.dialog().findViewById(R.id.Title)).getText().toString();
	}
}
