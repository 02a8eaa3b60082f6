/*
 * Gives the database directory on external storage, ending in a slash so FavoriteStore can append
 * a file name.
 */
package net.qualemex.bests.icetool.support;

import android.os.Environment;

public class StorageConfig {
	public static boolean logEnabled = true;
	public static boolean cacheEnabled = true;
	
	public static String getDbDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/music_wizard/db/";
	}
}
