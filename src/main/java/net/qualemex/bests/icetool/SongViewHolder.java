/*
 * Plain holder for the title, artist, album and duration text views of one song row.
 */
package net.qualemex.bests.icetool;

import android.widget.TextView;

class SongViewHolder
{
    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView durationView;
}
