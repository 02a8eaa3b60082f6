/*
 * Handles the resume dialog for the download row in activity.lastItemId. Button 0 sets that row's
 * control column back to 0, button 1 deletes the row's file on disk and then the row, and any
 * other button does nothing.
 */
package net.qualemex.bests.icetool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import net.qualemex.bests.icetool.data.ControlContract;

class DownloadResumeClickListener implements DialogInterface.OnClickListener {
    final DownloadActivity activity;

    DownloadResumeClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Case 1 falls out of the switch into the delete code below; case 0 and all other values
        // return inside it.
        switch (which) {
            default:
                return;
            case 0:
                ContentValues values = new ContentValues();
                values.put("control", Integer.valueOf(0));
                activity.getContentResolver().update(
                        Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId),
                        values, null, null);
                return;
            case 1:
        }
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null, null, null);
        // The activity manages this cursor, so it is not closed here, including on the early
        // return for an empty result.
        activity.startManagingCursor(cursor);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.isAfterLast())
                return;
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            if (path != null) {
                File file = new File(path);
                // Only an existing regular file is removed; the row is deleted either way.
                if ((file.exists()) && (file.isFile()))
                    file.delete();
            }
            activity.getContentResolver().delete(
                    Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null);
        }
    }
}
