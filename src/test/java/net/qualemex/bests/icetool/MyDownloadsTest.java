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
		File song = Songs.put("Blue Rain", 2000L);
		MyDownloadsActivity downloads = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		assertEquals("My Downloads", ((TextView) downloads.findViewById(R.id.ViewTitle)).getText().toString());
		ListView list = downloads.getListView();
		Songs.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("1.", Songs.text(list, 0, R.id.RowNo));
		assertEquals("Blue Rain", Songs.text(list, 0, R.id.Song));

		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(StreamStarterActivity0.class.getName(), play.getComponent().getClassName());
		assertEquals(song.getPath(), play.getStringExtra("url"));

		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(Songs.dialog()).clickOnItem(2);
		Songs.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Songs.await(() -> list.getAdapter().getCount() == 0);
		assertFalse(song.exists());
		assertEquals(0, Songs.rows(MediaUris.CONTENT_URI));
	}
}
