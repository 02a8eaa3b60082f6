/*
 * Drives the favorites screen from end to end. It seeds one downloaded file and one FavoriteStore
 * row, then opens MyFavoriteMusic with a title extra. It taps the single row twice: the first menu
 * item must start StreamStarterActivity0 with the file path as "url", and the third must empty the
 * list.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.qualemex.bests.icetool.support.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My Favorite: the favorites with play, share and remove. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteTest {
	@Test
	public void favoritesPlayAndRemove() throws Exception {
		// Songs.clear() comes before the seeding, because favorites left by an earlier test would
		// make the list hold more than the one row asserted below.
		host.Host.install();
		Songs.clear();
		File song = Songs.put("Blue Rain", 2000L);
		new FavoriteStore(RuntimeEnvironment.getApplication()).insert("Blue Rain", "Blue Rain Band", "Blue Rain Album", "",
				song.getPath(), "0");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyFavoriteMusic.class).putExtra("title", "My Favorite");
		MyFavoriteMusic favorites = Robolectric.buildActivity(MyFavoriteMusic.class, open).setup().get();
		assertEquals("My Favorite", ((TextView) favorites.findViewById(R.id.title_1)).getText().toString());
		ListView list = (ListView) favorites.findViewById(R.id.favorite_list_1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blue Rain Band", Songs.text(list, 0, R.id.Artist));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Songs.dialog() idles the main looper before it returns, so the menu opened by the click
		// exists by the time item 0 is chosen.
		shadowOf(Songs.dialog()).clickOnItem(0);
		Intent play = shadowOf(favorites).getNextStartedActivity();
		assertEquals(StreamStarterActivity0.class.getName(), play.getComponent().getClassName());
		assertEquals(song.getPath(), play.getStringExtra("url"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(2);
		assertEquals(0, list.getAdapter().getCount());
	}
}
