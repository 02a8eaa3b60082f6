/*
 * Content provider over the SQLite table mdq, serving the whole table or one row by id under the
 * net.qualemex.bests.icetool.mdq authority. Write methods build one where clause from the caller's
 * selection plus the row id, run it through the helper made in onCreate, and notify observers of
 * the URI. insert always starts DownloadService, and update starts it when the values carry a
 * control entry. Failures in delete, insert, query and update are caught and returned as 0 or
 * null.
 */
package net.qualemex.bests.icetool.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import net.qualemex.bests.icetool.service.DownloadService;

public class DownloadQueueProvider extends ContentProvider {   
	/**
	 * Match code 1 is the whole table, and 2 is a single row whose numeric id is the second path
	 * segment.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("net.qualemex.bests.icetool.mdq", "mdq", 1);
        URI_MATCHER.addURI("net.qualemex.bests.icetool.mdq", "mdq/#", 2);
    }
	/**
	 * Assigned in onCreate and stays null if that fails; each data call then throws inside its try
	 * block and returns 0 or null.
	 */
	private SQLiteOpenHelper dbHelper = null; 
	/**
	 * Creates mdq with an autoincrement _id and the download columns; any SQLException is logged
	 * and rethrown so the caller sees it.
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + "mdq" +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uri TEXT, "
					+ "method INTEGER, "
					+ "hint TEXT, "
					+ "_data TEXT, "
					+ "mimetype TEXT, "
					+ "visibility INTEGER, "
					+ "control INTEGER, "
					+ "status INTEGER, "
					+ "numfailed INTEGER, "
					+ "lastmod BIGINT, "
					+ "total_bytes INTEGER, "
					+ "current_bytes INTEGER, "
					+ "etag TEXT, "
					+ "title TEXT, "
					+ "album TEXT, "
					+ "artist TEXT, "
					+ "lyric TEXT, "
					+ "scaned BOOLEAN"
					+ ");");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't create table in downloads database");
			throw e;
		}
	}
	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS mdq");
		} catch (SQLException e) {
			Log.e("MuzicWizard",
					"couldn't drop table in downloads database");
			throw e;    		
		}
	}
	/**
	 * Returns the deleted row count, or 0 on any failure. This includes an unmatched URI, because
	 * the UnsupportedOperationException thrown for it is caught below.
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
					// For mdq/5 with selection status = ? the clause becomes ( status = ? ) AND  (
					// _id = 5 ). With no selection on the whole table it stays empty, which
					// SQLiteDatabase treats as matching every row.
					String segment = "";
					if (selection != null) {
						if(match == 1)
							segment = "( " + selection + " )";
						else 
							segment = "( " + selection + " ) AND ";
					}
					if (match == 2) {
						// The # pattern admits only digits; a number too large for long throws
						// here and is caught below.
						long rowId = Long.parseLong(uri.getPathSegments().get(1));
						segment = segment + " ( _id = " + rowId + " ) ";
					}
					count = db.delete("mdq", segment, selectionArgs);
					// Observers are notified even when no row was deleted.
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
	 * Maps the match code to the directory or item MIME type; an unknown URI throws straight to
	 * the caller, as nothing here catches it.
	 */
	@Override
	public String getType(Uri uri){
		String type = "";
		switch (URI_MATCHER.match(uri)) {
			case 1: {
				type = "vnd.android.cursor.dir/vnd.net.qualemex.bests.icetool.mdq";
				break;
			}
			case 2: {
				type = "vnd.android.cursor.item/vnd.net.qualemex.bests.icetool.mdq";
				break;
			}
			default: {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		return type;
	}
	/**
	 * Accepts only the whole-table URI and returns the new row's URI under
	 * ControlContract.CONTENT_URI. It returns null when db.insert yields -1 or when anything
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
			Context context = getContext();
			Intent intent = new Intent(context, DownloadService.class);
			// The service is started before the insert and again after a successful one.
			context.startService(intent);
			long rowId = db.insert("mdq", null, values);
			if (rowId != -1) {
				intent = new Intent(context, DownloadService.class);
				context.startService(intent);
				uriResult = Uri.parse(ControlContract.CONTENT_URI + "/" + rowId);
				context.getContentResolver().notifyChange(uri, null);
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
	 * Returns false if the helper cannot be built, which leaves dbHelper null.
	 */
	@Override
	public boolean onCreate(){
		boolean create = false;
		try {
			dbHelper = new DownloadQueueDbHelper(this);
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
					qb.setTables("mdq");
					break;
				}             
				case 2: {
					   qb.setTables("mdq");
		               // The raw id segment becomes the base where clause, and the builder ANDs
		               // any caller selection onto it.
		               qb.appendWhere("_id=");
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
				// The cursor is wrapped before its notification URI is set, so the cursor returned
				// to the caller is the one told of later notifyChange calls on this URI.
				c = new CursorWrapper(c);
			}
			if (c != null) {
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
	 * Uses the same clause rules as delete, notifies observers, and starts DownloadService when
	 * values holds a control entry readable as an integer. Returns 0 on any failure, including
	 * null values or an unmatched URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs){
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			boolean startService = false;
			if (values.getAsInteger("control") != null)
				startService = true;
          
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
					// Empty values skip the update and leave count at 0, but observers are still
					// notified.
					if (values.size() > 0) {
						count = db.update("mdq", values, segment, whereArgs);
					}
					getContext().getContentResolver().notifyChange(uri, null);
					if (startService) {
						Context context = getContext();
						Intent intent = new Intent(context, DownloadService.class);
						context.startService(intent);
					}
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
			count = 0;
		}
        return count;
	}
}
