/*
 * Caches a list row's four text views: title, artist, row number and album.
 */
package net.qualemex.bests.icetool;

import android.widget.TextView;

class ItemHolder {
  TextView titleText;
  TextView artistText;
  TextView rowNoText;
  TextView albumText;
}
