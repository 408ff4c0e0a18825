/*
 * onReceive ignores the incoming intent and always starts ScheduledService with an explicit
 * intent. scheduleAlarms must run once, from a caller outside this class, before any broadcast
 * arrives.
 */
package com.drarevo.defineezan.registerdaily;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * The daily rebuild of the prayer alarms: scheduleAlarms sets a repeating alarm at 00:01 each
 * day whose broadcast comes back here and starts ScheduledService. Calling it again replaces
 * the alarm, since the PendingIntent is the same.
 */
public class PollReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ScheduledService.class));
	}

	public static void scheduleAlarms(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Same context class, request code 0, flags 0 and the same explicit intent resolve to the
		// same PendingIntent, so setRepeating replaces the earlier alarm instead of adding a
		// second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PollReceiver.class), 0);

		Calendar c = Calendar.getInstance();
		// The first trigger is always the next calendar day at 00:01:00.000. Called at 23:59, it
		// fires two minutes later; called at 00:00, it fires about 24 hours and one minute later.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 1);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// RTC_WAKEUP counts wall-clock time and wakes the device. INTERVAL_DAY then repeats every
		// 24 hours from the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
}
