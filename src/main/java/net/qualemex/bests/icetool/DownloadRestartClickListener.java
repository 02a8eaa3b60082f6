/*
 * Handles a two-button dialog for the download row whose id is in activity.lastItemId. Button 1
 * deletes the row's file on disk and then the row. Button 0 also deletes the file, but first
 * copies the row's uri, hint, mimetype, title, artist and album into a new row with control set to
 * 0, then deletes the old row and inserts the copy. Any other button does nothing.
 */
package net.qualemex.bests.icetool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import net.qualemex.bests.icetool.data.ControlContract;

class DownloadRestartClickListener implements DialogInterface.OnClickListener {
    final DownloadActivity activity;

    DownloadRestartClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Case 0 falls out of the switch into the restart code below, while case 1 and every other
        // value return inside it.
        switch (which) {
            default:
                return;
            case 1:
                // The row is addressed by appending the id to the content URI: for example, a
                // lastItemId of 42 gives CONTENT_URI + "/42".
                Cursor rowCursor = activity.getContentResolver().query(
                        Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null, null,
                        null);
                if (rowCursor != null) {
                    rowCursor.moveToFirst();
                    // An empty cursor means there is no such row, so neither the file nor the row
                    // is touched.
                    if (!rowCursor.isAfterLast()) {
                        String path = rowCursor.getString(rowCursor
                                .getColumnIndex("_data"));
                        if (path != null) {
                            File file = new File(path);
                            // Only an existing regular file is deleted; a null path, a missing
                            // file or a directory is left alone, but the row is still deleted.
                            if ((file.exists()) && (file.isFile()))
                                file.delete();
                        }
                        activity.getContentResolver().delete(
                                Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null);
                    }
                    rowCursor.close();
                }
                return;
            case 0:
        }
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // No row: close the cursor and stop without inserting anything.
            if (cursor.isAfterLast()) {
                cursor.close();
                return;
            }
            try {
                String filepath = cursor.getString(cursor.getColumnIndex("_data"));
                if (filepath != null) {
                    File file = new File(filepath);
                    if (file.exists() && file.isFile())
                        file.delete();
                }
                // The copy keeps only these six columns plus control; _data is not copied, so the
                // new row starts without the deleted file's path.
                ContentValues values = new ContentValues();
                values.put("uri", cursor.getString(cursor.getColumnIndex("uri")));
                values.put("hint", cursor.getString(cursor.getColumnIndex("hint")));
                values.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
                values.put("control", Integer.valueOf(0));
                values.put("title", cursor.getString(cursor.getColumnIndex("title")));
                values.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
                values.put("album", cursor.getString(cursor.getColumnIndex("album")));
                // The old row is removed by its id and the copy is added through insert on the
                // base URI, not as an update of lastItemId's row.
                activity.getContentResolver().delete(
                        Uri.parse(ControlContract.CONTENT_URI + "/" + activity.lastItemId), null, null);
                activity.getContentResolver().insert(ControlContract.CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("MuzicWizard", e.toString());
            } finally {
                cursor.close();
            }
        }
    }
}
