package net.qualemex.bests.icetool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

import net.qualemex.bests.icetool.R;
import net.qualemex.bests.icetool.data.ControlContract;

/**
 * Shows one notification per download in the queue, with the download's _id as notification id:
 * its progress while it runs or waits, its error when it failed. Tapping it opens the download list
 * (DOWNLOAD_LIST), or the song once it is downloaded (DOWNLOAD_OPEN). Paused downloads show none
 * (the service cancels theirs).
 */
class DownloadNotifier {
    private final DownloadService service;
    NotificationManager notificationManager;
    /** The text last shown for each _id, so that a notification is posted again only when it changes. */
    private final HashMap shown = new HashMap();

    DownloadNotifier(DownloadService service) {
        this.service = service;
    }

    void init() {
        notificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void updateNotification() {
        Cursor c = service.getContentResolver().query(ControlContract.CONTENT_URI,
                new String[] { "_id", "title", "status", "control", "current_bytes", "total_bytes" },
                null, null, "_id");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                int status = c.getInt(2);
                if (c.getInt(3) != 0) {
                    shown.remove(Integer.valueOf(id));
                    continue;
                }
                String text;
                Notification n = new Notification();
                if (ControlContract.isStatusCompleted(status)) {
                    n.icon = android.R.drawable.stat_sys_download_done;
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    text = ControlContract.isStatusSuccess(status) ? service
                            .getString(R.string.notification_download_complete) : ControlContract
                            .getStatusText(service.getResources(), status);
                } else {
                    n.icon = android.R.drawable.stat_sys_download;
                    n.flags |= Notification.FLAG_ONGOING_EVENT;
                    long total = c.getLong(5);
                    text = total > 0 ? (100 * c.getLong(4) / total) + "%" : "";
                }
                if (text.equals(shown.put(Integer.valueOf(id), text))) {
                    continue;
                }
                Uri uri = ContentUris.withAppendedId(ControlContract.CONTENT_URI, id);
                Intent intent = new Intent(ControlContract.isStatusSuccess(status)
                        ? "muzilla.intent.action.DOWNLOAD_OPEN"
                        : "muzilla.intent.action.DOWNLOAD_LIST", uri, service, DownloadReceiver.class);
                n.setLatestEventInfo(service, c.getString(1), text,
                        PendingIntent.getBroadcast(service, 0, intent, 0));
                notificationManager.notify(id, n);
            }
        } finally {
            c.close();
        }
    }
}
