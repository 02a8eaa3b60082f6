package net.qualemex.bests.icetool;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener
{
    final DownloadActivity activity;

    FinishClickListener2(DownloadActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Closes the download screen without saving anything first.
     */
    public void onClick(View v)
    {
        activity.finish();
    }
}
