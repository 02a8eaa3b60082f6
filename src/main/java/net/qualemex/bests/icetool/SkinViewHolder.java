package net.qualemex.bests.icetool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one skin row's title, icon and selected mark, plus the activity it was built for.
 */
class SkinViewHolder {
	final SkinActivity activity;

	SkinViewHolder(SkinActivity activity) {
		this.activity = activity;
	}

	TextView titleView;

	ImageView iconView;

	ImageView selectedMarkView;
}
