/* Stand-in of the AdWhirl ad SDK's banner view: an empty layout that takes the app key and shows no ad. */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}
}
