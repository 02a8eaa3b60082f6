/*
 * Handles the idle timeout. It stops the service only when nothing is playing, playback is not
 * paused by a call, no client is bound and no playback-complete message is pending.
 */
package net.qualemex.bests.icetool.service;

import android.os.Handler;
import android.os.Message;

class IdleStopHandler extends Handler {
    final PlaybackService service;

    IdleStopHandler(PlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {

        if (!service.isPlaying() && !service.pausedByCall && !service.bound && !service.playbackHandler.hasMessages(FadeHandler.MSG_PLAYBACK_COMPLETE)) {
            service.stopSelf(service.lastStartId);
        }
    }
}
