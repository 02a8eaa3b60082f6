/*
 * Acts on the option picked for the search result in activity.songInfo. Option 0 runs a
 * LinkSearchTask on the song URL and keeps it in activity.downloader. Option 1 saves a download
 * for the link found from that URL. Option 2 sends the song, artist and URL as text.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;
import android.provider.Browser;

class HomeSongActionListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeSongActionListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  private void shareText(String url) {
    String text = activity.songInfo.song + " - " + activity.songInfo.artist
        + "\n\n" + activity.songInfo.songUrl + "\n\n" + "Sent from Android with "
        + activity.getString(R.string.app_name);
    Browser.sendString(activity, text);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // findLinkUrl runs before the switch, so the link is computed for every button.
    String link = net.qualemex.bests.icetool.search.LinkSearchTask.findLinkUrl(activity.songInfo.songUrl);
    switch (which) {
      case 0:
        String url = activity.songInfo.songUrl;
        activity.downloader = new net.qualemex.bests.icetool.search.LinkSearchTask(activity);
        activity.downloader.execute(url);
        return;
      case 1:
        activity.saveDownload(link);
        return;
      case 2:
        shareText(link);
    }
  }
}
