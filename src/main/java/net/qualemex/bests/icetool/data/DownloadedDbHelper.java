package net.qualemex.bests.icetool.data;

import android.database.sqlite.SQLiteDatabase;

import net.qualemex.bests.icetool.support.VersionedDbHelper;

/**
 * Opens mdd.db at the provider's path; the table is created and upgraded by the provider.
 */
class DownloadedDbHelper extends VersionedDbHelper {
	private final DownloadedProvider provider;

	DownloadedDbHelper(DownloadedProvider provider) {
		super(DownloadedProvider.DATABASE_NAME, null, 1);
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
