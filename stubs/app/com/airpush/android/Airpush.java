/* Stand-in of the Airpush ad SDK: taking the app id and key starts nothing, so no push ads are shown. */
package com.airpush.android;

import android.content.Context;

public class Airpush {
	public Airpush(Context context, String appId, String apiKey, boolean testMode,
			boolean enablePushNotification, boolean enableIconAd) {
	}
}
