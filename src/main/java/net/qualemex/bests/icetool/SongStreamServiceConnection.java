/*
 * Service connection used by the stream starter activity. When the playback service binds, it
 * registers the activity's receiver for the open-complete and playback-complete actions. It then
 * passes the url, song, artist, album and lyricurl launch extras to the service's setTrack. From
 * there, the receiver acts on whichever broadcast comes back.
 */
package net.qualemex.bests.icetool;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import net.qualemex.bests.icetool.service.PlaybackController;

class SongStreamServiceConnection implements ServiceConnection
{
    final StreamStarterActivity0 activity;

    SongStreamServiceConnection(StreamStarterActivity0 activity)
    {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // Receivers are registered before setTrack so a broadcast sent by the open cannot arrive
        // unheard.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.qualemex.bests.icetool.asyncopencomplete");
        filter.addAction("net.qualemex.bests.icetoolplaybackcomplete");
        activity.registerReceiver(activity.receiver, new IntentFilter(filter));

        Bundle bundle = activity.getIntent().getExtras();
        // setTrack is called through the static PlaybackController.service, not the binder
        // argument, so that field has to be set by the time this callback runs.
        PlaybackController.service.setTrack(bundle.getString("url"), bundle.getString("song"),
                bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
    }

    /**
     * Left empty; a lost connection changes no state here.
     */
    public void onServiceDisconnected(ComponentName name)
    {

    }
}
