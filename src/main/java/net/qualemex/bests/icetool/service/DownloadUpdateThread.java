/*
 * Runs passes in a loop for as long as the service's pending flag keeps getting set, and each pass
 * first clears the flag under the service's monitor, so a request made during a pass makes the
 * loop run once more. A pass reads the network state and every queue row in _id order, then merges
 * the rows into service.downloads with a single index that removes, updates or inserts entries.
 * Each entry's remaining time decides the outcome: zero keeps the service alive, and the smallest
 * positive value becomes the wake-up delay. The notifier is refreshed after each pass, and the
 * exit branch acts on the last pass's results.
 */
package net.qualemex.bests.icetool.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;

import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.support.NetworkUtil;

/**
 * Brings the service's list of downloads in line with the mdq table, starting the downloads that
 * can go, as long as updates are requested. Both are sorted by _id and walked together. When it
 * ends, it stops the service if no download or media scan needs it, and sets a DOWNLOAD_WAKEUP alarm for the
 * download that waits the least.
 */
class DownloadUpdateThread extends Thread {
    private final DownloadService service;

    DownloadUpdateThread(DownloadService service) {
        super("DownloadUpdateThread");
        this.service = service;
    }

    @Override
    public void run() {
        // Background priority keeps these provider queries and merges from competing with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // If no pass runs before the flag is found clear, these defaults stop the service and set
        // no alarm.
        boolean keepService = false;
        long wakeUp = Long.MAX_VALUE;
        for (;;) {
            synchronized (service) {
                if (!service.pending) {
                    service.updateThread = null;
                    if (!keepService) {
                        // The service stops only when the last pass found no entry ready now and
                        // no media scan still running.
                        service.stopSelf();
                    }
                    if (wakeUp != Long.MAX_VALUE) {
                        scheduleWakeUp(wakeUp);
                    }
                    return;
                }
                // The flag is cleared before the pass, not after it, so a request that arrives
                // while the rows are read is not lost.
                service.pending = false;
            }
            boolean online = NetworkUtil.isNetworkAvailable(service);
            // Wi-Fi counts only when online, and mobile simply equals online.
            boolean wifiOkay = online && NetworkUtil.isWifiConnected(service);
            boolean mobileOkay = online;
            long now = System.currentTimeMillis();

            Cursor cursor = service.getContentResolver().query(ControlContract.CONTENT_URI, null,
                    null, null, "_id");
            // A failed query skips the merge and goes back to the pending check, so keepService
            // and wakeUp keep the previous pass's values.
            if (cursor == null) {
                continue;
            }
            keepService = false;
            wakeUp = Long.MAX_VALUE;
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int pos = 0;
            cursor.moveToFirst();
            // Example: list ids 3,5 and rows 5,7. Entry 3 is removed because 3<5, entry 5 is
            // updated, then row 7 is inserted at the end.
            while (!cursor.isAfterLast() || pos < service.downloads.size()) {
                // Once the cursor is past its end, every remaining list entry has no row left.
                if (cursor.isAfterLast() || (pos < service.downloads.size()
                        && ((DownloadInfo) service.downloads.get(pos)).id < cursor.getInt(idColumn))) {
                    // the row is gone from the table
                    service.removeDownload(pos);
                    // pos is not advanced here because the removal shifts the next entry into pos.
                    continue;
                }
                if (pos < service.downloads.size()
                        && ((DownloadInfo) service.downloads.get(pos)).id == cursor.getInt(idColumn)) {
                    service.updateDownload(cursor, pos, wifiOkay, mobileOkay, now, online);
                } else {
                    // The row's id is lower than the entry at pos, or the list has run out, so
                    // inserting at pos keeps the list sorted by _id.
                    service.insertDownload(cursor, pos, wifiOkay, mobileOkay, now, online);
                }
                DownloadInfo info = (DownloadInfo) service.downloads.get(pos);
                long next = service.getRemainingMillis(pos, now);
                // An entry that is ready but cannot use the current network would otherwise hold
                // the service forever, so it waits RETRY_DELAY and is picked up again by the
                // alarm.
                if (next == 0 && !info.hasActiveThread && info.canStart()
                        && !(online && info.canUseNetwork(wifiOkay, mobileOkay))) {
                    // waits for the network: look again later
                    next = DownloadInfo.RETRY_DELAY;
                }
                // Negative remaining times neither keep the service nor shorten the alarm.
                if (next == 0) {
                    keepService = true;
                } else if (next > 0 && next < wakeUp) {
                    wakeUp = next;
                }
                pos++;
                cursor.moveToNext();
            }
            cursor.close();
            // A running scan keeps the service alive so that onScanCompleted can still mark the
            // row as scanned.
            if (service.scanner.isScanning()) {
                keepService = true;
            }
            service.notifier.updateNotification();
        }
    }

    private void scheduleWakeUp(long delay) {
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP", null, service,
                DownloadReceiver.class);
        // RTC_WAKEUP takes an absolute wall-clock time, so the relative delay is added to now, and
        // the one-shot intent is used up when it fires.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_ONE_SHOT));
    }
}
