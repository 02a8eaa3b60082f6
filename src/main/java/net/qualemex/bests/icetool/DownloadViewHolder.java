/*
 * Groups the views of one download row (texts, two progress bars, an icon and a container) as
 * plain package fields.
 */
package net.qualemex.bests.icetool;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder
{
  TextView artistText;
  TextView errorText;
  ProgressBar progressBar;
  ProgressBar secondaryProgressBar;
  TextView title;
  ImageView icon;
  View container;
  TextView albumText;
  TextView percentText;
}
