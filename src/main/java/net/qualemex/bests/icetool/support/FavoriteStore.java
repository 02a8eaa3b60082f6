/*
 * Keeps favorite songs as rows of favoriteTable, adds them with insert, and finds, deletes or
 * lists them by row id or file path. No connection is held between calls, so all state lives in
 * the database file.
 */
package net.qualemex.bests.icetool.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteStore {
	/**
	 * Built once when the class loads, from the directory StorageConfig gives on external storage.
	 */
	static final String DB_NAME = StorageConfig.getDbDirectory() + "favorite.db";
	private Context context;
	
	public FavoriteStore(Context context) {
		this.context = context;
	}
	
	public int deleteById(int id) {
		// Each call opens the database through a new helper and closes it again; queryAll's stays
		// open for the cursor it returns.
		FavoriteDbHelper helper = new FavoriteDbHelper(this, context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Returns the number of rows removed, 0 when no row has that id; the id is bound as a
			// string argument.
			return db.delete("favoriteTable", "_id=?", new String[] {id + ""});
		} finally {
			helper.close();
		}
	}
	
	public int deleteByPath(String path) {
		FavoriteDbHelper helper = new FavoriteDbHelper(this, context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// fpath is not unique in the schema, so every row with that path is removed and their
			// count returned.
			return db.delete("favoriteTable", "fpath=?", new String[] {path});
		} finally {
			helper.close();
		}
	}
	
	public boolean isFavorite(String path) {
		FavoriteDbHelper helper = new FavoriteDbHelper(this, context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from favoriteTable where fpath=?", new String[] {path});
		try {
			// Any matching row counts, and the finally block still closes both cursor and helper
			// after the return value is chosen.
			if (cursor.getCount() >= 1) {
				return true;
			} else {
				return false;
			}
		} finally {
			cursor.close();
			helper.close();
		}
	}
	
	public long insert(String name, String artist, String albumName, String lrcurl, String path, String downloadId) {
		FavoriteDbHelper helper = new FavoriteDbHelper(this, context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("songname", name);
		values.put("atist", artist);
		values.put("album", albumName);
		values.put("lyricurl", lrcurl);
		values.put("fpath", path);
		values.put("download_id", downloadId);
		try {
			// SQLiteDatabase.insert returns the new _id, or -1 when the row could not be written.
			return db.insert("favoriteTable", null, values);
		} finally {
			helper.close();
		}
	}
	
	public Cursor queryAll() {
		FavoriteDbHelper helper = new FavoriteDbHelper(this, context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("favoriteTable", new String[] {"_id","songname",
														        "atist","album",
														        "lyricurl","fpath",
																"download_id"}, 
														         null, null, null, 
														         null, null);
		System.out.println(cursor.getCount()+"");
		// The caller owns the returned cursor and must close it.
		return cursor;
	}
}
