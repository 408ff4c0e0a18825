/*
 * Every client gets the same binder, and its getService returns this instance, so clients call
 * setAlarm directly as a plain method. Each request becomes one AlarmTask.
 */
package com.drarevo.defineezan.task;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Bound service behind ScheduleClient: each setAlarm runs one AlarmTask.
 */
public class ScheduleService extends Service {

	private final IBinder mBinder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setAlarm(Calendar c, int AlarmID, String vakit_adi, boolean setcancel) {
		// run executes on the caller's thread, so setAlarm returns only once AlarmTask has
		// finished setting or cancelling.
		new AlarmTask(this, c, AlarmID, vakit_adi, setcancel).run();
	}
}
