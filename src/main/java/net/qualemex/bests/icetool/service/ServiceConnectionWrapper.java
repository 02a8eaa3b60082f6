/*
 * Publishes the bound PlaybackService in the static PlaybackController.service field and forwards
 * connection events to an optional delegate.
 */
package net.qualemex.bests.icetool.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionWrapper implements ServiceConnection {
    ServiceConnection delegate;

    ServiceConnectionWrapper(ServiceConnection delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The field is set before the delegate runs, so the delegate can already use it; a binder
        // that is not a PlaybackBinder throws ClassCastException.
        PlaybackController.service = ((PlaybackBinder) service).getService();
        if (delegate != null) {
            delegate.onServiceConnected(className, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (delegate != null) {
            delegate.onServiceDisconnected(className);
        }
        // Cleared only after the delegate has seen the disconnect.
        PlaybackController.service = null;
    }
}
