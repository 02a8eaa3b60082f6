/*
 * Content provider for a history table of songs with artist, album, surl and aurl, served as the
 * whole table or one row by id under the net.qualemex.bests.icetool.history authority. Each data
 * method gets its database from the helper built in onCreate. Write methods merge the caller's
 * selection with the row id and notify observers of the URI. Failures come back as 0 or null
 * instead of exceptions.
 */
package net.qualemex.bests.icetool.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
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

public class HistoryProvider extends ContentProvider {
    /**
     * Built by direct concatenation of the database directory and history.db.
     */
    static final String DATABASE_NAME = StorageConfig.getDbDirectory() + "history.db";
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        // Code 1 addresses the whole table, and 2 one row whose id is the second path segment.
        URI_MATCHER.addURI("net.qualemex.bests.icetool.history", "history", 1);
        URI_MATCHER.addURI("net.qualemex.bests.icetool.history", "history/#", 2);
    }
    /**
     * Set in onCreate; if that fails it stays null and each data call returns 0 or null.
     */
    private VersionedDbHelper dbHelper = null;
    /**
     * Logs and rethrows any SQLException so the caller sees that the history table was not
     * created.
     */
    final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + "history" +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "song TEXT, "
					+ "artist TEXT, "
					+ "album TEXT, "
					+ "surl TEXT, "// song url
					+ "aurl TEXT"// album url
					+ ");");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't create table in downloads database");
			throw e;
		}
	}
	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS history");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't drop table in downloads database");
			throw e;    		
		}
	}
	/**
	 * Returns the number of deleted rows, or 0 on any failure; the unknown-URI exception is caught
	 * below as well.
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
					// For history/7 with selection song = ? the clause is ( song = ? ) AND  ( _id
					// = 7 ). With no selection on the whole table it stays empty, which deletes
					// every row.
					String segment = "";
					if (selection != null) {
						if(match == 1)
							segment = "( " + selection + " )";
						else 
							segment = "( " + selection + " ) AND ";
					}
					if (match == 2) {
						// The # pattern guarantees digits; a number too large for long throws and
						// yields 0.
						long rowId = Long.parseLong(uri.getPathSegments().get(1));
						segment = segment + " ( _id = " + rowId + " ) ";
					}
					count = db.delete("history", segment, selectionArgs);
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
			 count = 0;
		 }
        return count;


	}

	/**
	 * Unknown URIs throw straight to the caller, as nothing here catches the exception.
	 */
	@Override
	public String getType(Uri uri){
		String type = "";
		switch (URI_MATCHER.match(uri)) {
			case 1: {
				type = "vnd.android.cursor.dir/vnd.net.qualemex.bests.icetool.history";
				break;
			}
			case 2: {
				type = "vnd.android.cursor.item/vnd.net.qualemex.bests.icetool.history";
				break;
			}
			default: {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		return type;
	}
	/**
	 * Accepts only the whole-table URI and returns the new row under HistoryContract.CONTENT_URI.
	 * It returns null when db.insert yields -1 or anything throws, including for an unmatched URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values){
		Uri uriResult = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (URI_MATCHER.match(uri) != 1) {
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}
			Context context = getContext();
			long rowId = db.insert("history", null, values);
			if (rowId != -1) {
				uriResult = Uri.parse(HistoryContract.CONTENT_URI + "/" + rowId);
				context.getContentResolver().notifyChange(uri, null);
			} else {
				Log.d("MuzicWizard","couldn't insert into CommentListCache database");
			}
		}catch(Exception e) {
			e.printStackTrace();
			uriResult = null;
		}
		return uriResult;
	}
	/**
	 * Returns false if the helper constructor throws.
	 */
	@Override
	public boolean onCreate(){
		boolean create = false;
		try {
			dbHelper = new HistoryDbHelper(this);
			create = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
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
					qb.setTables("history");
					break;
				}             
				case 2: {
					   qb.setTables("history");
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
				// Registering the URI lets the cursor notice later notifyChange calls on it.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				Log.v("MuzicWizard", "created cursor " + c);
			}
			else {
				Log.v("MuzicWizard", "query failed in downloads database");
			}
		} catch (Exception e) {
			c = null;
		}
		return c;    	
		
	}
	/**
	 * Same clause rules as delete. Rows change only when values is non-empty, observers are
	 * notified either way, and any failure returns 0.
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
						count = db.update("history", values, segment, whereArgs);
					}
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				}    			
				default: {
                Log.d("MuzicWizard", "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);    				
				}    		
			 }
		} catch (Exception e) {
			count = 0;
		}
        return count;
	}
}
