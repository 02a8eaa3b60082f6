package net.qualemex.bests.icetool.data;

import android.database.sqlite.SQLiteDatabase;

import net.qualemex.bests.icetool.support.VersionedDbHelper;

/**
 * Opens history.db at the provider's path; the table is created and upgraded by the provider.
 */
class HistoryDbHelper extends VersionedDbHelper {
	private final HistoryProvider provider;

	HistoryDbHelper(HistoryProvider provider) {
		super(HistoryProvider.DATABASE_NAME, null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops every stored row and recreates the table empty.
		provider.dropTable(db);
		provider.createTable(db);
	}
}
