package net.qualemex.bests.icetool.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.qualemex.bests.icetool.data.ControlContract;

/**
 * In-memory copy of one row of the mdq download queue, shared by the update thread and the
 * row's worker.
 */
class DownloadInfo {
    /** Wait before a download that failed for want of a network is tried again, times numFailed. */
    static final long RETRY_DELAY = 30 * 1000;

    int id;
    String uri;
    String hint;
    String fileName;
    String mimeType;
    int control;
    volatile int status;
    int numFailed;
    int retryAfter;
    int redirectCount;
    long lastMod;
    int totalBytes;
    int currentBytes;
    String etag;
    boolean mediaScanned;
    volatile boolean hasActiveThread;

    DownloadInfo(int id, String uri, String hint, String fileName, String mimeType, int control,
            int status, int numFailed, int retryAfter, int redirectCount, long lastMod,
            int totalBytes, int currentBytes, String etag, boolean mediaScanned) {
        this.id = id;
        this.uri = uri;
        this.hint = hint;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.control = control;
        this.status = status;
        this.numFailed = numFailed;
        this.retryAfter = retryAfter;
        this.redirectCount = redirectCount;
        this.lastMod = lastMod;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.etag = etag;
        this.mediaScanned = mediaScanned;
    }

    /**
     * When a waiting download that has failed may be tried again: after retryAfter seconds, else
     * after a delay that grows with each failure.
     */
    long restartTime() {
        if (retryAfter > 0) {
            return lastMod + retryAfter * 1000L;
        }
        return lastMod + RETRY_DELAY * numFailed;
    }

    /** Neither paused by the user nor finished. */
    synchronized boolean canStart() {
        return control == 0 && !ControlContract.isStatusCompleted(status);
    }

    /** A new entry starts unless it waits after a failure whose retry time has not come. */
    boolean isReadyToStart(long now) {
        return canStart() && (status != 193 || numFailed == 0 || restartTime() <= now);
    }

    /** As isReadyToStart, but an entry already running (190) keeps its worker. */
    boolean isReadyToRestart(long now) {
        return status != 190 && isReadyToStart(now);
    }

    boolean canUseNetwork(boolean wifiOkay, boolean mobileOkay) {
        return wifiOkay || mobileOkay;
    }

    /**
     * Tells service.DownloadReceiver that the download has ended; it moves the row into the
     * downloaded songs when the status is 200.
     */
    void notifyStatus(Uri uri, Context context) {
        Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_MOVE", uri, context,
                DownloadReceiver.class);
        context.sendBroadcast(intent);
    }
}
