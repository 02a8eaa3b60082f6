package net.qualemex.bests.icetool;

import android.widget.TextView;

/**
 * ViewHolder.
 * 
 * 
 */
class RowHolder {
	/**
	 * Number of row.
	 */
	TextView numberView;

	/**
	 * Title.
	 */
	TextView titleView;

	/**
	 * Artist.
	 */
	TextView artistView;

	/**
	 * Album.
	 */
	TextView albumView;

	/**
	 * 额外的数据.
	 */
	TextView extraView;

}
