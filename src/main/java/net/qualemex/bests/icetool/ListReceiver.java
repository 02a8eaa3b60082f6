/*
 * Receiver that answers any broadcast by posting empty message 0 to the NativeMusicView's handler.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListReceiver extends BroadcastReceiver {

  final NativeMusicView owner;

  ListReceiver(NativeMusicView owner) {
    this.owner = owner;
  }

  public void onReceive(Context context, Intent intent) {
    owner.handler.sendEmptyMessage(0);
  }
}
