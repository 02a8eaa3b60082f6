/*
 * Opens the favorites database at FavoriteStore's path and defines the schema of its one table,
 * favoriteTable.
 */
package net.qualemex.bests.icetool.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FavoriteDbHelper extends SQLiteOpenHelper {
	// for referencing store
	final FavoriteStore store;
	
	public FavoriteDbHelper(FavoriteStore store, Context context) {
		// Changing this version number triggers onUpgrade, which drops the table and recreates it
		// empty, so every saved favorite is lost.
		super(context, FavoriteStore.DB_NAME, null, 3);
		this.store = store;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table favoriteTable(" +
		        "_id integer primary key autoincrement," +
		        "songname varchar(20),atist varchar(20)," +
		        "album varchar(10)," +
		        "lyricurl varchar(200)," +
		        "fpath varchar(200)," +
		        "download_id varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists favoriteTable");
		this.onCreate(db);
	}
}
