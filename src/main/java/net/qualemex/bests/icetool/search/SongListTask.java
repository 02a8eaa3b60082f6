package net.qualemex.bests.icetool.search;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.qualemex.bests.icetool.support.NetworkUtil;

/**
 * Publishes the singer image first as a Bitmap, then each song name as a String; onProgressUpdate
 * routes them by runtime class.
 */
public class SongListTask extends AsyncTask<String, Object, Integer> {
	private ImageCallback callback = null;

	public SongListTask(ImageCallback callback) {
		this.callback = callback;
	}

	/**
	 * The song name is read from the s="..." attribute found after "hidden" in the row's second
	 * cell; returns null if either cell is missing.
	 */
	private static String extractSongName(String songSection) {
		// skip the first cell
		int startPos = songSection.indexOf("</td>");
		if (startPos < 0) {
			return null;
		}

		// find second <td>
		String leftText = songSection.substring(startPos);
		String songText = SearchTask.substringBetween(leftText, "<td>", "</td>");
		if (songText == null) {
			return null;
		}

		// search from the "hidden" marker on
		startPos = songText.indexOf("hidden");
		String songName = SearchTask.substringBetweenFrom(songText, startPos, "s=\"",
				"\"");

		return songName;
	}

	private static Bitmap extractSingerImage(String htmlText) {
		String profileSec = SearchTask.substringBetween(htmlText, "singerprofile", "</div>");
		if (profileSec == null) {
			return null;
		}

		String imgUrl = SearchTask.substringBetween(profileSec, "src=\"", "\"");
		if (imgUrl == null) {
			return null;
		}
		
		return NetworkUtil.fetchBitmap(imgUrl);
	}
	
	// AsyncTask method : doInBackground
	@Override
	protected Integer doInBackground(String... param) {
		// param[0]: song page url
		String htmlText = NetworkUtil.fetchGb2312Text(param[0]);
		if (htmlText == null) {
			return 0;
		}
		
		// extractImage
		Bitmap singerImage = extractSingerImage(htmlText);
		// A missing singer image is skipped; the song names are still published.
		if (singerImage != null) {
			this.publishProgress(singerImage);
		}

		// extractSongSection
		String songSection = SearchTask.substringBetween(htmlText, "songlist", "</table>");
		if (songSection == null) {
			return 0;
		}

		// first table row
		String row = SearchTask.substringBetween(songSection, "<tr>", "</tr>");
		int startPos = 0;
		
		// walk the following rows and publish each song name
		while (row != null) {
			// The offset moves past the row's closing tag, so each row is read once, an empty one
			// too; the loop ends once no further row is found.
			startPos = songSection.indexOf("<tr>" + row + "</tr>", startPos) + row.length() + "<tr></tr>".length();
			row = SearchTask.substringBetweenFrom(songSection, startPos, "<tr>", "</tr>");
			if (row != null) {
				String songName = extractSongName(row);
				if (songName != null) {
					this.publishProgress(songName);
				}
			}
		}

		return 1;
	}

	// AsyncTask method : onPostExecute
	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	// AsyncTask method : onPreExecute
	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onImageStart();
		}
	}

	// AsyncTask method : onProgressUpdate
	@Override
	protected void onProgressUpdate(Object... values) {
		if (callback != null) {
			// Matches exact classes only, so the order of the two checks does not matter.
			if (values[0].getClass() == Bitmap.class) {
				callback.onImage((Bitmap) values[0]);
			} else if (values[0].getClass() == String.class) {
				callback.onSongName((String) values[0]);
			}
		}
	}

	// AsyncTask method : onCancelled
	@Override
	protected void onCancelled() {
		callback = null;
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			// onDone gets true for any result other than 1.
			callback.onDone(result != 1);
		}
	}
}
