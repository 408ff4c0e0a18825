/*
 * Gives bound clients direct access to this service through ServiceBinder, then runs each alarm
 * request as an AlarmTaskRapor with the service as its context.
 */
package com.drarevo.defineezan.localpushrapor;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Bound service behind ScheduleClientRapor: each setAlarm runs one AlarmTaskRapor.
 */
public class ScheduleServiceRapor extends Service {

	private final IBinder mBinder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public ScheduleServiceRapor getService() {
			return ScheduleServiceRapor.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setAlarm(Calendar c, int AlarmID) {
		// run is called directly, with no new thread, so setAlarm returns only after the task has
		// finished on the caller's thread.
		new AlarmTaskRapor(this, c, AlarmID).run();
	}
}
