/*
 * Search view that sends a keyword search over the network and lists the results with a paging
 * footer. A click on the search button checks the keyword, disables the input field and starts a
 * SearchTask on page "1". The task reports back through the SearchCallback and TaskListener
 * methods: each result is added to the adapter, page info sets the footer's buttons and index, and
 * text messages go to the static handler. A click on an item broadcasts the chosen result; touches
 * on the list are also passed to a gesture detector.
 */
package net.qualemex.bests.icetool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.LinkedList;

import net.qualemex.bests.icetool.search.PageInfo;
import net.qualemex.bests.icetool.search.SearchCallback;
import net.qualemex.bests.icetool.search.SearchResult;
import net.qualemex.bests.icetool.search.SearchTask;
import net.qualemex.bests.icetool.search.TaskListener;
import net.qualemex.bests.icetool.support.NetworkUtil;
import net.qualemex.bests.icetool.support.PagingFooter;

public class SearchPanel extends FrameLayout implements android.view.View.OnClickListener,
		android.view.View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SearchCallback, TaskListener {

	/**
	 * Static, so it is shared by every instance, and each constructor replaces it with a new empty
	 * list.
	 */
	public static LinkedList searchResults;
	public ProgressBar progressBar;

	/**
	 * Static and replaced by a new PlayHandler on every search, so onMessage always posts to the
	 * handler of the latest search.
	 */
	static Handler handler;

	private GestureDetector gestureDetector;

	EditText keywordInput;

	SearchResultAdapter resultAdapter;

	/**
	 * keyword
	 */
	private String keyword;

	/**
	 * context
	 */
	Context context;

	/**
	 * search task
	 */
	SearchTask searchTask;

	private View layout;

	SearchResult selectedResult;

	private Button searchButton;

	private ListView resultList;

	PagingFooter pagerBar;
	private View pagerView;
	Button clearButton;

	public SearchPanel(Context context, GestureDetector gestureDetector) {
		super(context);
		this.context = context;
		this.gestureDetector = gestureDetector;
		searchResults = new LinkedList();
		initPagerBar();
		initViews();
	}

	public SearchPanel(Context context) {
		super(context);
		this.context = context;
		// Without a detector argument, the one from HomeActivity0 is used.
		this.gestureDetector = HomeActivity0.getGestureDetector();
		searchResults = new LinkedList();
		initPagerBar();
		initViews();
	}

	/**
	 * The network counts as present if either check passes.
	 */
	private boolean hasNetwork(Context context) {
		boolean connected = NetworkUtil.isNetworkAvailable(context);
		boolean isWifi = NetworkUtil.isWifiConnected(context);
		return connected || isWifi;
	}

	private void search() {
		handler = new PlayHandler(this);
		// The adapter is made on the first search and reused by later ones.
		if (resultAdapter == null) {
			resultAdapter = new SearchResultAdapter(context);
			resultList.setAdapter(resultAdapter);
		}

		if (hasNetwork(context)) {
			progressBar.setVisibility(View.VISIBLE);
			searchTask = new SearchTask(this, handler);
			// Old results are cleared, and the list told, before the task starts. The task is given
			// page "1" and the keyword.
			searchResults.clear();
			resultAdapter.notifyDataSetChanged();
			// The task is given two strings: the page number "1" and the keyword.
			searchTask.execute(new String[] { "1", keyword });

		} else {
			Toast.makeText(context, "Please check network state ", 2000).show();
			// onClick disabled the field for the search; with none started it is enabled again
			keywordInput.setEnabled(true);
		}
	}

	private void initPagerBar() {
		LayoutInflater factory = LayoutInflater.from(context);
		pagerView = factory.inflate(R.layout.pager_bar, null);
		pagerBar = new PagingFooter(pagerView, context);
		pagerBar.hideFooter();
		// The footer starts hidden and is only shown once onDetailResult gets page info.
		pagerBar.setNextClickListener(new NextPageClickListener(this));
	}

	@Override
	public void onSearchStart() {
	}

	@Override
	public void onMessage(String msg) {
		if (msg != null) {
			// Messages with what 1 carry the text in obj. Null text sends nothing, and handler is
			// only set once search has run.
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onSearchResult(SearchResult result) {
		if (resultAdapter != null) {
			resultAdapter.addSong(result);
		}
	}

	@Override
	public void onDetailResult(PageInfo detail) {
		// The next button is shown only if there is a next page URL. The footer is released when
		// there is no previous page URL and reset when there is one.
		if (detail.nextPageUrl == null)
			pagerBar.hideNextButton();
		else
			pagerBar.showNextButton();
		if (detail.previousPageUrl == null) {
			pagerBar.release();
		} else {
			pagerBar.reset();
		}
		pagerBar.showFooter();
		if (resultAdapter != null) {
			// The page info is stored on the adapter, and the footer index then shows the
			// adapter's startRow.
			resultAdapter.songList = detail;
			pagerBar.setPageIndex(resultAdapter.startRow);
		}
	}

	@Override
	public void onSearchFinished(boolean isError) {

	}

	@Override
	public void onFinished(boolean isError) {
		// Only the footer's progress indicator is hidden here; the progressBar shown by search is
		// not touched here.
		pagerBar.hideProgress();
	}

	public void initViews() {

		LayoutInflater factory = LayoutInflater.from(context);
		layout = factory.inflate(R.layout.view1, null);
		searchButton = (Button) layout.findViewById(R.id.SearchBtn);
		keywordInput = (EditText) layout.findViewById(R.id.Keyword);
		resultList = (ListView) layout.findViewById(R.id.serchlist2);
		progressBar = (ProgressBar) layout.findViewById(R.id.searchprogress);
		clearButton = (Button) layout.findViewById(R.id.search_clear);
		// The clear button starts hidden; the text watcher and ClearTextListener get this panel to
		// work on.
		clearButton.setVisibility(INVISIBLE);
		clearButton.setOnClickListener(new ClearTextListener(SearchPanel.this));
		keywordInput.addTextChangedListener(new SearchTextWatcher(SearchPanel.this));
		resultList.setOnTouchListener(this);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(this);
		// The footer is added as a row that cannot be selected, so clicks on it do not reach
		// onItemClick.
		resultList.addFooterView(this.pagerBar.getView(), null, false);
		searchButton.setOnClickListener(this);
		this.addView(layout);
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.SearchBtn) {
			// Leading and trailing spaces are trimmed, so a keyword of only spaces is rejected by
			// the length check below.
			keyword = keywordInput.getText().toString().trim();
			Log.e("skeyword", keyword);
			if (null == keyword || keyword.length() == 0) {
				Toast.makeText(context, getResources().getString(R.string.toast_null), 2000).show();
			} else {
				keywordInput.setEnabled(false);
				search();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Returning false leaves long clicks unhandled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int index, long id) {
		System.out.println(index);
		// The index is passed to the adapter as it is; the footer is the last row, so result rows
		// come before it.
		SearchResult searchResult = resultAdapter.getItem(index);
		System.out.println("item" + searchResult);
		// The result goes out in a broadcast with the action "searchlistlongdialog" and the extra
		// "searchresult"; whatever receives it decides what to do.
		Intent intent = new Intent("searchlistlongdialog");
		intent.putExtra("searchresult", searchResult);
		context.sendBroadcast(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The view's own touch handling runs first. The gesture detector's return value then
		// decides whether the event counts as used.
		super.onTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

}
