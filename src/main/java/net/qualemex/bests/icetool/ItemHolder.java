package net.qualemex.bests.icetool;

import android.widget.TextView;

/**
 * Caches one row's four text views to avoid repeated findViewById lookups.
 */
class ItemHolder {
  TextView artistText;
  TextView albumText;
  TextView titleText;
  TextView sizeText;
}
