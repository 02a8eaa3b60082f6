package net.qualemex.bests.icetool.data;

import android.net.Uri;

/**
 * Address of the history table (HistoryProvider).
 */
public class HistoryContract {
	public static final Uri CONTENT_URI = Uri.parse("content://net.qualemex.bests.icetool.history/history");
}
