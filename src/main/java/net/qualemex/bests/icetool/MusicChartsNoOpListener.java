/*
 * Dialog click listener that does nothing for any button; it only holds the MusicCharts it was
 * built with.
 */
package net.qualemex.bests.icetool;

import android.content.DialogInterface;

class MusicChartsNoOpListener implements DialogInterface.OnClickListener {
  final MusicCharts charts;

  MusicChartsNoOpListener(MusicCharts charts) {
    this.charts = charts;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
