package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.search.SearchTask;

class NextPageClickListener implements View.OnClickListener {
	final SearchPanel owner;

	NextPageClickListener(SearchPanel owner) {
		this.owner = owner;
	}

	/**
	 * Loads the next page. With no earlier search or no next page nothing is fetched and the footer
	 * stays as it was; otherwise the loading indicator shows and startRow is raised before the task
	 * starts.
	 */
	@Override
	public void onClick(View v) {
		if (owner.resultAdapter != null && owner.resultAdapter.songList.nextPageUrl != null) {
			owner.pagerBar.showProgress();
			owner.resultAdapter.startRow++;
			owner.searchTask = new SearchTask(owner, SearchPanel.handler);
			owner.searchTask.execute(new String[] { "2",
					owner.resultAdapter.songList.nextPageUrl });
		}
	}

}
