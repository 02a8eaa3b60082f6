/*
 * Keeps a list row's text and icon views together for later binding.
 */
package net.qualemex.bests.icetool;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
  TextView text;
  ImageView icon;
}
