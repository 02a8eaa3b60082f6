/*
 * Click handler that ends the DownloadActivity it holds by calling finish whenever the view is
 * clicked.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class DownloadFinishClickListener implements View.OnClickListener
{
    final DownloadActivity activity;

    DownloadFinishClickListener(DownloadActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.finish();
    }
}
