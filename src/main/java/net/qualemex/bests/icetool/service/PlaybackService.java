/*
 * Keeps one track's player alive in the background and shares its state flags with the handler and
 * listener classes. setTrack loads a path and its tags, and play starts the player and posts
 * ongoing notification 100. pause and stop clear the playing flag and arm a 60 second idle timer,
 * which IdleStopHandler acts on. Binding cancels that timer, while unbinding stops the service at
 * once if nothing is playing and no call paused it. CallStateListener pauses playback for calls,
 * and FadeHandler fades it back in afterwards.
 */
package net.qualemex.bests.icetool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import net.qualemex.bests.icetool.R;
import net.qualemex.bests.icetool.StreamStarterActivity0;

public class PlaybackService extends Service {

    MusicPlayer player; //the player 
    PowerManager.WakeLock wakeLock; //mobile resources save

    int playlistPosition = 0; //reserved for playlists
    /**
     * Start id of the latest onStart, passed to stopSelf, which stops the service only when this
     * is the most recent start id; -1 until onStart runs.
     */
    int lastStartId = -1; // for returning to onStart

    /**
     * Set by onBind and onRebind and cleared by onUnbind; the idle stop does nothing while it is
     * true.
     */
    boolean bound = false; 

    //user action information
    boolean pausedByCall = false; // call interrupt the player
    /**
     * The state that isPlaying reports. play sets it, and pause, stopPlayback(true) and playback
     * completion clear it, apart from the player's own state.
     */
    boolean playing = false; //playing mode
    boolean trackLoaded = true; // a track has been loaded

    //binder to bind static object of this service
    private final IBinder binder = new PlaybackBinder(this);

    //pauses playback on phone calls
    private PhoneStateListener phoneListener = new CallStateListener(this);
    /**
     * Null until registerMediaReceiver runs, which keeps it to a single registration; onDestroy
     * unregisters and clears it.
     */
    private BroadcastReceiver mediaReceiver = null;

    //for fade in/out with asynchronous messages
    Handler playbackHandler = new FadeHandler(this);

    //stops the service after an idle period
    private Handler idleHandler = new IdleStopHandler(this);

    //current track variables 
    private String trackTitle = "";
    /**
     * The tags start empty, so the length checks in play work before any setTrack.
     */
    private String albumName = "";
    private String artistName = "";
    private String trackUri = "";
    private String lyricText = "";

    final void sendBroadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }

    //start to uprise the volume of the player
    final void scheduleFadeIn() {
        // The first MSG_FADEIN finds playback stopped, so it sets the volume to 0 and starts the
        // player.
        playbackHandler.sendEmptyMessageDelayed(FadeHandler.MSG_FADEIN, 10);
    }

    /* idle stopper */
    private void scheduleStopTimeout() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancel(100);

        // Dropping earlier timer messages leaves one pending stop, due 60 s after the latest call.
        idleHandler.removeCallbacksAndMessages(null);
        Message msg = idleHandler.obtainMessage();
        idleHandler.sendMessageDelayed(msg, 60000L);

    }

    /**
     * seek in current track
     * @param time - position in milliseconds
     * @return the found position
     */
    public long seekTo(long time) {

        if (player.isInitialized()) {

            // Clamps into 0..duration: for example, 250000 on a 200000 ms track becomes 200000,
            // and -5 becomes 0.
            if (time < 0) {
                time = 0;
            }
            if (time > player.getDuration()) {
                time = player.getDuration();

            }

            return player.seek(time); // seek in the player support

        }
        return -1;

    }

    /* register for media eject and mount events */
    public void registerMediaReceiver() {
        if (mediaReceiver == null) {
            mediaReceiver = new MediaStateReceiver(this);

            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Eject and mount intents carry file: URIs, so the filter needs this scheme to match
            // them.
            filter.addDataScheme("file");
            registerReceiver(mediaReceiver, filter);
        }
    }

    public void notifyMetaChanged(String action) {
        // Stops the current track and arms the idle timer before telling listeners that the
        // metadata changed.
        stopPlayback(true);
        sendBroadcastAction("net.qualemex.bests.icetoolmetachanged");

    }

    /**
     * 
     * @param path - string on uri of track to play
     * @param title
     * @param artist
     * @param album
     * @param lyric - lyrics string
     */
    public void setTrack(String path, String title, String artist, String album, String lyric) {
        synchronized (this) {

            // A null path is ignored, leaving the previous track and tags in place.
            if (path != null) {

                playlistPosition = 0;

                trackUri = path;
                trackTitle = title;

                artistName = artist;
                albumName = album;
                lyricText = lyric;

                // A failing setDataSource is swallowed and trackLoaded is still set, so the
                // player's initialized state alone decides whether play does anything.
                try {
                    player.setDataSource(path);
                } catch (Exception e) {
                    ;
                }
                trackLoaded = true;
            }
        }
    }

    /**
     * Stops the player if it is initialized; when stopSelf is true, schedules
     * the idle stop and clears the playing flag.
     * @param stopSelf : 
     */
    public void stopPlayback(boolean stopSelf) {

        if (player.isInitialized()) {

            player.stop();
        }

        // With false, only the player stops; the playing flag and the idle timer are left
        // untouched.
        if (stopSelf) {

            scheduleStopTimeout();
        }

        if (stopSelf) {
            playing = false;
        }

    }

    /**
     * starts the player and shows the notification about playing
     */
    public void play() {
        // Nothing happens if the player is not initialized.
        if (player.isInitialized()) {
            player.start();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.statusbar);
            contentView.setImageViewResource(R.id.icon, R.drawable.stat_notify_musicplayer);

            String artist = getArtistName();
            contentView.setTextViewText(R.id.trackname, getTrackTitle());
            // An empty artist or album is replaced by a localized placeholder, both in the text
            // and in the intent built below.
            if (artist.length() <= 0) {
                artist = getString(R.string.UNKNOWN_ARTIST);
            }

            String album = getAlbumName();
            if (album.length() <= 0) {
                album = getString(R.string.UNKNOWN_ALBUM);
            }
            contentView.setTextViewText(R.id.artistalbum, getString(R.string.notification_artist_album, artist, album));

            Notification notification = new Notification();
            notification.contentView = contentView;
            // FLAG_ONGOING_EVENT keeps the user from clearing the notification while the track
            // plays.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.stat_notify_musicplayer;

            Intent initialIntent = StreamStarterActivity0.createIntent(this, getTrackUri(), getTrackTitle(), artist, album, getLyric(), true);
            initialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The fixed request code 100 with FLAG_UPDATE_CURRENT makes each play replace the
            // extras of the same PendingIntent instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, initialIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = pendingIntent;
            notificationManager.notify(100, notification);

            // The state-change broadcast goes out only on a change from stopped to playing, not on
            // every call.
            if (!playing) {
                playing = true;
                sendBroadcastAction("net.qualemex.bests.icetoolplaystatechanged");
            }

        }
    }

    /**
     * pauses playback if it is playing
     */
    public void pause() {
        synchronized (this) {

            // Checks the playing flag, so a second pause does nothing.
            if (isPlaying()) {

                player.pause();
                scheduleStopTimeout(); // to schedule stop signal

                playing = false;
                sendBroadcastAction("net.qualemex.bests.icetoolplaystatechanged");

            }
        }

    }

    /**
     * stops playback and schedules the idle stop
     */
    public void stop() {
        stopPlayback(true);
    }

    public boolean isPlaying() {
        return playing;

    }

    public long getDuration() {
        try {
            // Any exception from the player yields -1, the same as an uninitialized player.
            if (player.isInitialized()) {
                return player.getDuration();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public long getPosition() {
        if (player.isInitialized()) {
            return player.getPosition();
        }
        return -1;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public String getLyric() {
        return lyricText;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cancelling the idle timer keeps the service from being stopped while a client is bound.
        idleHandler.removeCallbacksAndMessages(null);
        bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerMediaReceiver();

        player = new MusicPlayer(this);
        // Messages the player sends go to FadeHandler, which handles MSG_PLAYBACK_COMPLETE.
        player.setHandler(playbackHandler);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(100);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // The lock is not reference counted, so a single release frees it however often it was
        // acquired.
        wakeLock.setReferenceCounted(false);

        Message msg = idleHandler.obtainMessage();
        // Arms the 60 s idle check at creation, before any start or bind.
        idleHandler.sendMessageDelayed(msg, 60000L);

    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(100);

        if (isPlaying()) {
            Log.e("PlaybackService", "Service being destroyed while still playing.");
        }

        player.release();
        player = null;

        // Pending messages are dropped so that neither handler touches the released player.
        idleHandler.removeCallbacksAndMessages(null);
        playbackHandler.removeCallbacksAndMessages(null);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        wakeLock.release();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        idleHandler.removeCallbacksAndMessages(null);
        bound = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        lastStartId = startId;
        // Each start resets the 60 s idle timer.
        idleHandler.removeCallbacksAndMessages(null);
        Message msg = idleHandler.obtainMessage();
        idleHandler.sendMessageDelayed(msg, 60000L);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Applies the idle stop's playing and call checks, but stops at once when the client
        // unbinds.
        if (!this.isPlaying() && !pausedByCall) {
            stopSelf(lastStartId);
        }
        // Returning true makes the system call onRebind for later binds.
        return true;
    }

}
