/*
 * Dialog click listener that does nothing for any button; it only holds the home activity it was
 * built with.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class HomeNoOpClickListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeNoOpClickListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
