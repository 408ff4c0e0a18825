/*
 * Stand-in for Google Play Services' GoogleCloudMessaging (com.google.android.gms.gcm,
 * play-services-gcm), which no registry serves: DeviceTokenHelper asks it for a registration
 * token. There is no push service here, so register() makes one up.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** Returns a new token made up for this call. */
	public String register(String... senderIds) throws IOException {
		// senderIds is ignored and nothing is thrown; the library throws IOException when
		// registration fails.
		return "stub-" + UUID.randomUUID().toString();
	}
}
