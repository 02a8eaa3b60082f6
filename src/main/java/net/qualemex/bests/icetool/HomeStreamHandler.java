/*
 * Starts streaming when a message arrives, passing the string form of msg.obj plus the song,
 * artist, album and lyric URL from activity.songInfo.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class HomeStreamHandler extends Handler {
  final HomeActivity0 activity;

  HomeStreamHandler(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    StreamStarterActivity0.startStream(activity, msg.obj.toString(),
    		activity.songInfo.song, activity.songInfo.artist,
    		activity.songInfo.album, activity.songInfo.lyricUrl, 9);
    super.handleMessage(msg);
  }
}
