/*
 * Click handler that ends the HistoryActivity it holds by calling finish on each click.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class HistoryFinishListener implements View.OnClickListener
{
    final HistoryActivity activity;

    HistoryFinishListener(HistoryActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.finish();
    }
}
