/*
 * Shows a fixed list of ten chart names in the "popular" ListView, through an ArrayAdapter backed
 * by chartNames, and hides the center text. No item-click listener is set here. onCreateDialog
 * builds only id 1, an indeterminate, cancelable progress dialog with a Close button.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MusicCharts extends Activity {

	ProgressDialog progressDialog;
	ListView listView;
	ArrayAdapter adapter;
	boolean isSearching = false;
	ArrayList chartNames = new ArrayList();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.popular);

		AdsHelper.addAdView(this);

		findViewById(R.id.center_text).setVisibility(View.GONE);
		listView = ((ListView) findViewById(R.id.popular));
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, chartNames);
		listView.setAdapter(adapter);
		// The adapter is already attached, and ArrayAdapter.add notifies the list after each
		// addition, so the items appear without a refresh call.
		adapter.add("Billboard Hot Music 100");
		adapter.add("Yahoo Hottest Music 10");
		adapter.add("Hot R&B / Hip-Hop Songs");
		adapter.add("Hot Country Songs");
		adapter.add("Hot Modern Rock Tracks");
		adapter.add("Hot Dance Club Play");
		adapter.add("Hot Rap Tracks");
		adapter.add("Hot Pop 100");
		adapter.add("Hot Mainstream Rock Tracks");
		adapter.add("Hot Adult Top 40 Tracks");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait while search...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);

			progressDialog.setButton("Close", new MusicChartsNoOpListener(this));

			dialog = progressDialog;
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
