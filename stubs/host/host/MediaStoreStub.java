/* Stand-in of the device's media store ("media" provider and its scan of a file) and music player. */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Keeps the audio rows (content://media/VOLUME/audio/media[/ID]) in memory and answers insert,
 * query, update and delete on them, and MediaStore's "scan_file" call, which MediaScannerConnection makes:
 * the file's row is made or refreshed from its tags (else named after the file, artist and album
 * unknown), or dropped when the file is gone.
 */
public final class MediaStoreStub extends ContentProvider {
	private SQLiteDatabase db;

	public static void install(Application app) {
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		// the player that opens audio files
		ComponentName player = new ComponentName("host.player", "host.player.PlayerActivity");
		ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataScheme("content");
		try {
			filter.addDataType("audio/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		pm.addIntentFilterForActivity(player, filter);
	}

	@Override
	public boolean onCreate() {
		// The rows are kept in an in-memory database of this provider instance, so they do not
		// outlive it, unlike the device's media store, which keeps them on disk.
		db = SQLiteDatabase.create(null);
		// Only these columns exist, so a query naming another audio column, such as album_id or
		// date_added, fails here, while the device's provider answers it.
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
				+ " duration INTEGER, is_music INTEGER, mime_type TEXT)");
		return true;
	}

	/** The selection for the uri: an id uri narrows it to that row. */
	private static String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		// Only audio/media uris are served, and the volume segment is not checked; the device's
		// provider also serves images, video and files.
		if (path.size() < 3 || !"audio".equals(path.get(1)) || !"media".equals(path.get(2))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (path.size() == 3) {
			return selection;
		}
		String id = "_id=" + Long.parseLong(path.get(3));
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("audio");
		Cursor c = qb.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update("audio", values, where(uri, selection), selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("audio", where(uri, selection), selectionArgs);
		changed();
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		long id = db.insert("audio", null, values);
		changed();
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		Bundle out = new Bundle();
		Uri uri = scan(new File(arg));
		if (uri != null) {
			out.putParcelable(Intent.EXTRA_STREAM, uri);
		}
		return out;
	}

	private synchronized Uri scan(File file) {
		String path = file.getAbsolutePath();
		String[] args = { path };
		if (!file.isFile()) {
			db.delete("audio", "_data=?", args);
			changed();
			return null;
		}
		String name = file.getName();
		String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		String artist = MediaStore.UNKNOWN_STRING;
		String album = MediaStore.UNKNOWN_STRING;
		long duration = 0;
		try {
			AudioFile audio = AudioFileIO.read(file);
			Tag tag = audio.getTag();
			if (tag != null) {
				title = tagOr(tag, FieldKey.TITLE, title);
				artist = tagOr(tag, FieldKey.ARTIST, artist);
				album = tagOr(tag, FieldKey.ALBUM, album);
			}
			// getTrackLength gives whole seconds, so the duration here is always a multiple of
			// 1000 ms, unlike the device's scanner, which stores milliseconds.
			duration = audio.getAudioHeader().getTrackLength() * 1000L;
		} catch (Exception e) {
			// not audio the tag reader knows: the row keeps the file's name
		}
		String mime = URLConnection.guessContentTypeFromName(name);
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("title", title);
		values.put("title_key", MediaStore.Audio.keyFor(title));
		values.put("artist", artist);
		values.put("artist_id", artistId(artist));
		values.put("album", album);
		values.put("duration", duration);
		values.put("mime_type", mime);
		values.put("is_music", mime != null && mime.startsWith("audio/") ? 1 : 0);
		long id;
		Cursor c = db.query("audio", new String[] { "_id" }, "_data=?", args, null, null, null);
		try {
			if (c.moveToFirst()) {
				id = c.getLong(0);
				db.update("audio", values, "_id=" + id, null);
			} else {
				id = db.insert("audio", null, values);
			}
		} finally {
			c.close();
		}
		changed();
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	private static String tagOr(Tag tag, FieldKey key, String otherwise) {
		String value = tag.getFirst(key);
		return value == null || value.trim().length() == 0 ? otherwise : value.trim();
	}

	/** The id the artist already has, else the next one. */
	private long artistId(String artist) {
		Cursor c = db.rawQuery("SELECT IFNULL((SELECT artist_id FROM audio WHERE artist=? LIMIT 1),"
				+ " (SELECT IFNULL(MAX(artist_id), 0) + 1 FROM audio))", new String[] { artist });
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}
}
