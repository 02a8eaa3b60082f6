/*
 * Content provider over the SQLite table mdd, serving the whole table or one row by id under the
 * net.qualemex.bests.icetool.mdd authority. Write methods combine the caller's selection with the
 * row id into one where clause, run it through the helper built in onCreate, and notify observers
 * of the URI. Failures in delete, insert, query and update have their stack trace printed and are
 * returned as 0 or null.
 */
package net.qualemex.bests.icetool.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import net.qualemex.bests.icetool.support.StorageConfig;
import net.qualemex.bests.icetool.support.VersionedDbHelper;

public class DownloadedProvider extends ContentProvider {
    /**
     * The directory is concatenated directly with mdd.db, so no separator is inserted between
     * them.
     */
    static final String DATABASE_NAME = StorageConfig.getDbDirectory() + "mdd.db";
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        // Code 1 is the whole table, and 2 is a single row whose id is the second path segment.
        URI_MATCHER.addURI("net.qualemex.bests.icetool.mdd", "mdd", 1);
        URI_MATCHER.addURI("net.qualemex.bests.icetool.mdd", "mdd/#", 2);
    }
    /**
     * Holds a DownloadedDbHelper once onCreate succeeds and is null otherwise; in that case each
     * data call fails and returns 0 or null.
     */
    private VersionedDbHelper dbHelper = null;
    /**
     * mimetype, _data and uri are declared not null, so inserts without them fail. Any
     * SQLException here is logged and rethrown.
     */
    final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + "mdd" +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "mimetype TEXT not null, "
					+ "_data TEXT not null, "
					+ "uri TEXT not null, "
					+ "lastmod BIGINT, "
					+ "artist TEXT, "
					+ "title TEXT, "
					+ "pic TEXT, "
					+ "lyric TEXT, "
					+ "album TEXT"
					+ ");");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't create table in downloads database");
			throw e;
		}
	}
	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS mdd");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't drop table in downloads database");
			throw e;    		
		}
	}
	/**
	 * Returns the deleted row count, or 0 on any failure, including an unmatched URI whose
	 * UnsupportedOperationException is caught below.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();		
			final int match = URI_MATCHER.match(uri);
			switch(match) {
				case 1:
				case 2:{
					// For mdd/3 with selection artist = ? the clause is ( artist = ? ) AND  ( _id
					// = 3 ). With no selection on the whole table it is empty and matches every
					// row.
					String segment = "";
					if (selection != null) {
						if(match == 1)
							segment = "( " + selection + " )";
						else 
							segment = "( " + selection + " ) AND ";
					}
					if (match == 2) {
						long rowId = Long.parseLong(uri.getPathSegments().get(1));
						segment = segment + " ( _id = " + rowId + " ) ";
					}
					count = db.delete("mdd", segment, selectionArgs);
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				}
				default: {
					Log.d("MuzicWizard",
							"deleting unknown/invalid URI: " + uri);
					throw new UnsupportedOperationException("Cannot delete URI: "
							+ uri);    				
				}
			}
		 } catch (Exception e) {
			 e.printStackTrace();
			 count = 0;
		 }
        return count;
	}

	/**
	 * An unknown URI throws to the caller here, since no try block surrounds the switch.
	 */
	@Override
	public String getType(Uri uri){
		String type = "";
		switch (URI_MATCHER.match(uri)) {
			case 1: {
				type = "vnd.android.cursor.dir/vnd.net.qualemex.bests.icetool.mdd";
				break;
			}
			case 2: {
				type = "vnd.android.cursor.item/vnd.net.qualemex.bests.icetool.mdd";
				break;
			}
			default: {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		return type;
	}
	/**
	 * Accepts only the whole-table URI and returns the new row under MediaUris.CONTENT_URI. It
	 * returns null if db.insert yields -1, as when a not-null column is missing, or if anything
	 * throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values){
		Uri uriResult = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (URI_MATCHER.match(uri) != 1) {
				Log.d("MuzicWizard",
						"calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}
			long rowId = db.insert("mdd", null, values);
			if (rowId != -1) {
				uriResult = Uri.parse(MediaUris.CONTENT_URI + "/" + rowId);
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				Log.d("MuzicWizard",
						"couldn't insert into CommentListCache database");
			}
		}catch(Exception e) {
			e.printStackTrace();
			uriResult = null;
		}
		return uriResult;
	}
	/**
	 * Any exception while building the helper is swallowed and reported only as false.
	 */
	@Override
	public boolean onCreate(){
		boolean create = false;
		try {
			dbHelper = new DownloadedDbHelper(this);
			create = true;
		} catch (Exception e) {}
		return create;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort){
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();          
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (URI_MATCHER.match(uri)) {
				case 1: {
					qb.setTables("mdd");
					break;
				}             
				case 2: {
					   qb.setTables("mdd");
		               qb.appendWhere("_id=");
		                // The id segment becomes the base where clause, and the builder ANDs any
		                // caller selection onto it.
		                qb.appendWhere(uri.getPathSegments().get(1));
					break;
				}
				default: {
					Log.v("MuzicWizard", "querying unknown URI: " + uri);
					throw new IllegalArgumentException("Unknown URI: " + uri);
				}
			}
			c = qb.query(db, projection, selection, selectionArgs, null, null, sort);
			if (c != null) {
				c = new CursorWrapper(c);
			}
			if (c != null) {
				// Setting the notification URI lets the cursor learn of notifyChange calls on this
				// URI.
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
			else {
				Log.v("MuzicWizard", "query failed in Downloaded database");
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}
		return c;    	
		
	}
	/**
	 * Uses the same clause rules as delete. Empty values skip the update but still notify
	 * observers, and any failure, including null values, returns 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs){
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			final int match = URI_MATCHER.match(uri);
			switch(match) {    			
				case 1:
				case 2: {
					String segment = "";
					if (where != null) {
						if(match == 1)
							segment = "( " + where + " )";
						else 
							segment = "( " + where + " ) AND ";
						}
					if(match == 2) {
						long rowId = Long.parseLong(uri.getPathSegments().get(1));
						segment = segment + " ( _id = " + rowId + " ) ";
					}
					if (values.size() > 0) {
						count = db.update("mdd", values, segment, whereArgs);
					}
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				}    			
				default: {
                Log.d("MuzicWizard",
                        "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: "
                        + uri);    				
				}    		
			 }
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
        return count;
	}
}
