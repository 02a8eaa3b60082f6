/*
 * Shows the SearchPanel's clear button while its keyword input holds text and hides it when the
 * input is empty. Only afterTextChanged acts, and it reads the field itself instead of the
 * Editable passed in.
 */
package net.qualemex.bests.icetool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
	final SearchPanel owner;

	SearchTextWatcher(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = owner.keywordInput.getText().toString();

		if (text.length() == 0 || text.equals("")) {
			owner.clearButton.setVisibility(View.GONE);
		} else 
		{
			owner.clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
