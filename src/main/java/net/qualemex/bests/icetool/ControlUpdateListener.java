/*
 * Dialog click handler for the download screen. Choosing the first item (which is 0) sets the
 * control column to 1 on one content row. That row's URI is the contract's content URI followed by
 * "/" and the activity's lastItemId, read at the moment of the click. Any other choice does
 * nothing.
 */
package net.qualemex.bests.icetool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import net.qualemex.bests.icetool.data.ControlContract;

class ControlUpdateListener implements DialogInterface.OnClickListener
{
    final DownloadActivity activity;

    ControlUpdateListener(DownloadActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        case 0:
            ContentValues values = new ContentValues();
            values.put("control", Integer.valueOf(1));
            activity.getContentResolver().update(
                    Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), values, null, null);
            break;
        }
    }
}
