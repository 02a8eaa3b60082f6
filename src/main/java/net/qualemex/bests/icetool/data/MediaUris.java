package net.qualemex.bests.icetool.data;

import android.net.Uri;

/**
 * Address of the mdd table of downloaded files (DownloadedProvider).
 */
public class MediaUris {
	public static final Uri CONTENT_URI = Uri.parse("content://net.qualemex.bests.icetool.mdd/mdd");
}
