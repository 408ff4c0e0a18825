/*
 * Runs on a scheduled trigger and opens the NotifyUser activity in a new task while holding a wake
 * lock, which it then releases.
 */
package com.drarevo.defineezan.registerdaily;

import android.app.IntentService;
import android.content.Intent;

import com.drarevo.defineezan.WakeLocker;
import com.drarevo.defineezan.notification.NotifyUser;

public class ScheduledService extends IntentService {

	public ScheduledService() {
        super("ScheduledService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		//ON TIME ACTION
		Intent i = new Intent(this, NotifyUser.class);
		// startActivity is called from a service rather than an activity, so the new-task flag is
		// required.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WakeLocker wakelock = new WakeLocker();
		wakelock.acquire(getApplicationContext());
		startActivity(i);
		stopSelf();
		WakeLocker.release();
	}
}
