/* Stand-in of the device's media store: to be written (issue "Download a song"). */
package host;

import android.app.Application;

public final class MediaStoreStub {
	public static void install(Application app) {
	}
}
