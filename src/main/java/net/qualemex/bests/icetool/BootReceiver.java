/*
 * Broadcast receiver that builds the imported ad-push client with the receiving context each time
 * any broadcast reaches it, without reading the intent.
 */
package net.qualemex.bests.icetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.airpush.android.Airpush;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	//airpush
		new Airpush(context, "YOUR_APP_ID", "YOUR_API_KEY", false, true, false);
    	
    }

}
