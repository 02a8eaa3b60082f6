package net.qualemex.bests.icetool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaStateReceiver extends BroadcastReceiver {
    final PlaybackService service;

    MediaStateReceiver(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An ejected card takes its files with it: a track played from it stops and the screens
        // are told. A stream plays on, and a mounted card has no queue to reload.
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())
                && service.getTrackUri().startsWith(intent.getData().getPath())) {
            service.notifyMetaChanged(intent.getAction());
        }
    }
}
