/* Stand-in of the music web site: to be written (issue "Online search"). */
package host;

public final class MusicSite {
	/** Starts the site on 127.0.0.1 once per JVM and points http.proxyHost/http.proxyPort at it. */
	public static void start() {
	}
}
