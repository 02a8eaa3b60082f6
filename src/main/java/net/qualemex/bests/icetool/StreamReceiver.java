/*
 * Acts on the result of opening a stream for the starter activity. A playback-complete action
 * counts as a failed start: a short toast appears and the activity closes. Any other action, here
 * the open-complete one it is registered for, starts playback on the shared service. It then opens
 * the song screen with the same launch extras, viewflag included, and closes the starter.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import net.qualemex.bests.icetool.service.PlaybackController;

class StreamReceiver extends BroadcastReceiver
{
    final StreamStarterActivity0 activity;

    StreamReceiver(StreamStarterActivity0 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This must be the exact action string added to the filter in SongStreamServiceConnection,
        // so the two change together.
        if (intent.getAction().equals("net.qualemex.bests.icetoolplaybackcomplete"))
        {
            String message = activity.getString(R.string.fail_to_start_stream);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        else
        {
            // Playback starts before the song screen is launched.
            PlaybackController.service.play();
            Bundle bundle = activity.getIntent().getExtras();
            // Each value forwarded here comes from the starter's own launch extras, so the song
            // screen sees the same track details given to setTrack.
            SongActivity0.startSongActivity(activity, bundle.getString("url"), bundle.getString("song"),
                    bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"),
                    bundle.getInt("viewflag"));
            activity.finish();
        }
    }
}
