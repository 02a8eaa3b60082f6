package net.qualemex.bests.icetool;

import android.widget.TextView;

/**
 * Row views bound by SongAdapter and FavoriteSongAdapter: number, title, artist and album.
 */
class SongRowHolder {

	TextView rowNoView;
	TextView titleView;
	TextView artistView;
	TextView albumView;
}
