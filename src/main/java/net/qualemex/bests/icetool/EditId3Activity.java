/*
 * Screen for editing an MP3 file's title, artist and album. The file path, current values and
 * media-store uri arrive as intent extras, and the genre is read from the file's ID3 tags. Each
 * value is shown both as the old value and prefilled in an edit field. The save button's listener
 * is given this activity, and updateMediaStore writes title, artist, album, path and type to the
 * media-store row named by the uri extra. On resume the background drawable follows the stored
 * skin flag.
 */
package net.qualemex.bests.icetool;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

public class EditId3Activity extends Activity {
	private View rootView;
	private int skinFlag;
	private int appliedSkin;

	String filename;
	TextView oldFilenameView;
	String titleText;
	String artistText;
	String albumText;
	/**
	 * Stays "unknown" unless readTags finds a tag and reads a genre from it.
	 */
	String genreText = "unknown";

	TextView oldTitleView;
	TextView oldArtistView;
	TextView oldAlbumView;
	TextView oldGenreView;

	EditText titleEdit;
	EditText artistEdit;
	EditText albumEdit;
	EditText genreEdit;

	WeakReference taskRef;

	Button saveButton;
	
	String uri;

	Handler handler = new Handler();

	private int loadSkinFlag() {
		SharedPreferences preferences = getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return preferences.getInt("flag", 0);
	}

	/**
	 * Ids 0, 1 and 2 choose blue_bg, pink_bg or black_bg; other ids return without changing the
	 * background.
	 */
	private void applySkin(int id) {
		int skin = R.drawable.blue_bg;
		switch (id) {
		case 0:
			skin = R.drawable.blue_bg;
			break;

		case 1:
			skin = R.drawable.pink_bg;
			break;

		case 2:
			skin = R.drawable.black_bg;
			break;

		default:
			return;
		}
		rootView.setBackgroundResource(skin);
	}

	/**
	 * Any failure is swallowed and leaves genreText at its previous value. This covers a missing
	 * file, a null path, a tag field returning null before trim, or a non-MP3 file failing the
	 * MP3File cast.
	 */
	void readTags(String fileStr) {
		StringBuffer emptyValue = new StringBuffer();
		try {
			MP3File file = (MP3File) AudioFileIO.read(new File(fileStr));

			MP3AudioHeader header = (MP3AudioHeader) file.getAudioHeader();
			header.getTrackLength();

			// The ID3v2 branch runs first. The ID3v1 branch is used only when there is no such tag
			// and file.hasID3v1Tag() is true.
			boolean hasV1Tag = file.hasID3v1Tag();
			if (file.hasID3v2Tag()) {
				ID3v24Tag tag = file.getID3v2TagAsv24();

				// only the genre is kept; the other tags are read but not stored
				tag.getFirst("TIT2").trim().toLowerCase();
				tag.getFirst("TPE1").trim().toLowerCase();
				tag.getFirst("TALB").trim().toLowerCase();
				// Genre is fetched through getID3v2Tag rather than the v2.4 view, then trimmed and
				// lower-cased, so " Rock " becomes "rock".
				genreText = file.getID3v2Tag().getFirst(FieldKey.GENRE).trim().toLowerCase();
			} else if (hasV1Tag) {
				ID3v1Tag v1Tag = (ID3v1Tag) file.getTag();

				v1Tag.getFirstTitle().trim().toLowerCase();
				v1Tag.getFirst(FieldKey.ARTIST).trim().toLowerCase();
				v1Tag.getFirst(FieldKey.ALBUM).trim().toLowerCase();
				genreText = v1Tag.getFirstGenre().trim().toLowerCase();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only title, artist and album vary; the MIME type is fixed to audio/mpeg and IS_MUSIC to
	 * true. The update targets the row at the uri field with no selection, so filepath is only
	 * written as a column value.
	 */
	void updateMediaStore(String filepath, String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, filepath);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);

		// update the existing media store entry
		Uri baseUri = MediaStore.Audio.Media
				.getContentUriForPath(filepath);
        getContentResolver().update(Uri.parse(uri), values, null, null);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id3_edit);

		AdsHelper.addAdView(this);

		rootView = findViewById(R.id.id3_edit);

		Intent intent = getIntent();
		filename = intent.getStringExtra("filename");
		titleText = intent.getStringExtra("title");
		artistText = intent.getStringExtra("artist");
		albumText = intent.getStringExtra("album");
		uri = intent.getStringExtra("uri");
		
		// Runs before the views are filled, so genreText holds its final value when the genre
		// fields are set.
		readTags(filename);

		oldFilenameView = (TextView) findViewById(R.id.id3_old_filename);

		oldTitleView = (TextView) findViewById(R.id.id3_old_title);
		oldArtistView = (TextView) findViewById(R.id.id3_old_artist);
		oldAlbumView = (TextView) findViewById(R.id.id3_old_album);
		oldGenreView = (TextView) findViewById(R.id.id3_old_genre);

		titleEdit = (EditText) findViewById(R.id.et_title);
		artistEdit = (EditText) findViewById(R.id.et_artist);
		albumEdit = (EditText) findViewById(R.id.et_album);
		genreEdit = (EditText) findViewById(R.id.et_genre);

		// Each null extra leaves its old-value view and edit field at their layout defaults.
		if (filename != null) {
			oldFilenameView.setText(filename);
		}
		if (titleText != null) {
			oldTitleView.setText(titleText);
			titleEdit.setText(titleText);
		}
		if (artistText != null) {
			oldArtistView.setText(artistText);
			artistEdit.setText(artistText);
		}
		if (albumText != null) {
			oldAlbumView.setText(albumText);
			albumEdit.setText(albumText);
		}
		// Always true here, since genreText starts as "unknown" and readTags only assigns trimmed
		// non-null strings.
		if (genreText != null) {
			oldGenreView.setText(genreText);
			genreEdit.setText(genreText);
		}

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new EditId3SaveClickListener(this));
	}

	@Override
	protected void onResume() {
		// appliedSkin starts at 0, so skin 0 is never applied and the layout background stays;
		// flag 1 or 2 repaints once, and again on each later change.
		skinFlag = loadSkinFlag();
		if (skinFlag != appliedSkin) {
			appliedSkin = skinFlag;
			applySkin(appliedSkin);
		}
		super.onResume();
	}
}
