/*
 * Holds a row's title, artist and album text views; it has no row-number field.
 */
package net.qualemex.bests.icetool;

import android.widget.TextView;

class ViewHolder {
	
	TextView titleView;
	TextView artistView;
	TextView albumView;
}
