/*
 * Stand-in for the old GCM client library's GCMBaseIntentService (com.google.android.gcm,
 * gcm.jar), which no registry serves: the base of the app's GCMIntentService. It sorts the
 * intents it is started with: a RECEIVE intent is a message (or news of deleted messages), a
 * REGISTRATION intent carries a new id, an unregistration or an error.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** The sender ids are not checked: every intent the service is started with is handled. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns true: the caller may try again later. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(this, intent);
			}
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			// gcm.jar stores a new id through GCMRegistrar and retries a SERVICE_NOT_AVAILABLE
			// error with backoff through onRecoverableError; this stub only passes each case to
			// its callback.
			if (regId != null) {
				onRegistered(this, regId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (error != null) {
				onError(this, error);
			}
		}
	}
}
