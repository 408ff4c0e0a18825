/*
 * Stand-in for the old GCM client library (com.google.android.gcm, gcm.jar), which no registry
 * serves: the call MainActivity makes (onDestroy) and the library's registration calls. There is
 * no push service here: register() makes up an id, keeps it, and hands the app's GCMIntentService
 * the REGISTRATION intent the service would have sent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Every device here can take part, so there is nothing to check. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" before register() has run. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Makes up a registration id, stores it (a new id is not yet on the app's server) and starts
	 * the app's GCMIntentService with a REGISTRATION intent that carries it.
	 */
	public static void register(Context context, String... senderIds) {
		// senderIds is ignored; the library sends them to the push service, and the id comes back
		// later from it.
		String regId = "stub-" + UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).putBoolean(KEY_ON_SERVER, false).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		intent.setClassName(context, GCMBroadcastReceiver.serviceClassName(context));
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		// Only the stored flag counts here; the library also treats the flag as expired after its
		// lifespan, seven days by default.
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing is held between calls, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
