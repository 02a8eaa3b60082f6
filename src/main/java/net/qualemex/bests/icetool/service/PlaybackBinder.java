package net.qualemex.bests.icetool.service;

import android.os.Binder;

/**
 * The binder a bound screen gets: it hands over the service itself.
 */
class PlaybackBinder extends Binder {
    private final PlaybackService service;

    PlaybackBinder(PlaybackService service) {
        this.service = service;
    }

    PlaybackService getService() {
        return service;
    }
}
