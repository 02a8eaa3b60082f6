package net.qualemex.bests.icetool.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;

/**
 * Binds the screens to the PlaybackService and holds the bound service for them.
 */
public class PlaybackController {
    /**
     * The bound service. ServiceConnectionWrapper sets it on connect; it is cleared when the last
     * screen unbinds.
     */
    public static PlaybackService service = null;

    // one connection for each bound screen
    private static final HashMap<Context, ServiceConnectionWrapper> connections = new HashMap<Context, ServiceConnectionWrapper>();

    /**
     * Starts the service, so it outlives the screen, and binds the screen to it. The callback runs
     * once the service is connected.
     * @return false if the service could not be bound
     */
    public static boolean bindService(Context context, ServiceConnection callback) {
        context.startService(new Intent(context, PlaybackService.class));
        ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback);
        if (context.bindService(new Intent(context, PlaybackService.class), connection, 0)) {
            connections.put(context, connection);
            return true;
        }
        return false;
    }

    public static void unbindService(Context context) {
        ServiceConnectionWrapper connection = connections.remove(context);
        if (connection == null) {
            return;
        }
        context.unbindService(connection);
        // With no screen bound, nobody holds the service any more.
        if (connections.isEmpty()) {
            service = null;
        }
    }

    /**
     * @param secs - time in seconds
     * @return minutes and seconds, e.g. "2:05" for 125
     */
    public static String formatTime(Context context, long secs) {
        return String.format("%d:%02d", secs / 60, secs % 60);
    }
}
