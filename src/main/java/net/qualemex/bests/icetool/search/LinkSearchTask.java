/*
 * Fetches a link page on a background thread, cuts out the link box section and reads its href as
 * the target URL. findLinkUrl runs the same steps on the calling thread and returns the URL. The
 * task instead reports through its callback in order: onSearchStart, then onMessage with the URL,
 * then onSearchFinished.
 */
package net.qualemex.bests.icetool.search;

import android.os.AsyncTask;

import net.qualemex.bests.icetool.support.NetworkUtil;

public class LinkSearchTask extends AsyncTask<String, String, Integer> {
	private SearchCallback callback = null;

	public LinkSearchTask(SearchCallback callback) {
		this.callback = callback;
	}

	/**
	 * Blocks the calling thread for the whole download, and spaces in the URL become '+' before
	 * fetching.
	 */
	public static String findLinkUrl(String url) {
		String htmlText = NetworkUtil.fetchText(url.replace(" ", "+"));
		if (htmlText == null) {
			return null;
		}
		
		String linkBox = SearchTask.substringBetween(htmlText, "linkbox", "</a>");
		if (linkBox == null) {
			return null;
		}
		
		String linkUrl = SearchTask.substringBetween(linkBox, "href=\"", "\" ");
		
		try {
			// An href shorter than six characters is rejected, e.g. "#top" (4) gives null; a
			// missing href leaves linkUrl null, and the NullPointerException from length() is
			// caught and also gives null.
			if (linkUrl.length() < 6) {
				linkUrl = null;
			}
		} catch (Exception e) {
			return null;
		}

		return linkUrl;
	}
	// AsyncTask method : doInBackground
	@Override
	protected Integer doInBackground(String... param) {
		// param[0]: link page url
		String htmlText = NetworkUtil.fetchText(param[0].replace(" ", "+"));
		if (htmlText == null) {
			return 0;
		}

		String linkBox = SearchTask.substringBetween(htmlText, "linkbox", "</a>");
		if (linkBox == null) {
			return 0;
		}
		
		String linkUrl = SearchTask.substringBetween(linkBox, "href=\"", "\" ");
		
		try {
			if (linkUrl.length() < 6) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		
		// The URL reaches onProgressUpdate on the UI thread, which passes values[0] to onMessage
		// before the result is delivered.
		this.publishProgress(linkUrl);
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
			callback.onSearchStart();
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
		// Clearing the callback stops later notifications, since each notify path checks it for
		// null.
		callback = null;
	}
	
	protected void notifyResult(Integer result) {
		if (callback != null) {
			// onSearchFinished takes an error flag: true for any result other than 1.
			callback.onSearchFinished(result != 1);
		}
	}
	
	protected void notifyProgress(String... values) {
		if (callback != null) {
			callback.onMessage(values[0]);
		}
	}
}
