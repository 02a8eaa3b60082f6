package net.qualemex.bests.icetool.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.qualemex.bests.icetool.data.ControlContract;
import net.qualemex.bests.icetool.support.NetworkUtil;

/**
 * Fetches one download over HTTP into the music folder on external storage, under a name made
 * from the row's hint. A paused download that has bytes on disk goes on with a Range request.
 * The row's status, bytes and lastmod are written as it goes; at the end the file is handed to the
 * media scanner and service.DownloadReceiver is told (DOWNLOAD_MOVE).
 */
class DownloadWorker extends Thread {
    private final DownloadService service;
    private final DownloadInfo info;
    /** This run's own copies: the update thread rewrites the info's from the row meanwhile. */
    private String fileName;
    private int currentBytes;
    private int totalBytes;
    private String etag;

    DownloadWorker(DownloadService service, DownloadInfo info) {
        this.service = service;
        this.info = info;
        fileName = info.fileName;
        currentBytes = info.currentBytes;
        totalBytes = info.totalBytes;
        etag = info.etag;
    }

    /**
     * Opens the file the download goes to: the one it already has, else a new one in the music
     * folder. status is 0, or the error status (492) when the file can't be opened.
     */
    private FileHolder openFile(boolean append) {
        String name = fileName;
        try {
            if (name == null) {
                File dir = new File(Environment.getExternalStorageDirectory(), "music_wizard/download");
                dir.mkdirs();
                String base = info.hint == null ? "download" : info.hint.replaceAll("[/\\\\:*?\"<>|]", "_");
                String last = Uri.parse(info.uri).getLastPathSegment();
                String ext = last != null && last.lastIndexOf('.') > 0
                        ? last.substring(last.lastIndexOf('.')) : ".mp3";
                File file = new File(dir, base + ext);
                for (int i = 1; file.exists(); i++) {
                    file = new File(dir, base + "-" + i + ext);
                }
                name = file.getPath();
            }
            return new FileHolder(name, new FileOutputStream(name, append), 0);
        } catch (IOException e) {
            Log.e("MuzicWizard", "can't open download file " + name, e);
            return new FileHolder(name, null, 492);
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int finalStatus = 491;
        boolean countRetry = false;
        Uri contentUri = ContentUris.withAppendedId(ControlContract.CONTENT_URI, info.id);
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(info.uri).openConnection();
            boolean resume = fileName != null && currentBytes > 0
                    && new File(fileName).length() == currentBytes;
            if (resume) {
                conn.setRequestProperty("Range", "bytes=" + currentBytes + "-");
                if (etag != null) {
                    conn.setRequestProperty("If-Match", etag);
                }
            }
            int code = conn.getResponseCode();
            resume = resume && code == 206;
            if (code != 200 && !resume) {
                finalStatus = ControlContract.isStatusError(code) ? code : 494;
                return;
            }
            if (!resume) {
                currentBytes = 0;
                totalBytes = conn.getContentLength();
                etag = conn.getHeaderField("ETag");
            }
            FileHolder file = openFile(resume);
            fileName = file.fileName;
            if (file.status != 0) {
                finalStatus = file.status;
                return;
            }
            out = file.outputStream;
            ContentValues values = new ContentValues();
            values.put("_data", fileName);
            values.put("total_bytes", totalBytes);
            values.put("current_bytes", currentBytes);
            values.put("etag", etag);
            service.getContentResolver().update(contentUri, values, null, null);

            in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int lastBytes = currentBytes;
            long lastUpdate = 0;
            for (;;) {
                int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                currentBytes += n;
                long now = System.currentTimeMillis();
                // progress goes to the row at most every 1.5 s and 4 KB
                if (currentBytes - lastBytes > 4096 && now - lastUpdate > 1500) {
                    values = new ContentValues();
                    values.put("current_bytes", currentBytes);
                    values.put("lastmod", now);
                    service.getContentResolver().update(contentUri, values, null, null);
                    lastBytes = currentBytes;
                    lastUpdate = now;
                }
                synchronized (info) {
                    if (info.control == 1) {
                        finalStatus = 193;
                        return;
                    }
                }
                // removed from the queue
                if (info.status == 490) {
                    finalStatus = 490;
                    return;
                }
            }
            if (totalBytes > 0 && currentBytes != totalBytes) {
                throw new IOException("connection closed after " + currentBytes + " of "
                        + totalBytes + " bytes");
            }
            finalStatus = 200;
        } catch (IOException e) {
            // with no network the download waits and is tried again; else it has failed
            Log.w("MuzicWizard", "download " + info.id + " failed: " + e);
            if (NetworkUtil.isNetworkAvailable(service)) {
                finalStatus = 495;
            } else {
                finalStatus = 193;
                countRetry = true;
            }
        } catch (RuntimeException e) {
            Log.e("MuzicWizard", "download " + info.id + " failed", e);
            finalStatus = 491;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            finish(contentUri, finalStatus, countRetry);
        }
    }

    /** Writes the end of this run to the row and, when the download is over, passes it on. */
    private void finish(Uri contentUri, int finalStatus, boolean countRetry) {
        if (ControlContract.isStatusSuccess(finalStatus)) {
            service.scanner.scan(fileName);
        }
        info.status = finalStatus;
        info.hasActiveThread = false;
        ContentValues values = new ContentValues();
        values.put("status", finalStatus);
        values.put("_data", fileName);
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);
        values.put("lastmod", System.currentTimeMillis());
        values.put("numfailed", countRetry ? info.numFailed + 1 : 0);
        service.getContentResolver().update(contentUri, values, null, null);
        if (ControlContract.isStatusCompleted(finalStatus)) {
            info.notifyStatus(contentUri, service);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }
}
