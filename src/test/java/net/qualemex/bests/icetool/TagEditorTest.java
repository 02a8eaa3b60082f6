/*
 * Tests the ring tab list and EditId3Activity on real MP3 files written to external storage. mp3
 * builds a file of silent frames and, given a tag, writes it with jaudiotagger; mediaRow inserts
 * the matching MediaStore audio row, and editIntent packs the extras the editor reads. save types
 * the four fields, taps Save and waits until the editor's taskRef is cleared. fileTags and
 * mediaValues then read back the file's tag and the media store row, and shown reads the editor's
 * old-value views.
 */
package net.qualemex.bests.icetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import net.qualemex.bests.icetool.data.MediaUris;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ring tab and tag editor: list the downloaded songs, open one, save its tags into the file and the media store. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
	private Application app;
	private File dir;

	@Before
	public void setUp() {
		host.Host.install();
		Songs.clear();
		app = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "music_wizard");
		dir.mkdirs();
	}

	/** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), with the given tag when not null. */
	private File mp3(String name, Tag tag) throws Exception {
		File f = new File(dir, name);
		// Each of the 40 frames is 417 bytes, with a four-byte header and a zero body, so the file
		// is 16680 bytes before any tag.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC4;
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < 40; i++) {
				out.write(frame);
			}
		}
		// With a null tag the file stays untagged, which the test for a file without a tag relies
		// on.
		if (tag != null) {
			AudioFile audio = AudioFileIO.read(f);
			audio.setTag(tag);
			audio.commit();
		}
		return f;
	}

	private static Tag fill(Tag tag, String title, String artist, String album, String genre) throws Exception {
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		tag.setField(FieldKey.GENRE, genre);
		return tag;
	}

	/** The media store row the download's media scan leaves. */
	private Uri mediaRow(File f, String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, f.getPath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		// The row goes into the external audio table that the editor's uri extra points at, and a
		// null result fails the test at once.
		Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		assertNotNull(row);
		return row;
	}

	private String[] mediaValues(Uri row) {
		try (Cursor c = app.getContentResolver().query(row, new String[] { "title", "artist", "album" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			return new String[] { c.getString(0), c.getString(1), c.getString(2) };
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with a 20 ms sleep, idling the main looper each time so the task's
		// posted completion can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The old values the editor shows: title|artist|album|genre. */
	private static String shown(EditId3Activity e) {
		return e.oldTitleView.getText() + "|" + e.oldArtistView.getText() + "|" + e.oldAlbumView.getText() + "|"
				+ e.oldGenreView.getText();
	}

	private static Intent editIntent(File f, String title, String artist, String album, Uri row) {
		return new Intent(RuntimeEnvironment.getApplication(), EditId3Activity.class).putExtra("filename", f.getPath())
				.putExtra("title", title).putExtra("artist", artist).putExtra("album", album).putExtra("uri", row.toString());
	}

	private static EditId3Activity open(Intent intent) {
		return Robolectric.buildActivity(EditId3Activity.class, intent).setup().get();
	}

	/** Types the four fields, taps Save and waits for TagWriteTask to finish. */
	private static void save(EditId3Activity editor, String title, String artist, String album, String genre)
			throws InterruptedException {
		editor.titleEdit.setText(title);
		editor.artistEdit.setText(artist);
		editor.albumEdit.setText(album);
		editor.genreEdit.setText(genre);
		editor.findViewById(R.id.btn_save).performClick();
		// taskRef becomes null when the save ends, whether it wrote the file or failed, as the
		// third test shows.
		waitFor(() -> editor.taskRef == null);
	}

	private static String[] fileTags(File f) throws Exception {
		Tag tag = AudioFileIO.read(f).getTag();
		return new String[] { tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM),
				tag.getFirst(FieldKey.GENRE) };
	}

	@Test
	public void ringTabOpensDownloadedSongAndSaveWritesItsTagAndMediaStoreRow() throws Exception {
		File f = mp3("ring.mp3", fill(new ID3v24Tag(), "Old Title", "Old Artist", "Old Album", "Pop"));
		Uri row = mediaRow(f, "Old Title", "Old Artist", "Old Album");
		ContentValues download = new ContentValues();
		download.put("mimetype", "audio/mpeg");
		download.put("_data", f.getPath());
		download.put("uri", "http://music.example/ring.mp3");
		download.put("lastmod", System.currentTimeMillis());
		download.put("title", "Old Title");
		download.put("artist", "Old Artist");
		download.put("album", "Old Album");
		// The ring tab lists this download row from the mdd table, while the media store row above
		// is the one the editor's uri extra names.
		app.getContentResolver().insert(MediaUris.CONTENT_URI, download);

		HomeActivity0 home = Robolectric.buildActivity(HomeActivity0.class).setup().get();
		home.findViewById(R.id.button3).performClick();
		ViewFlipper flipper = home.findViewById(R.id.contentview);
		// button3 flips the content view to child 2, the page that holds nativelist.
		assertEquals(2, flipper.getDisplayedChild());
		ListView list = flipper.getChildAt(2).findViewById(R.id.nativelist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Old Title", text(item, R.id.Song));
		// The item id passed is the adapter's own, as a real tap would give.
		list.performItemClick(item, 0, list.getAdapter().getItemId(0));

		// The started intent is read from the application's shadow and then used to build the
		// editor, carrying the file path and the media row URI.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(EditId3Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(f.getPath(), started.getStringExtra("filename"));
		assertEquals(row.toString(), started.getStringExtra("uri"));
		EditId3Activity editor = open(started);
		// a standard genre shows by its name, not its ID3 number
		assertEquals("Old Title|Old Artist|Old Album|pop", shown(editor));
		// The editable field starts with the same lowercase genre, even though the tag was written
		// as Pop.
		assertEquals("pop", editor.genreEdit.getText().toString());

		save(editor, "New Title", "New Artist", "New Album", "Rock");
		assertEquals("New Title|New Artist|New Album|Rock", String.join("|", fileTags(f)));
		assertEquals("New Title|New Artist|New Album", String.join("|", mediaValues(row)));
		assertEquals("New Title|New Artist|New Album|Rock", shown(editor));
		// A fresh editor opened on the saved file reads the genre back as rock, so the saved value
		// round-trips through the tag.
		assertEquals("rock", open(editIntent(f, "New Title", "New Artist", "New Album", row)).oldGenreView.getText().toString());
	}

	@Test
	public void fileWithoutTagGetsNewOneAndEmptyFieldsAreSavedAsUnknow() throws Exception {
		File f = mp3("bare.mp3", null);
		Uri row = mediaRow(f, "bare", "Band", "Record");
		EditId3Activity editor = open(editIntent(f, "bare", "Band", "Record", row));
		// A file without a tag shows unknown as its genre, while title, artist and album come from
		// the intent extras.
		assertEquals("bare|Band|Record|unknown", shown(editor));

		save(editor, "", "Band", "", "");
		// Each field left empty is saved as Unknow in the file, the media store row and the
		// old-value views, while the non-empty artist keeps its value.
		assertEquals("Unknow|Band|Unknow|Unknow", String.join("|", fileTags(f)));
		assertEquals("Unknow|Band|Unknow", String.join("|", mediaValues(row)));
		assertEquals("Unknow|Band|Unknow|Unknow", shown(editor));
	}

	@Test
	public void genreComesFromId3v1WithoutId3v2AndUnreadableFileKeepsItsValues() throws Exception {
		File v1 = mp3("v1.mp3", fill(new ID3v1Tag(), "Tune", "Band", "Record", "Jazz"));
		Uri row = mediaRow(v1, "Tune", "Band", "Record");
		// A file with only an ID3v1 tag still yields its genre, in lower case.
		assertEquals("jazz", open(editIntent(v1, "Tune", "Band", "Record", row)).oldGenreView.getText().toString());

		File broken = new File(dir, "broken.mp3");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			// These text bytes hold no MPEG frame header, and the editor shows unknown as the
			// genre.
			out.write("not an mp3 at all".getBytes("UTF-8"));
		}
		EditId3Activity editor = open(editIntent(broken, "Tune", "Band", "Record", row));
		assertEquals("unknown", editor.oldGenreView.getText().toString());
		// a save that can't write the file changes neither the editor nor the media store
		save(editor, "New Title", "New Artist", "New Album", "Rock");
		assertEquals("Tune|Band|Record|unknown", shown(editor));
		assertEquals("Tune|Band|Record", String.join("|", mediaValues(row)));
		// After the failed save, the latest dialog is no longer showing.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
