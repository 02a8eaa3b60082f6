/*
 * Click listener that finishes the MyFavoriteMusic activity passed to its constructor.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

  final MyFavoriteMusic activity;

  FinishClickListener(MyFavoriteMusic activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
