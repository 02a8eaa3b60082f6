package net.qualemex.bests.icetool;

import android.view.View;

import net.qualemex.bests.icetool.search.SearchTask;

class SearchClickListener implements View.OnClickListener {
	final SearchPanel owner;

	SearchClickListener(SearchPanel owner) {
		this.owner = owner;
	}

	/**
	 * Loads the next page. The loading indicator always shows, but with no earlier search nothing
	 * is fetched. page is raised before the task starts.
	 */
	@Override
	public void onClick(View v) {
		owner.pagerBar.showLoading();
		if (owner.resultAdapter != null && owner.resultAdapter.query.keyword != null) {
			owner.resultAdapter.page++;
			owner.searchTask = new SearchTask(owner, SearchPanel.handler);
			owner.searchTask.execute(new String[] { "2",
					owner.resultAdapter.query.keyword });
		}
	}

}
