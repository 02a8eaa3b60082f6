/*
 * Minimal Activity subclass whose constructor calls an empty init hook and whose onCreate only
 * defers to the platform.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	public BaseActivity() {
		init();
	}

	private void init() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
