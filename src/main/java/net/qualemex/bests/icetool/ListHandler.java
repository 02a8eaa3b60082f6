/*
 * Handler for NativeMusicView that reruns queryMusic with the native adapter's query handler on
 * any message, swallowing exceptions.
 */
package net.qualemex.bests.icetool;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler {

  final NativeMusicView owner;

  ListHandler(NativeMusicView owner) {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    try {
      owner.queryMusic(owner.nativeAdapter.getQueryHandler());
    } catch (Exception e) {}
  }
}
