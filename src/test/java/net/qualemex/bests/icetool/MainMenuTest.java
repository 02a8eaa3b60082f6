/*
 * Opens the home screen's fourth tab and checks its three menu entries. Each entry's row text and
 * the title extra of the screen it starts must match the same string, and it must start the
 * expected class.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's menu page. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void entriesOpenTheirScreensWithTheirTitles() {
		host.Host.install();
		HomeActivity0 home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		home.findViewById(R.id.button4).performClick();
		ListView list = (ListView) home.findViewById(R.id.nativelist_1);
		String[] titles = { "Local Music", "My Favorite", "Downloading" };
		Class<?>[] screens = { LocalMusic.class, MyFavoriteMusic.class, DownloadActivity.class };
		assertEquals(3, list.getAdapter().getCount());
		// Index i pairs each title with the screen its row starts. Each click consumes one started
		// intent, so the checks cannot mix up entries.
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], Songs.text(list, i, R.id.title_native_1));
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(titles[i], opened.getStringExtra("title"));
		}
	}
}
