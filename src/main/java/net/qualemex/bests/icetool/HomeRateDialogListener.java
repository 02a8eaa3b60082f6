/*
 * Handles a three-button dialog on the home activity. Button 0 dismisses it and finishes the
 * activity, button 1 calls exitApp, and button 2 opens this app's market page and then dismisses
 * the dialog.
 */
package net.qualemex.bests.icetool;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HomeRateDialogListener implements DialogInterface.OnClickListener {
  final HomeActivity0 activity;

  HomeRateDialogListener(HomeActivity0 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Uri marketUri;
    switch (which) {
      case 0:
        dialog.dismiss();
        activity.finish();
        return;
      case 1:
        activity.exitApp();
        return;
      case 2:
        marketUri = Uri.parse("market://details?id="
            + activity.getApplicationContext().getPackageName());
        // Without a market app the VIEW intent throws; the error is swallowed and the dialog is
        // still dismissed.
        try {
          activity.startActivity(new Intent("android.intent.action.VIEW", marketUri));
        } catch (ActivityNotFoundException e) {
          // no app-store app on the device: nothing to rate in
        }
        dialog.dismiss();
        return;
    }
  }
}
