package net.qualemex.bests.icetool.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.qualemex.bests.icetool.data.ControlContract;

/**
 * Performs the background downloads requested by applications that use the
 * Downloads URI.
 */
public class DownloadService extends Service {

    /** Observer to get notified when the content observer's data changes */
    private DownloadContentObserver contentObserver;

    /** Class to handle Notification Manager updates */
    DownloadNotifier notifier;

    /** Thread for updating content provider */
    DownloadUpdateThread updateThread;

    /**
     * Array containing information about active downloads
     */
    ArrayList downloads;

    /** Data for doing download update in a thread safe manner */
    CharArrayBuffer compareBuffer;
    /**
     * Both buffers are shared by every readStringColumn call, so that method must not run on two
     * threads at once.
     */
    CharArrayBuffer copyBuffer;

    /**
     * Whether an update of the downloads database has been requested.
     */
    boolean pending;

    /**
     * Connected in onCreate and disconnected in onDestroy.
     */
    MediaScannerClient scanner = null;


    /**
     * Returns the amount of time (as measured from the "now" parameter)
     * at which a download will be active.
     * 0 = immediately - service should stick around to handle this download.
     * -1 = never - service can go away without ever waking up.
     * positive value - service must wake up in the future, as specified in ms from "now"
     */
    final long getRemainingMillis(int idx, long now) {
        // Status 193 with failures waits until restartTime. For example, now=1000 and restartTime
        // 4000 returns 3000, and restartTime 900 returns 0.
        long timeDelta = 0;

        DownloadInfo info = (DownloadInfo) downloads.get(idx);

        // Completed downloads return -1, so they never keep the service alive or schedule a
        // wake-up.
        if (ControlContract.isStatusCompleted(info.status)) {
            timeDelta = -1;
        } else if (info.status != 193) {
            // download is ready to go
            timeDelta = 0;
        } else if (info.numFailed == 0) {
            // retry immediately - service should stick around to make this retry
            timeDelta = 0;
        } else {
            long when = info.restartTime();

            if (when <= now) {
                timeDelta = 0;
            } else {
                timeDelta = when - now;
            }
        }

        return timeDelta;
    }

    /**
     * Return a String from a string column in a database cursor. If the old
     * value is not null and matches the column contents, reuse the old value.
     * This reduces heap churn as we only have to re-allocate strings if there
     * is a change in data.
     *
     * @param old Reuse this String if the column contents match.
     * @param cursor The cursor entry from which to read the data.
     * @param column The column to read.
     * @return the string value of the column.
     */
    private String readStringColumn(String old, Cursor cursor, String column) {
        // Throws IllegalArgumentException if the column is absent.
        int index = cursor.getColumnIndexOrThrow(column);

        String newValue;
        // Without an old value nothing can be reused, so the column is read directly, which keeps
        // a null column null.
        if (old == null) {
            newValue = cursor.getString(index);
        } else {
            // The copy buffer starts at 128 chars and is reused across calls.
            if (copyBuffer == null) {
                copyBuffer = new CharArrayBuffer(128);
            }
            cursor.copyStringToBuffer(index, copyBuffer);
            int length = copyBuffer.sizeCopied;
            // A different length means the contents differ, so a fresh String is read without
            // comparing chars.
            if (length != old.length()) {
                newValue = cursor.getString(index);
            } else {
                // oldChars must hold at least length chars for old.getChars below.
                if (compareBuffer == null || compareBuffer.sizeCopied < length) {
                    compareBuffer = new CharArrayBuffer(length);
                }
                char[] oldChars = compareBuffer.data;
                char[] newChars = copyBuffer.data;
                old.getChars(0, length, oldChars, 0);
                // The comparison runs backwards. The first mismatch builds the new String from the
                // chars already copied instead of querying the cursor again.
                for (int i = length - 1; i >= 0; --i) {
                    if (oldChars[i] != newChars[i]) {
                        newValue = new String(newChars, 0, length);
                        return newValue;
                    }
                }
                // Same contents, so the old reference is returned and nothing is allocated.
                newValue = old;
            }
        }

        return newValue;
    }

    /**
     * Schedules a request for the update thread to update the downloads
     * database.
     */
    final void scheduleUpdate() {
        // Setting the flag and creating the thread happen under the service lock, so at most one
        // update thread is created here. A running thread is only flagged, not restarted.
        synchronized (this) {
            try {
                pending = true;
                if (updateThread == null) {
                    updateThread = new DownloadUpdateThread(this);
                    updateThread.start();
                }
            } catch (Exception e) {
                // A failure to create or start the thread is swallowed, and pending stays true.
                ;
            }
        }
    }

    /**
     * Removes the download from memory and Notification manager.
     *
     * @param idx Index of the download to remove.
     */
    final void removeDownload(int idx) {
        DownloadInfo info = (DownloadInfo) downloads.get(idx);
        // A running download (190) is set to 490 first. This changes the info object that its
        // worker also holds.
        if (info.status == 190) {
            info.status = 490;
        }
        notifier.notificationManager.cancel(info.id);
        // Removal by index shifts every later download down by one.
        downloads.remove(idx);
    }

    /**
     * Inserts a download into our in-memory list and starts it if necessary.
     *
     * @param cursor The cursor pointing to the download in the DB.
     * @param idx Index of the download in the array.
     * @param wifiOkay If the download can happen over wifi.
     * @param mobileOkay If the download can happen over the mobile network.
     * @param now The current time.
     * @return true if the download was marked as waiting.
     */
    final boolean insertDownload(Cursor cursor, int idx, boolean wifiOkay, boolean mobileOkay,
            long now, boolean isNetworkOnline) {
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int failedIndex = cursor.getColumnIndexOrThrow("numfailed");

        // The method column packs two values. The low 28 bits are retryAfter and the top 4 bits
        // are the redirect count, so 0x30000005 gives retryAfter 5 and 3 redirects.
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        DownloadInfo info = new DownloadInfo(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                cursor.getString(cursor.getColumnIndexOrThrow("hint")),
                cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                cursor.getInt(statusIndex),
                cursor.getInt(failedIndex),
                method & 0x0FFFFFFF,
                method >> 28,
                cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
                cursor.getString(cursor.getColumnIndexOrThrow("etag")),
                cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1);

        // The entry is listed at idx before the MIME check, so a rejected download still occupies
        // that slot.
        downloads.add(idx, info);

        // mark the download as not acceptable when no application can
        // handle its MIME type, and update the database to the same value.
        if (info.status == 0 && info.mimeType != null) {
            // Probes for any activity that can view a file of this MIME type. MATCH_DEFAULT_ONLY
            // counts only activities that accept CATEGORY_DEFAULT.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromParts("file", "", null), info.mimeType);
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            // With no handler, 406 is set in memory and in the database, and no worker starts.
            if (resolveInfo == null) {
                Log.d("MuzicWizard", "no application to handle MIME type " + info.mimeType);
                info.status = 406;
                Uri uri = ContentUris.withAppendedId(ControlContract.CONTENT_URI, info.id);
                ContentValues values = new ContentValues();
                values.put("status", 406);
                getContentResolver().update(uri, values, null, null);
                info.notifyStatus(uri, this);
                return false;
            }
        }

        // The download's network rules and the device's online state must both allow it.
        if (info.canUseNetwork(wifiOkay, mobileOkay) && isNetworkOnline) {
            // check if the download can proceed
            if (info.isReadyToStart(now)) {
                if (info.hasActiveThread) {
                    // this should never happen
                    throw new IllegalStateException("Multiple threads on same download on insert");
                }
                // The database is written only when the status actually changes to 190.
                if (info.status != 190) {
                    info.status = 190;
                    ContentValues values = new ContentValues();
                    values.put("status", info.status);
                    Uri uri = ContentUris.withAppendedId(ControlContract.CONTENT_URI,
                            info.id);
                    getContentResolver().update(uri, values, null, null);
                }
                DownloadWorker worker = new DownloadWorker(this, info);
                // The flag is set before the thread starts. The check above relies on it to refuse
                // a second worker for the same download.
                info.hasActiveThread = true;
                worker.start();
            }
        } else if (info.status == 0
                || info.status == 191
                || info.status == 190) {
            // the download can't go on over the current network, mark it as waiting
            info.status = 193;
            // Only statuses 0, 191 and 190 become waiting (193). This is the only path that
            // returns true.
            Uri uri = ContentUris.withAppendedId(ControlContract.CONTENT_URI, info.id);
            ContentValues values = new ContentValues();
            values.put("status", 193);
            getContentResolver().update(uri, values, null, null);
            return true;
        }
        return false;
    }

    /**
     * Placeholder for the initial loading of the download list; does nothing.
     */
    private void initialize() {
    }

    /**
     * Walk the directory DOWNLOAD_CACHE and delete any orphan downloads
     */
    private void deleteOrphanFiles() {
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] orphans = Environment.getDownloadCacheDirectory().listFiles();
        if (orphans == null) {
            return;
        }
        HashSet files = new HashSet();
        for (int i = 0; i < orphans.length; i++) {
            File f = orphans[i];
            String fname = f.getName();
            // The filesystem's lost+found directory is never deleted.
            if (fname.equals("lost+found")) {
                continue;
            }
            // Full paths are compared with the _data values, so _data must hold paths in the same
            // form.
            files.add(f.getPath());
        }
        Cursor c = getContentResolver().query(ControlContract.CONTENT_URI,
                new String[] { "_data" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Files still referenced by a download row are kept. If the query returns
                    // null, none are removed from the set, and every listed file is deleted.
                    files.remove(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            (new File((String) iterator.next())).delete();
        }
    }

    /**
     * Asks the download at the given index whether it can start.
     *
     * @param idx The index of the download in the array.
     * @return The download's answer, or false on any failure.
     */
    final boolean canStartDownload(int idx) {
        try {
            // Any exception, including an index out of range, yields false.
            return ((DownloadInfo) downloads.get(idx)).canStart();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Updates the in-memory representation of a download from the database.
     *
     * @param cursor The pointer to the entry in the database.
     * @param idx The index of the download in the array.
     * @param wifiOkay Download can happen over Wifi.
     * @param mobileOkay Download can happen over the mobile network.
     * @param now The current time.
     * @return True if a download thread was started.
     */
    final boolean updateDownload(Cursor cursor, int idx, boolean wifiOkay, boolean mobileOkay,
            long now, boolean isNetworkOnline) {
        DownloadInfo info = (DownloadInfo) downloads.get(idx);
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int failedIndex = cursor.getColumnIndexOrThrow("numfailed");

        info.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        info.uri = readStringColumn(info.uri, cursor, "uri");
        info.hint = readStringColumn(info.hint, cursor, "hint");
        info.fileName = readStringColumn(info.fileName, cursor, "_data");
        info.mimeType = readStringColumn(info.mimeType, cursor, "mimetype");
        // control is written while holding the info lock, so code reading it under the same lock
        // sees a whole value.
        synchronized (info) {
            info.control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        }

        // Any nonzero control value removes the download's notification.
        if (info.control != 0) {
            notifier.notificationManager.cancel(info.id);
        }

        info.status = cursor.getInt(statusIndex);
        info.numFailed = cursor.getInt(failedIndex);
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        // Same packing as in insertDownload: the low 28 bits are retryAfter and the top 4 bits are
        // the redirect count.
        info.retryAfter = method & 0xFFFFFFF;
        info.redirectCount = method >> 28;
        info.lastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        info.totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        info.currentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        info.etag = readStringColumn(info.etag, cursor, "etag");
        info.mediaScanned = cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1;

        boolean startedThread = false;
        if (info.canUseNetwork(wifiOkay, mobileOkay) && isNetworkOnline) {
            // check if the download can proceed. If so, start it.
            if (info.isReadyToRestart(now)) {
                if (info.hasActiveThread) {
                    // this should never happen
                    throw new IllegalStateException("Multiple threads on same download on update");
                }
                startedThread = true;
                // Unlike insertDownload, 190 is always written to the database before the worker
                // starts.
                info.status = 190;
                ContentValues values = new ContentValues();
                values.put("status", info.status);
                getContentResolver().update(ContentUris.withAppendedId(ControlContract.CONTENT_URI,
                        info.id), values, null, null);
                DownloadWorker worker = new DownloadWorker(this, info);
                info.hasActiveThread = true;
                worker.start();
            }
        }
        return startedThread;
    }

    /**
     * Always reports that no retry is pending.
     *
     * @param idx The index of the download.
     * @return Always false.
     */
    final boolean isWaiting(int idx) {
        return false;
    }

    /** Notifies the update thread about pending changes */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        scheduleUpdate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, never bound.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    /**
     * Initializes the service when it is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The list must exist before the observer is registered and an update can be scheduled.
        downloads = new ArrayList();
        /*
         * Register an observer to look for changes in the content provider
         */
        contentObserver = new DownloadContentObserver(this);
        getContentResolver().registerContentObserver(ControlContract.CONTENT_URI,
                true, contentObserver);

        scanner = new MediaScannerClient(this, this);
        scanner.connect();

        /*
         * Create the notifier
         */
        notifier = new DownloadNotifier(this);
        notifier.init();

        initialize();

        /*
         * Clean up stray downloaded files that weren't queued in the download database (unlikely!)
         */
        deleteOrphanFiles();

        scheduleUpdate();
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(contentObserver);
        if (scanner != null) {
            scanner.disconnect();
        }
        super.onDestroy();
    }
}
