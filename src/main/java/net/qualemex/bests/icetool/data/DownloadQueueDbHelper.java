package net.qualemex.bests.icetool.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens mdq.db in the app's database folder; the table is created and upgraded by the provider.
 */
class DownloadQueueDbHelper extends SQLiteOpenHelper {
	private final DownloadQueueProvider provider;

	DownloadQueueDbHelper(DownloadQueueProvider provider) {
		super(provider.getContext(), "mdq.db", null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the queue and recreates the table empty.
		provider.dropTable(db);
		provider.createTable(db);
	}
}
