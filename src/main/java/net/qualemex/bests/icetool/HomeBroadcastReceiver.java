/*
 * Turns list broadcasts into dialogs on HomeActivity0. A search-result long click opens the song
 * dialog. A native-music long click stores the intent, the selected song id and the button flag,
 * then opens dialog 1. The search-list short-click action is matched but has no effect.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class HomeBroadcastReceiver extends BroadcastReceiver {
  final HomeActivity0 activity;

  HomeBroadcastReceiver(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A search-result long click stores the serialized result and shows dialog 0 titled with the
    // song. songTitle gets the song name, or a fixed fallback when it is null.
    if ("searchlistlongdialog".equals(intent.getAction())) {
      activity.songInfo = null;
      activity.songInfo = (net.qualemex.bests.icetool.search.SearchResult)intent.getSerializableExtra("searchresult");
      if (activity.songInfo != null) {
        if (activity.songInfo.song != null)
          activity.songTitle = activity.songInfo.song;
        else
          activity.songTitle = "未知歌名";
        activity.createDialog(0).setTitle(activity.songTitle).create().show();
      } else {
        // When the intent carries no result, a toast reading "null" is shown instead of a dialog.
        Toast.makeText(activity, "null", 2000).show();
      }
    }
    if ("searchlistshortdialog".equals(intent.getAction()));
    if ("nativemusiclongclick".equals(intent.getAction())) {
      activity.launchIntent = intent;
      // This is -1 when the intent has no mSelectedItem extra; mode defaults to 0 without
      // button_flag.
      activity.currentSongId = intent.getIntExtra("mSelectedItem", -1);
      activity.mode = intent.getIntExtra("button_flag", 0);
      System.out.println("native_flag" + activity.mode);
      activity.createDialog(1).create().show();
    }
  }
}
