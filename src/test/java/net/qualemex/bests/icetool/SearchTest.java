/*
 * Tests online search in two ways. One way uses the SearchPanel at child 0 of the home screen's
 * ViewFlipper: a UI test types a keyword, taps SearchBtn and polls with waitUntil until the field
 * is enabled again and the result adapter reaches an expected count. row flattens a result row
 * into number, song, artist, album and size, separated by bars. The other way runs SearchTask and
 * AlbumArtLoader directly, with listeners that record their callbacks, and checks parsed fields,
 * pager links and the error flag.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.qualemex.bests.icetool.search.AlbumArtLoader;
import net.qualemex.bests.icetool.search.ArtCallback;
import net.qualemex.bests.icetool.search.PageInfo;
import net.qualemex.bests.icetool.search.SearchResult;
import net.qualemex.bests.icetool.search.SearchTask;
import net.qualemex.bests.icetool.search.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online search on the home screen's first page, against the music site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private HomeActivity0 home;
	private SearchPanel panel;

	@Before
	public void setUp() {
		host.Host.install();
		home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		panel = (SearchPanel) ((ViewFlipper) home.findViewById(R.id.contentview)).getChildAt(0);
	}

	/** Runs the app until the condition holds, for at most 10 s. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the main looper so posted callbacks run, then sleeps 20 ms to let
		// background work advance; 500 passes of 20 ms give the 10 s limit.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Asserting again after the loop turns a timeout into a test failure instead of a silent
		// return.
		assertTrue(condition.getAsBoolean());
	}

	private EditText search(String keyword) {
		EditText field = (EditText) home.findViewById(R.id.Keyword);
		field.setText(keyword);
		home.findViewById(R.id.SearchBtn).performClick();
		return field;
	}

	/** The texts of a result row as the list shows it: number, song, artist, album, size. */
	private String row(int position) {
		ListView list = (ListView) home.findViewById(R.id.serchlist2);
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.RowNo, R.id.Song, R.id.Artist, R.id.Album, R.id.Size }) {
			b.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return b.toString();
	}

	@Test
	public void aKeywordListsItsResultsAndNextAppendsTheFollowingPage() throws Exception {
		EditText field = search("love");
		// The field is disabled while the search runs, so the wait below needs it enabled again as
		// well as four rows.
		assertFalse(field.isEnabled());
		waitUntil(() -> field.isEnabled() && panel.resultAdapter.getCount() == 4);
		assertEquals("1.|Love on the Harbor|Mira Vale|Harbor Lights|0.77M|", row(0));
		// The expected text keeps the entity escape, so the row shows the title exactly as
		// SearchTask stored it.
		assertEquals("3.|Salt &amp; Pepper|The Quiet Owls|Kitchen Love Songs|0.63M|", row(2));
		View next = panel.pagerBar.getView().findViewById(R.id.NextBtn);
		assertEquals(View.VISIBLE, panel.pagerBar.getView().getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		// Next appends the following page, so rows 0 to 3 stay and the count grows from 4 to 6.
		next.performClick();
		waitUntil(() -> panel.resultAdapter.getCount() == 6);
		assertEquals("1.|Love on the Harbor|Mira Vale|Harbor Lights|0.77M|", row(0));
		assertEquals("5.|Glove Box|Jonas Reed|Night Lines|0.68M|", row(4));
		assertEquals("6.|Loveless Avenue|Ada Bloom|Sunday Caf&eacute;|0.78M|", row(5));

		// Next after the last page fetches nothing and leaves the footer as it was
		waitUntil(() -> next.getVisibility() == View.VISIBLE);
		next.performClick();
		// A single idle is enough here because no new rows are expected; the progress view stays
		// gone and the count stays 6.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.pagerBar.getView().findViewById(R.id.foot_progress).getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(6, panel.resultAdapter.getCount());

		// a new keyword starts a new list; with one page, no Next
		search("陈默");
		waitUntil(() -> field.isEnabled() && panel.resultAdapter.getCount() == 2);
		assertEquals("1.|城市之夜|陈默|城市|0.80M|", row(0));
		// With only one page, the Next button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, next.getVisibility());
	}

	@Test
	public void anEmptyKeywordNoMatchAndNoNetworkLeaveTheListEmpty() throws Exception {
		EditText field = search("   ");
		assertEquals(home.getString(R.string.toast_null), ShadowToast.getTextOfLatestToast());
		assertTrue(field.isEnabled());
		// A blank keyword is rejected before any adapter is created, so resultAdapter is still
		// null.
		assertNull(panel.resultAdapter);

		// no match after earlier results: the list empties and still draws
		search("月光");
		waitUntil(() -> field.isEnabled() && panel.resultAdapter.getCount() == 2);
		search("zzz");
		waitUntil(() -> field.isEnabled());
		assertEquals(0, panel.resultAdapter.getCount());
		ListView list = (ListView) home.findViewById(R.id.serchlist2);
		View page = home.getWindow().getDecorView();
		// Drawing the whole window into a bitmap makes the ListView lay out its children, so the
		// child count below reflects what is shown; footers are subtracted so that only result
		// rows count.
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(0, list.getChildCount() - list.getFooterViewsCount());
		assertEquals(View.INVISIBLE, panel.pagerBar.getView().findViewById(R.id.NextBtn).getVisibility());

		// With no active network and Wi-Fi disabled, the search ends in a toast after one looper
		// idle; the field is enabled again and the adapter keeps 0 rows.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		search("love");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please check network state ", ShadowToast.getTextOfLatestToast());
		assertTrue(field.isEnabled());
		assertEquals(0, panel.resultAdapter.getCount());
	}

	@Test
	public void aResultOpensItsDialogAndShareSendsTheSongText() throws Exception {
		EditText field = search("林晓雨");
		waitUntil(() -> field.isEnabled() && panel.resultAdapter.getCount() == 2);
		((ListView) home.findViewById(R.id.serchlist2)).performItemClick(null, 0, 0);
		// The dialog for the tapped result appears only after the looper runs, so the test polls
		// for it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("月光小路", shadowOf(dialog).getTitle());
		// Item 2 is the share entry; its chooser wraps an ACTION_SEND whose text joins song and
		// artist, the download link and a line naming the app.
		dialog.getListView().performItemClick(null, 2, 2);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("月光小路 - 林晓雨\n\nhttp://mp3.sogou.com/down.so?id=7\n\nSent from Android with "
				+ home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** What SearchTask reports for one page. */
	private static final class Page implements TaskListener {
		/**
		 * Rows arrive one callback per result. error stays null until onFinished runs, and fetch
		 * uses that as its done signal.
		 */
		final List<SearchResult> rows = new ArrayList<>();
		PageInfo pager;
		/**
		 * Boxed so that null can mean not finished, as distinct from false.
		 */
		Boolean error;

		@Override
		public void onSearchResult(SearchResult result) {
			rows.add(result);
		}

		@Override
		public void onDetailResult(PageInfo newPage) {
			pager = newPage;
		}

		@Override
		public void onFinished(boolean isError) {
			error = isError;
		}

		@Override
		public void onStarted() {
		}
	}

	private static Page fetch(String type, String keywordOrUrl) throws InterruptedException {
		Page page = new Page();
		// The second constructor argument is null here; the array passes the search type first and
		// the keyword or page URL second.
		new SearchTask(page, null).execute(new String[] { type, keywordOrUrl });
		waitUntil(() -> page.error != null);
		return page;
	}

	@Test
	public void searchTaskReadsRowsLinksAndPagerFromTheResultPage() throws Exception {
		Page first = fetch("1", "love");
		assertFalse(first.error);
		assertEquals(4, first.rows.size());
		// titles are GBK-decoded, then characters with an entity name are escaped
		SearchResult salt = first.rows.get(2);
		assertEquals("Salt &amp; Pepper", salt.song);
		// the download link page replaces the o2 listen link; the lyric link is the site's path
		assertEquals("http://mp3.sogou.com/down.so?id=3", salt.songUrl);
		assertEquals("http://mp3.sogou.com/lyric.so?id=3", salt.lyricUrl);
		assertEquals("/music.so?query=Kitchen+Love+Songs", salt.albumUrl);
		assertEquals("0.63M", salt.size);
		// a song without a lyric link still counts
		assertEquals("Lovesick Radio", first.rows.get(3).song);
		assertNull(first.rows.get(3).lyricUrl);
		assertEquals("http://mp3.sogou.com/music.so?query=love&page=2", first.pager.nextPageUrl);
		assertNull(first.pager.previousPageUrl);

		// Type 1 takes a keyword and type 2 a full page URL, so the pager's next link is passed
		// back in as is.
		Page second = fetch("2", first.pager.nextPageUrl);
		assertEquals(2, second.rows.size());
		assertEquals("Sunday Caf&eacute;", second.rows.get(1).album);
		assertNull(second.pager.nextPageUrl);
		assertEquals("http://mp3.sogou.com/music.so?query=love&page=1", second.pager.previousPageUrl);

		// no match: a parsed page with no rows and no pager
		Page none = fetch("1", "zzz");
		assertFalse(none.error);
		assertTrue(none.rows.isEmpty());
		assertNull(none.pager.nextPageUrl);

		// an unknown type, or a page without the songlist table, is an error with nothing published
		Page wrongType = fetch("3", "love");
		// Type 3 is neither, so the task reports an error and never calls onDetailResult, which
		// leaves pager null.
		assertTrue(wrongType.error);
		assertNull(wrongType.pager);
		Page noTable = fetch("2", "http://mp3.sogou.com/lyric.so?id=1");
		assertTrue(noTable.error);
		assertNull(noTable.pager);
	}

	@Test
	public void albumArtFallsBackToTheArtistAndReportsWhenThereIsNone() throws Exception {
		List<Bitmap> art = new ArrayList<>();
		List<Boolean> noArt = new ArrayList<>();
		// The callback records each loaded bitmap and each finished flag, so the test can count
		// both.
		ArtCallback callback = new ArtCallback() {
			@Override
			public void onArtLoaded(Bitmap artwork) {
				art.add(artwork);
			}

			@Override
			public void onArtStart() {
			}

			@Override
			public void onArtFinished(boolean none) {
				noArt.add(none);
			}
		};
		// an album the art service doesn't know: the artist's image
		new AlbumArtLoader(home, callback).execute(new String[] { "Jonas Reed", "Unknown Album" });
		// Waiting on the finished flag rather than on the art list works for both runs, since the
		// second run loads no bitmap.
		waitUntil(() -> noArt.size() == 1);
		assertFalse(noArt.get(0));
		assertEquals(1, art.size());
		assertNotNull(art.get(0));
		new AlbumArtLoader(home, callback).execute(new String[] { "Nobody", "Nothing" });
		waitUntil(() -> noArt.size() == 2);
		assertTrue(noArt.get(1));
		// The art list still holds one entry, so a run with no art calls onArtFinished(true)
		// without calling onArtLoaded.
		assertEquals(1, art.size());
	}
}
