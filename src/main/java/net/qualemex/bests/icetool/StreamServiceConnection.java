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
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The receiver is registered before setTrack so the result broadcast is not missed. These
    // action strings must match StreamCompleteReceiver exactly, including the missing dot before
    // "playbackcomplete".
    IntentFilter filter = new IntentFilter();
    filter.addAction("net.qualemex.bests.icetool.asyncopencomplete");
    filter.addAction("net.qualemex.bests.icetoolplaybackcomplete");
    activity.registerReceiver(activity.receiver, new IntentFilter(filter));
    // Extras "url", "song", "artist", "album" and "lyricurl" are read here, and
    // PlaybackController.service must already be set.
    Bundle bundle = activity.getIntent().getExtras();
    PlaybackController.service.setTrack(bundle.getString("url"), bundle.getString("song"),
        bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }
}
