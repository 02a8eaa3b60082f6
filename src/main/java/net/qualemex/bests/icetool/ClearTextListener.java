/*
 * Click listener that empties the owning SearchPanel's keyword input field.
 */
package net.qualemex.bests.icetool;

import android.view.View;

class ClearTextListener implements View.OnClickListener {
	final SearchPanel owner;

	ClearTextListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.keywordInput.setText("");
	}

}
