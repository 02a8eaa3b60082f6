/*
 * Controls a list footer view holding a next button and a progress bar. While loading,
 * showProgress replaces the button with the bar, and hideProgress swaps them back.
 */
package net.qualemex.bests.icetool.support;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import net.qualemex.bests.icetool.R;

public class PagingFooter {
	private View footerView;
	private Button nextButton = null;
	private ProgressBar progressBar;
	
	public PagingFooter(View footerView, Context context) {
		this.footerView = footerView;
		
		nextButton = (Button) footerView.findViewById(R.id.NextBtn);
		progressBar = (ProgressBar) footerView.findViewById(R.id.foot_progress);
	}
	
	public View getView() {
		return footerView;
	}
	
	public void setNextClickListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}
	
	public void showFooter() {
		// Checking the current state first means setVisibility only runs when the visibility
		// actually changes.
		if (footerView.getVisibility() != View.VISIBLE) {
			footerView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNextButton() {
		nextButton.setVisibility(View.VISIBLE);
	}
	
	public void hideNextButton() {
		// INVISIBLE keeps the button's space in the layout, unlike the GONE used by showProgress.
		nextButton.setVisibility(View.INVISIBLE);
	}
	
	public void hideFooter() {
		if (footerView.getVisibility() != View.GONE) {
			footerView.setVisibility(View.GONE);
		}
	}
	
	public void showProgress() {
		if (progressBar.getVisibility() != View.VISIBLE) {
			// The guard means a repeated call leaves the button as it is, because bar and button
			// are toggled together only on a real change.
			progressBar.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
	}
	
	public void hideProgress() {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setPageIndex(int pageIndex) {
		
	}
	
	public void reset() {
		
	}
	
	public void release() {
		
	}
}
