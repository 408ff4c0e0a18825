/*
 * Stand-in for the old GCM client library's GCMBroadcastReceiver (com.google.android.gcm,
 * gcm.jar), which no registry serves: the receiver the manifest names for the push intents. It
 * passes the intent it gets on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, serviceClassName(context));
		// Takes no wake lock, unlike the library's receiver, which holds one while the service
		// runs.
		context.startService(service);
	}

	/** The app's service: GCMIntentService in the app's own package. */
	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
