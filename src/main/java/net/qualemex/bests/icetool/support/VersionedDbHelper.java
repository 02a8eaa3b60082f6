package net.qualemex.bests.icetool.support;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Works like SQLiteOpenHelper but opens the database at any file path, creating the parent
 * directory when needed.
 */
public abstract class VersionedDbHelper {
	// log tag
	private static final String TAG = VersionedDbHelper.class.getSimpleName();
	
	// database identifier
	private final String path;
	
	// database cursor factory
	private final SQLiteDatabase.CursorFactory factory;
	
	// database object
	private SQLiteDatabase database = null;
	
	// database version
	private final int version;
	
	// is intializing misc
	private boolean isInitializing = false;

	/**
	 * Create a helper object to create, open, and/or manage a database. The
	 * database is not actually created or opened until one of {@link #getWritableDatabase} or
	 * {@link #getReadableDatabase} is called.
	 * 
	 * <p>
	 * Accepts input param: the path of the database file, a cursor factory
	 * and version
	 * 
	 * @param dbPath
	 *            database path (includes the name)
	 * @param factory
	 *            cursor factory
	 * @param version
	 *            version
	 */
	public VersionedDbHelper(String dbPath, SQLiteDatabase.CursorFactory factory, int version) {
		// Version 0 is what a new database reports, so it cannot serve as a schema version.
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		this.path = dbPath;
		this.factory = factory;
		this.version = version;
		
		// A null path means an in-memory database, with no directory to create.
		if (dbPath == null) {
			return;
		}
		// create database directory
		File dbFile = new File(this.path);
		File dbDir = dbFile.getParentFile();
		// If a plain file occupies the directory's path, it is deleted and the directory is
		// created in its place.
		if (dbDir.exists()) {
			if (!dbDir.isDirectory() && dbDir.delete()) {
				dbDir.mkdirs();
			}
		} else {
			dbDir.mkdirs();
		}
	}
	
	/**
	 * @return {@link SQLiteDatabase}
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database; // The database is already open for business
		}
		
		// Stops onCreate, onUpgrade or onOpen from reopening the database while it is being set
		// up.
		if (isInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}
		
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			isInitializing = true;
			if (path == null) {
				// A null path gives a temporary in-memory database.
				db = SQLiteDatabase.create(null);
			} else {
				db = SQLiteDatabase.openOrCreateDatabase(path, factory);
			}
			int version = db.getVersion();
			if (version != this.version) {
				// Create or upgrade and the version bump commit together; if either throws, the
				// stored version is unchanged and the next open tries again.
				db.beginTransaction();
				try {
					// A freshly created file reports version 0.
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, this.version);
					}
					db.setVersion(this.version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;
			return db;
		} finally {
			isInitializing = false;
			if (success) {
				// A previously cached handle, such as a read-only one, is replaced and closed;
				// errors on close are ignored.
				if (database != null) {
					try {
						database.close();
					} catch (Exception e) {
					}
				}
				database = db;
			} else {
				// On failure the new handle is closed and the cached one is left as it was.
				if (db != null) {
					db.close();
				}
			}
		}
		
	}
	
	/**
	 * Open a database for reading; falls back to read-only mode when it
	 * can't be opened for writing.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open handle, read-only included, satisfies a read request.
		if (database != null && database.isOpen()) {
			return database;
		}
		if (isInitializing) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}
		
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			if (path == null) {
				// An in-memory database cannot be reopened read-only.
				throw e; // Can't open a temp database read-only!
			}
			Log.e(TAG, "Couldn't open " + path + " for writing (will try read-only):", e);
		}
		
		SQLiteDatabase db = null;
		try {
			isInitializing = true;
			db = SQLiteDatabase.openDatabase(path, factory, SQLiteDatabase.OPEN_READONLY);
			// A read-only file cannot be created or upgraded, so its version must already match
			// exactly.
			if (db.getVersion() != version) {
				throw new SQLiteException("Can't upgrade read-only database from version "
				+ db.getVersion() + " to " + version + ": " + path);
			}
			onOpen(db);
			Log.w(TAG, "Opened " + path + " in read-only mode");
			database = db;
			return database;
		} finally {
			isInitializing = false;
			// The handle is closed only when it was not stored, which means an exception was
			// thrown.
			if (db != null && db != database) {
				db.close();
			}
		}
	}
	
	public void onOpen(SQLiteDatabase db) {
	}
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
