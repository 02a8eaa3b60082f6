/*
 * Acts on the option picked for a song in the native-music list, reading the intent saved in
 * activity.launchIntent. Option 0 plays it through a NativeMusicView that is created on first use.
 * Option 1 opens a share chooser with the file attached. Option 2 removes the favorite with the
 * intent's _id and broadcasts nativefavoriteupdate.
 */
package net.qualemex.bests.icetool;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.qualemex.bests.icetool.support.FavoriteStore;

class HomeOptionsClickListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeOptionsClickListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case 0:
        // The helper is created lazily and kept on the activity, so later plays reuse it.
        if (activity.songInfoHelper == null)
          activity.songInfoHelper = new NativeMusicView(activity);
        activity.songInfoHelper.playFromIntent(activity.launchIntent);
        return;
      case 1:
    	  // 分享音乐 
    	  
    	  String filePath =  activity.launchIntent.getStringExtra("filepath");
    	  Intent share = new Intent(Intent.ACTION_SEND);
          share.putExtra(Intent.EXTRA_TITLE, "Share music from " + activity.getString(R.string.app_name) + " ");
          share.putExtra(Intent.EXTRA_TEXT, "The app of " + activity.getString(R.string.app_name) +
                  " is powerful ringtone make tool :) I highly recommend it to you, sincerely hope you will love it. http://market.android.com/details?id="
                  + activity.getApplication().getPackageName());
          share.setType("audio/*");
          share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

          try {
              activity.startActivity(Intent.createChooser(share, "Share via"));
          } catch (ActivityNotFoundException e) {
              Toast.makeText(activity, "Unable to share", Toast.LENGTH_SHORT).show();
          }
    	   
    	  return;
          
      // A missing _id extra gives -1, which is passed to deleteById as is.
      case 2: int id = activity.launchIntent.getIntExtra("_id", -1);
        FavoriteStore storeFav = new FavoriteStore(activity);
        storeFav.deleteById(id);
        activity.sendBroadcast(new Intent("nativefavoriteupdate"));
    }
  }
}
