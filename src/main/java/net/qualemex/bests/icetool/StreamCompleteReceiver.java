package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.qualemex.bests.icetool.service.PlaybackController;

/**
 * The playback-complete action means the open failed, so a toast is shown and the screen closes.
 * Any other action starts playback and opens the player with the same extras.
 */
class StreamCompleteReceiver extends BroadcastReceiver {
  final StreamStarterActivity activity;

  StreamCompleteReceiver(StreamStarterActivity paramStreamStarterActivity) {
    activity = paramStreamStarterActivity;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent) {
    if (paramIntent.getAction().equals("net.qualemex.bests.icetoolplaybackcomplete")) {
      String str = activity.getString(R.string.fail_to_start_stream);
      Toast.makeText(activity, str, 0).show();
      activity.finish();
      return;
    }
    PlaybackController.service.showNotification();
    Bundle localBundle2 = activity.getIntent().getExtras();
    PlayerActivity.startPlayer(activity, localBundle2.getString("url"), localBundle2.getString("song"), localBundle2.getString("artist"), localBundle2.getString("album"), localBundle2.getString("lyricurl"));
    activity.finish();
  }
}
