/* Stand-in of Android's service starting and binding: to be written (issue "Listen to a song"). */
package host;

import android.app.Application;

public final class ServiceHost {
	public static void install(Application app) {
	}
}
