package net.qualemex.bests.icetool.search;

/**
 * Receives search progress on the caller's side; onFinished gets true when the search ended in
 * error.
 */
public interface TaskListener {	
	// new search result arrived
	public void onSearchResult(SearchResult result);
	
	// new page arrived
	public void onDetailResult(PageInfo newPage);
	
	// search completed
	public void onFinished(boolean isError);
	
	// started searching
	public void onStarted();
}
