package net.qualemex.bests.icetool.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Asks the service for an update pass whenever the download queue changes.
 */
class DownloadContentObserver extends ContentObserver {
    private final DownloadService service;

    DownloadContentObserver(DownloadService service) {
        super(new Handler());
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.scheduleUpdate();
    }
}
