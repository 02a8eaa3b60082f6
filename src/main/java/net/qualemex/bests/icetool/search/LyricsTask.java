/*
 * Downloads a lyric page as GB2312 text in the background, cuts out the lyrbox div and turns its
 * HTML into plain text. The text goes to the callback as a single onMessage call between
 * onLyricStart and onFinished, whose flag is true unless the task returned 1.
 */
package net.qualemex.bests.icetool.search;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import net.qualemex.bests.icetool.support.NetworkUtil;

public class LyricsTask extends AsyncTask<String, String, Integer> {
	private LyricCallback callback = null;

	public LyricsTask(LyricCallback callback) {
		this.callback = callback;
	}
	
	// AsyncTask method : doInBackground
	@Override
	protected Integer doInBackground(String... param) {
		// param[0]: lyric url
		String htmlText = NetworkUtil.fetchGb2312Text(param[0]);
		if (htmlText == null) {
			return 0;
		}
		
		String lyricBox = SearchTask.substringBetween(htmlText, "<div class=\"lyrbox\"", "</div>");
		if (lyricBox == null) {
			return 0;
		}
		
		// The box still holds the rest of the opening div tag, so skipping past its first '>'
		// leaves only the content, e.g. ' id="a">la<br>' becomes 'la<br>'.
		int startPos = lyricBox.indexOf(">");
		lyricBox = lyricBox.substring(startPos + 1);
		// fromHtml drops the tags and decodes entities, so a "<br>" turns into a line break in the
		// published text.
		Spanned lyric = Html.fromHtml(lyricBox);
		
		this.publishProgress(lyric.toString());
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
			callback.onLyricStart();
		}
	}
	
	// AsyncTask method : onProgressUpdate
	@Override
	protected void onProgressUpdate(String... values) {
		notifyProgress(values);
	}
	
	// AsyncTask method : onCancelled
	@Override
	protected void onCancelled() {
		callback = null;
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onFinished(result != 1);
		}
	}
	
	protected void notifyProgress(String... values) {
		if (callback != null) {
			callback.onMessage(values[0]);
		}
	}
}
