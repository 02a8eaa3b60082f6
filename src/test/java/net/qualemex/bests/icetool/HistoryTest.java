/*
 * Checks that the history screen lists rows stored in the history provider. It resets the song
 * data, inserts one row through the resolver, starts the screen and checks the title. It then
 * waits for the list to fill before reading the row's song, artist and album views.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import net.qualemex.bests.icetool.data.HistoryContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** History, started by its intent: the history provider's rows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void listsHistoryRows() {
		// Install comes before any app code runs, and clear comes before the insert, so the count
		// of one awaited below is not thrown off by earlier data.
		host.Host.install();
		Songs.clear();
		ContentValues row = new ContentValues();
		row.put("song", "Blue Rain");
		row.put("artist", "Blue Rain Band");
		row.put("album", "Blue Rain Album");
		row.put("surl", "http://music.test/Blue_Rain.mp3");
		Songs.resolver().insert(HistoryContract.CONTENT_URI, row);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals("History", ((TextView) history.findViewById(R.id.ViewTitle)).getText().toString());
		ListView list = history.getListView();
		// The list can fill after setup returns, so the test waits for exactly the one inserted
		// row before it reads its views.
		Songs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.title));
		assertEquals("Blue Rain Band", Songs.text(list, 0, R.id.Artist));
		assertEquals("Blue Rain Album", Songs.text(list, 0, R.id.Album));
	}
}
