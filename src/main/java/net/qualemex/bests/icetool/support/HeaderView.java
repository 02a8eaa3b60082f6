/*
 * Binds an activity's title bar views, the back button, loading spinner and title, and offers
 * small setters for them.
 */
package net.qualemex.bests.icetool.support;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.qualemex.bests.icetool.R;

public class HeaderView {
	private Button backButton = null;
	private ProgressBar loadingBar = null;
	private TextView titleView = null;
	
	public HeaderView(Activity parent) {
		// findViewById returns null unless the activity's content view holding these ids is
		// already set.
		backButton = (Button) parent.findViewById(R.id.BackBtn);
		loadingBar = (ProgressBar) parent.findViewById(R.id.LoadingProg);
		titleView = (TextView) parent.findViewById(R.id.ViewTitle);
		hideLoading();
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}
	
	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		// INVISIBLE keeps the spinner's space, so hiding it does not shift the title.
		loadingBar.setVisibility(View.INVISIBLE);
	}
}
