/*
 * Drives the home activity under Robolectric and reads the results back through shadows: the page
 * shown, the selected tab, dialogs, started intents and preferences. Each test gets a fresh
 * activity from setUp, showing the first page. One controller is kept so a test can run lifecycle
 * steps on that same instance. Exit is checked by installing a security manager that turns
 * System.exit into an exception, and the old manager is restored in finally. The charts screen and
 * the boot receiver are built and checked on their own.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Home screen tabs and swipes, skins, options menu, exit, back dialog, charts and boot. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept beside the activity so tests can pause, resume, deliver new intents to and destroy the
	 * same home instance.
	 */
	private ActivityController<HomeActivity0> controller;
	private HomeActivity0 home;

	@Before
	public void setUp() {
		host.Host.install();
		controller = Robolectric.buildActivity(HomeActivity0.class).setup();
		home = controller.get();
		// Pressing the first tab puts every test on page 0 with button1 selected.
		home.findViewById(R.id.button1).performClick();
	}

	/**
	 * Index of the flipper child now on screen, from 0 to 3, matching the order of the four tab
	 * buttons.
	 */
	private int shownPage() {
		return ((ViewFlipper) home.findViewById(R.id.contentview)).getDisplayedChild();
	}

	/**
	 * Builds a down and an up event 100 ms apart at y 100 and calls onFling directly, with an x
	 * velocity ten times the distance. For example, fling(300, 50) passes -2500, a swipe to the
	 * left.
	 */
	private void fling(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0);
		home.onFling(down, up, (toX - fromX) * 10, 0);
	}

	@Test
	public void tabButtonsAndSwipesSwitchPagesAndHighlightTheirTab() {
		// Index i holds the button for page i. After each click, only that button may be selected.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		for (int page = 0; page < 4; page++) {
			home.findViewById(buttons[page]).performClick();
			assertEquals(page, shownPage());
			for (int other = 0; other < 4; other++) {
				assertEquals(other == page, home.findViewById(buttons[other]).isSelected());
			}
		}
		// from the last page a left swipe wraps round to the first, and a right swipe back again
		fling(300, 50);
		assertEquals(0, shownPage());
		assertTrue(home.findViewById(R.id.button1).isSelected());
		fling(50, 300);
		assertEquals(3, shownPage());
		assertTrue(home.findViewById(R.id.button4).isSelected());
		// A 10-pixel move with a velocity of 100 does not count as a swipe, so page 3 stays.
		fling(50, 60);
		assertEquals(3, shownPage());
	}

	@Test
	public void skinPickedInSkinActivityShowsOnReturn() {
		// Only the item's id matters to the handler, so any feature id will do.
		home.onMenuItemSelected(0, new RoboMenuItem(R.id.skin));
		Intent skin = shadowOf(home).getNextStartedActivity();
		assertEquals(SkinActivity.class.getName(), skin.getComponent().getClassName());
		SkinActivity skins = Robolectric.buildActivity(SkinActivity.class, skin).setup().get();
		GridView grid = (GridView) skins.findViewById(R.id.gride);
		assertEquals(3, grid.getAdapter().getCount());
		// Before any pick, the first skin entry carries flag 1.
		assertEquals(1, skins.selectionFlags[0]);
		// Picking position 1 finishes the skin screen and stores 1 under "flag" in the "skin"
		// preferences.
		grid.performItemClick(null, 1, 1);
		assertTrue(skins.isFinishing());
		assertEquals(1, home.getSharedPreferences("skin", Context.MODE_PRIVATE).getInt("flag", -1));
		// The pause and resume make home read the skin again, so the first tab then shows the pink
		// selected drawable.
		controller.pause().resume();
		Button tab = (Button) home.findViewById(R.id.button1);
		assertEquals(R.drawable.tab_selected_pink_1, shadowOf(tab.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsItsDialogAndExitEndsTheApp() {
		home.onMenuItemSelected(0, new RoboMenuItem(R.id.about));
		assertNotNull(ShadowDialog.getLatestDialog());
		home.onMenuItemSelected(0, new RoboMenuItem(R.id.exit));
		Intent close = shadowOf(home).getNextStartedActivity();
		assertEquals("close", close.getAction());
		assertTrue(home.isFinishing());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted under id 100 so the test can later see that the close handling
		// cancels it.
		nm.notify(100, new android.app.Notification());
		// The previous manager is saved and restored in finally, so later tests run under the
		// manager they started with.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			// Delivering the close intent makes home call System.exit. NoExit turns that call into
			// ExitCalled carrying the status, so fail is reached only if no exit happened.
			controller.newIntent(close);
			fail("exit expected");
		} catch (ExitCalled expected) {
			assertEquals(0, expected.status);
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void backDialogOffersBackgroundMusicExitAndRate() {
		// Back returns false and opens a three-item list dialog. Position 2 starts the market
		// details page for this package and leaves home running.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(null, 2, 2);
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
		assertFalse(home.isFinishing());
		// with no app-store app on the device Rate leaves the home screen as it was
		shadowOf(home.getApplication()).checkActivities(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Position 0 is the entry that finishes the home screen.
		assertTrue(home.isFinishing());
		// the finished screen no longer takes the list dialogs' broadcasts
		controller.pause().stop().destroy();
		assertTrue(shadowOf(home.getApplication()).getReceiversForIntent(new Intent("searchlistlongdialog")).isEmpty());
	}

	@Test
	public void musicChartsListsTheTenCharts() {
		MusicCharts charts = Robolectric.buildActivity(MusicCharts.class).setup().get();
		ListView list = (ListView) charts.findViewById(R.id.popular);
		// The ten charts are listed with the Billboard entry first, and the centered text is
		// hidden.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Billboard Hot Music 100", list.getAdapter().getItem(0));
		assertEquals(View.GONE, charts.findViewById(R.id.center_text).getVisibility());
	}

	@Test
	public void bootReceiverRunsOnBootCompleted() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Exactly one receiver answers the boot-completed intent.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).size());
		new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), boot);
		// Idling runs whatever the receiver posted to the main looper. The test passes as long as
		// none of it throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Extends SecurityException because checkExit can only veto an exit by throwing one. The
	 * status is kept so the test can assert the exit code.
	 */
	private static final class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/**
	 * Only exit is vetoed. The empty checkPermission lets every other permission check pass, so
	 * Robolectric and JUnit keep working.
	 */
	private static final class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			throw new ExitCalled(status);
		}

		@Override
		public void checkPermission(java.security.Permission perm) {
		}
	}
}
