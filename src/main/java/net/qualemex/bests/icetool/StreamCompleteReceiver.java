/*
 * Reacts to the playback service's broadcasts for StreamStarterActivity. The playbackcomplete
 * action shows a failed-to-start toast and closes the activity. Any other action starts playback,
 * opens PlayerActivity with the url, song, artist, album and lyricurl extras, and then closes the
 * activity.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.qualemex.bests.icetool.service.PlaybackController;

class StreamCompleteReceiver extends BroadcastReceiver {
  final StreamStarterActivity activity;

  StreamCompleteReceiver(StreamStarterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("net.qualemex.bests.icetoolplaybackcomplete")) {
      String message = activity.getString(R.string.fail_to_start_stream);
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
      activity.finish();
      return;
    }
    PlaybackController.service.play();
    Bundle extras = activity.getIntent().getExtras();
    PlayerActivity.startPlayer(activity, extras.getString("url"), extras.getString("song"), extras.getString("artist"), extras.getString("album"), extras.getString("lyricurl"));
    activity.finish();
  }
}
