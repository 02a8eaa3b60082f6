package net.qualemex.bests.icetool.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The service's player, on android.media.MediaPlayer. It opens a track without blocking and tells
 * the service's handler when the track ends.
 */
class MusicPlayer {
    final PlaybackService service;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler;
    /**
     * True from the moment the track is prepared until it is stopped or fails.
     */
    private boolean initialized = false;

    MusicPlayer(PlaybackService service) {
        this.service = service;
        mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            initialized = true;
            service.sendBroadcastAction("net.qualemex.bests.icetool.asyncopencomplete");
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // The player lets go of its wake lock on return, so the service holds its own until
            // the handler has dealt with the end of the track.
            service.wakeLock.acquire(30000);
            handler.sendEmptyMessage(FadeHandler.MSG_PLAYBACK_COMPLETE);
            handler.sendEmptyMessage(FadeHandler.MSG_RELEASE_WAKELOCK);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Unhandled, so MediaPlayer reports completion next: a track that fails to open ends
            // before it starts.
            initialized = false;
            return false;
        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Opens the track and prepares it in the background; asyncopencomplete is broadcast when it
     * is ready to start.
     */
    public void setDataSource(String path) throws IOException {
        mediaPlayer.reset();
        initialized = false;
        mediaPlayer.setDataSource(path);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.reset();
        initialized = false;
    }

    public void release() {
        stop();
        mediaPlayer.release();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public long getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long seek(long whereto) {
        mediaPlayer.seekTo((int) whereto);
        return whereto;
    }

    public void setVolume(float vol) {
        mediaPlayer.setVolume(vol, vol);
    }
}
