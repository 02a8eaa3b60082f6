/*
 * Click handler that closes the DownloadActivity it was built with by calling finish on each
 * click.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final DownloadActivity activity;

    CancelClickListener(DownloadActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.finish();
    }
}
