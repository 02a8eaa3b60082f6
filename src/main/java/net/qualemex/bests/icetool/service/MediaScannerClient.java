package net.qualemex.bests.icetool.service;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

import net.qualemex.bests.icetool.data.ControlContract;

/**
 * Hands finished downloads to the media scanner, so that they show among the device's songs. A
 * file asked for before the connection is up is scanned once it is.
 */
class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private final DownloadService service;
    private final MediaScannerConnection connection;
    private final ArrayList pending = new ArrayList();
    /** Files asked for and not yet scanned: the service stays until they are. */
    private int scanning;

    MediaScannerClient(Context context, DownloadService service) {
        this.service = service;
        connection = new MediaScannerConnection(context, this);
    }

    void connect() {
        connection.connect();
    }

    void disconnect() {
        connection.disconnect();
    }

    synchronized boolean isScanning() {
        return scanning > 0;
    }

    synchronized void scan(String path) {
        scanning++;
        if (connection.isConnected()) {
            connection.scanFile(path, null);
        } else {
            pending.add(path);
        }
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        for (int i = 0; i < pending.size(); i++) {
            connection.scanFile((String) pending.get(i), null);
        }
        pending.clear();
    }

    /** Marks the queue row of the file as scanned. */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        synchronized (this) {
            scanning--;
        }
        ContentValues values = new ContentValues();
        values.put("scaned", 1);
        service.getContentResolver().update(ControlContract.CONTENT_URI, values, "_data=?",
                new String[] { path });
    }
}
