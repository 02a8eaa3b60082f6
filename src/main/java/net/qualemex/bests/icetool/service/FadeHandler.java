/*
 * Handles the playback service's delayed messages. It ends or repeats a finished track and
 * releases the wake lock. It fades the volume in from 0 to 1 by resending MSG_FADEIN to itself
 * every 10 ms.
 */
package net.qualemex.bests.icetool.service;

import android.os.Handler;
import android.os.Message;

class FadeHandler extends Handler {
    static final int MSG_PLAYBACK_COMPLETE = 1;
    static final int MSG_RELEASE_WAKELOCK = 2;
    static final int MSG_FADEIN = 4;

    final PlaybackService service;
    /**
     * Current fade level, kept between MSG_FADEIN messages.
     */
    float volume = 1.0f;

    FadeHandler(PlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAYBACK_COMPLETE:
                // With playlistPosition 1, the track restarts from the beginning instead of
                // ending.
                if (service.playlistPosition == 1) {
                    service.seekTo(0);
                    service.play();
                } else if (service.trackLoaded) {
                    service.sendBroadcastAction("net.qualemex.bests.icetoolplaybackcomplete");
                    service.playing = false;
                }
                break;

            case MSG_RELEASE_WAKELOCK:
                service.wakeLock.release();
                break;

            case MSG_FADEIN:
                // The first fade message starts playback muted; later messages find it playing and
                // raise the volume.
                if (!service.isPlaying()) {
                    volume = 0f;
                    service.player.setVolume(volume);
                    service.play();
                    service.playbackHandler.sendEmptyMessageDelayed(MSG_FADEIN, 10);
                } else {

                    // Each step adds 0.01, so climbing from 0 to 1.0 takes about 100 steps,
                    // roughly one second at 10 ms each. The last step is clamped to exactly 1.0.
                    volume += 0.01f;
                    if (volume < 1.0f) {
                        service.playbackHandler.sendEmptyMessageDelayed(MSG_FADEIN, 10);
                    } else {
                        volume = 1.0f;
                    }

                    service.player.setVolume(volume);
                }
                break;
        }
    }
}
