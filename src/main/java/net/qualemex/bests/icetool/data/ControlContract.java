package net.qualemex.bests.icetool.data;

import android.content.res.Resources;
import android.net.Uri;

import net.qualemex.bests.icetool.R;

/**
 * Address of the mdq download queue (DownloadQueueProvider) and the rules on its status column.
 * A new row has no status (read as 0); the service sets 190 while the file is fetched and 193 while
 * it waits (paused by the user, or no network); 200-299 is success, 400-599 is an error (an HTTP
 * error code as is, or 406 no player for the type, 490 cancelled, 491 unknown, 492 file error,
 * 494 unhandled HTTP code, 495 network error).
 */
public class ControlContract {
	public static final Uri CONTENT_URI = Uri.parse("content://net.qualemex.bests.icetool.mdq/mdq");

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	/** Success or error: the download is over. */
	public static boolean isStatusCompleted(int status) {
		return isStatusSuccess(status) || isStatusError(status);
	}

	/** 1xx: being fetched or waiting to go on. */
	public static boolean isStatusRunning(int status) {
		return status >= 100 && status < 200;
	}

	/** The file is being fetched. */
	public static boolean isRunning(int status) {
		return status == 190;
	}

	/** Not finished and not being fetched: queued, paused or waiting for the network. */
	public static boolean isPaused(int status) {
		return status < 200 && !isRunning(status);
	}

	public static boolean isFailed(int status) {
		return isStatusError(status);
	}

	/** The text a failed row shows. */
	public static String getStatusText(Resources res, int status) {
		switch (status) {
		case 492:
			return res.getString(R.string.download_file_error);
		case 495:
			return res.getString(R.string.download_network_error);
		default:
			return res.getString(R.string.download_error, status);
		}
	}
}
