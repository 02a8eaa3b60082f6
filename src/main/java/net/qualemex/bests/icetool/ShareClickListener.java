/*
 * On click, builds share text from the song and artist launch extras and the activity's songUrl,
 * adds a line naming the app, and passes it to Browser.sendString.
 */
package net.qualemex.bests.icetool;

import android.os.Bundle;
import android.provider.Browser;
import android.view.View;

class ShareClickListener implements View.OnClickListener
{
    final SongActivity0 activity;

    ShareClickListener(SongActivity0 activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        Bundle bundle = activity.getIntent().getExtras();
        // For song A and artist B the text reads "A - B", a blank line, the song URL, a blank
        // line, then the sent-with line.
        String message = bundle.getString("song") + " - " + bundle.getString("artist") + "\n\n" + activity.songUrl
                + "\n\nSent from Android with " + activity.getString(R.string.app_name);
        Browser.sendString(activity, message);
    }
}
