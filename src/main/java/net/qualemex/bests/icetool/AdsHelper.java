/*
 * Adds an AdWhirl banner to the RelativeLayout with id AdsView in the given activity; the banner
 * fills the width, and its height is 52 when the platform reports SDK "3" and wraps its content
 * otherwise.
 */
package net.qualemex.bests.icetool;

import android.app.Activity;
import android.os.Build;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public class AdsHelper {
	public static boolean enabled = true;
	
	/**
	 * Computed once when the class loads, so the SDK check runs a single time.
	 */
	private final static boolean isOldSdk = checkOldSdk(); 

	public static void addAdView(Activity activity){
		int adsViewHeight = isOldSdk ? 52 : RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		// Any exception, such as a failed cast or a null AdsView reaching addView, is printed, and
		// the activity goes on without a banner.
		try {
			//添加AdWhirlLayout 
			RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.AdsView); 
			String applicationKey = "YOUR_ADWHIRL_KEY"; 
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity, applicationKey); 
			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, adsViewHeight); 
			layout.addView(adWhirlLayout, adWhirlLayoutParams); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean checkOldSdk() {
		if (Build.VERSION.SDK.equalsIgnoreCase("3")) {  
			return true;
		} else {
			return false;
		} 
	}
}
