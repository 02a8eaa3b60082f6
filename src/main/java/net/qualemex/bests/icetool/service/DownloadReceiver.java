/*
 * Reacts to four download broadcasts. A wake-up starts DownloadService, and an open request plays
 * the first row of the intent's data URI through StreamStarterActivity0. A list request opens
 * DownloadActivity. A move request copies each finished row (status 200) into the media table,
 * deletes it from the download table and posts a completion notification.
 */
package net.qualemex.bests.icetool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import net.qualemex.bests.icetool.DownloadActivity;
import net.qualemex.bests.icetool.R;
import net.qualemex.bests.icetool.StreamStarterActivity0;
import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.data.MediaUris;

/**
 * Handles the download wake-up, open, list and move intents: starts the
 * download service, opens a finished download, shows the download list or
 * moves finished downloads into the media table.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is compared with plain string literals, and an action that matches none of
        // them is ignored.
        if (action.equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
            // wake up the download service
            context.startService(new Intent(context, DownloadService.class));
        } else if (action.equals("muzilla.intent.action.DOWNLOAD_OPEN") || action.equals("muzilla.intent.action.DOWNLOAD_LIST")) {
            // The intent's data URI names the download row, and all columns are requested.
            Cursor myDownloads = context.getContentResolver().query(intent.getData(),
                            null, null, null, null);
            if (myDownloads != null) {
                try {
                    // Only the first row is used, and an empty result does nothing for either
                    // action.
                    if (myDownloads.moveToFirst()) {
                        if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
                            // open the download directly, if possible
                            int filenameIndex = myDownloads
                                    .getColumnIndexOrThrow("_data");
                            int mimetypeIndex = myDownloads
                                    .getColumnIndexOrThrow("mimetype");
                            // Each getColumnIndexOrThrow throws IllegalArgumentException if the
                            // row lacks that column, so playback never starts; the finally still
                            // closes the cursor.
                            String filename = myDownloads.getString(filenameIndex);

                            String title = myDownloads.getString(
                                    myDownloads.getColumnIndexOrThrow("title"));
                            String album = myDownloads.getString(
                                    myDownloads.getColumnIndexOrThrow("album"));
                            String artist = myDownloads.getString(
                                    myDownloads.getColumnIndexOrThrow("artist"));
                            String lyric = myDownloads.getString(
                                    myDownloads.getColumnIndexOrThrow("lyric"));

                            // Only a missing activity is caught; any other exception from starting
                            // the stream leaves onReceive.
                            try {
                                StreamStarterActivity0.startStream(context, filename, title, artist, album, lyric, 0x08);
                            } catch (ActivityNotFoundException ex) {
                                // no activity available to open the file
                            }

                        } else {
                            // bring up the download list activity
                            Intent appIntent = new Intent(Intent.ACTION_VIEW);
                            // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
                            // to start an activity from here. CLEAR_TOP reuses an open
                            // DownloadActivity and drops the activities above it.
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            appIntent.setClassName(DownloadActivity.class.getPackage().getName(), DownloadActivity.class.getName());
                            context.startActivity(appIntent);
                        }
                    }
                } finally {
                    // This runs even when a column lookup throws, so the cursor is released on
                    // every path.
                    myDownloads.close();
                }
            }
        } else if (action.equals("muzilla.intent.action.DOWNLOAD_MOVE")) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Only rows whose status column is 200 are moved; other downloads stay in the list.
            Cursor c = context.getContentResolver().query(intent.getData(), null,
                    "status=200", null, null);
            if (c != null) {
                try {
                    // On an empty result, moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // A fresh ContentValues for each row, so no value carries over from the
                        // previous download.
                        ContentValues values = new ContentValues();
                        

                        // The uri is kept in its own variable because it is also the key for
                        // finding the matching media row.
                        String uri = c.getString(c.getColumnIndex("uri"));
                        values.put("uri", uri);
                        values.put("_data", c.getString(c.getColumnIndex("_data")));
                        values.put("mimetype", c.getString(c.getColumnIndex("mimetype")));
                        values.put("lastmod", c.getLong(c.getColumnIndex("lastmod")));
                        values.put("artist", c.getString(c.getColumnIndex("artist")));
                        values.put("album", c.getString(c.getColumnIndex("album")));
                        values.put("lyric", c.getString(c.getColumnIndex("lyric")));
                        String mediaTitle = c.getString(c.getColumnIndex("title"));
                        values.put("title", mediaTitle);

                        // A null result from this lookup skips the row. Otherwise the values update the
                        // media row of the same uri, or are inserted when there is none, before the
                        // download row is deleted.
                        Cursor mediaCursor = context.getContentResolver().query(MediaUris.CONTENT_URI, null, "uri=?", new String[] { uri }, null);
                        if (mediaCursor != null) {
                            // The lookup cursor is closed before the update or insert, because
                            // only whether a row exists matters.
                            boolean known = mediaCursor.moveToFirst();
                            mediaCursor.close();
                            if (known) {
                                context.getContentResolver().update(MediaUris.CONTENT_URI, values, "uri=?", new String[] { uri });
                            } else {
                                context.getContentResolver().insert(MediaUris.CONTENT_URI, values);
                            }

                            // remove the finished entry from the download list
                            context.getContentResolver().delete(ContentUris.withAppendedId(
                                    ControlContract.CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id"))), null, null);

                            // Without a notification manager, the row is still moved and deleted;
                            // only the notification is skipped.
                            if (notificationManager != null) {
                                // tell the user that it's downloaded
                                Notification n = new Notification();
                                n.icon = android.R.drawable.stat_sys_download_done;
                                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                                n.flags |= Notification.FLAG_AUTO_CANCEL;

                                String downloadComplete = context.getResources().getString(R.string.notification_download_complete);

                                // These values are read from the download row c, which the loop
                                // still reads after the delete above.
                                String filename = c.getString(c.getColumnIndexOrThrow("_data"));
                                String title = c.getString(c.getColumnIndexOrThrow("title"));
                                String album = c.getString(c.getColumnIndexOrThrow("album"));
                                String artist = c.getString(c.getColumnIndexOrThrow("artist"));
                                String lyric = c.getString(c.getColumnIndexOrThrow("lyric"));

                                // The notification shows the media title with the completion text.
                                // Tapping it starts StreamStarterActivity0 for the same file and
                                // tags, passing false where the play notification passes true.
                                n.setLatestEventInfo(
                                        context,
                                        mediaTitle,
                                        downloadComplete,
                                        PendingIntent.getActivity(context, c.getInt(c.getColumnIndex("_id")), StreamStarterActivity0.createIntent(context, filename, title, artist, album, lyric, false
                                                        ), 0));
                                // Each download gets its own notification id, 100 plus its _id, and
                                // its _id as request code, so each opens its own song.
                                // For example, _id 7 gives id 107.
                                notificationManager.notify(100 + c.getInt(c.getColumnIndex("_id")), n);
                            }
                        }
                        // Advancing here, outside the null check, steps past rows whose media
                        // lookup returned null as well as the moved ones.
                        c.moveToNext();
                    }
                } finally {
                    // Closed even when a provider call inside the loop throws.
                    c.close();
                }
            }
        }
    }
}
