/*
 * Pauses playback while the phone rings or a call is active, and resumes it with a fade-in once
 * the phone is idle again. The service's pausedByCall flag remembers whether playback was running
 * before the call.
 */
package net.qualemex.bests.icetool.service;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final PlaybackService service;

    CallStateListener(PlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                int ringvolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                // When the ring volume is zero, a ring leaves playback running.
                if (ringvolume > 0) {
                    // OR-ing keeps the flag true when a ring has already paused playback and the
                    // call is then answered, even though nothing is playing by then.
                    service.pausedByCall = service.isPlaying() || service.pausedByCall;
                    service.pause();
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                service.pausedByCall = service.isPlaying() || service.pausedByCall;
                service.pause();
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // Only playback that a call interrupted is resumed.
                if (service.pausedByCall) {

                    service.scheduleFadeIn();
                    service.pausedByCall = false;
                }
                break;
            default:
        }
    }
}
