package net.qualemex.bests.icetool;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import net.qualemex.bests.icetool.service.PlaybackController;

/**
 * When binding completes, opens the stream described by the activity's extras.
 */
class StreamServiceConnection implements ServiceConnection {
  final StreamStarterActivity activity;

  StreamServiceConnection(StreamStarterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    // The receiver is registered before setTrack so the result broadcast is not missed. These
    // action strings must match StreamCompleteReceiver exactly, including the missing dot before
    // "playbackcomplete".
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("net.qualemex.bests.icetool.asyncopencomplete");
    localIntentFilter.addAction("net.qualemex.bests.icetoolplaybackcomplete");
    activity.registerReceiver(activity.receiver, new IntentFilter(localIntentFilter));
    // Extras "url", "song", "artist", "album" and "lyricurl" are read here, and
    // PlaybackController.service must already be set.
    Bundle localBundle = activity.getIntent().getExtras();
    PlaybackController.service.setTrack(localBundle.getString("url"), localBundle.getString("song"),
        localBundle.getString("artist"), localBundle.getString("album"), localBundle.getString("lyricurl"));
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName) {
  }
}
