package com.drarevo.defineezan.localpushrapor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules one report alarm that starts NotifyServiceRapor at the given time.
 */
public class AlarmTaskRapor implements Runnable {

	private final Context context;
	private final AlarmManager am;
	private final Calendar date;
	
	private final int AlarmID;

	public AlarmTaskRapor(Context context,Calendar date,int AlarmID) {
		this.context = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.AlarmID = AlarmID;

	}

	@Override
	public void run() {
		Intent intent = new Intent(context, NotifyServiceRapor.class);
		
		// By putting this in we will be checking, when we get to the service,
		// that we came from an alarm and not from a bootup

		intent.putExtra(NotifyServiceRapor.INTENT_NOTIFY, true);
		// AlarmID is the request code, so scheduling again with the same ID replaces the earlier
		// alarm instead of adding one; FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pendingIntent = PendingIntent.getService(context, AlarmID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time and does not wake the device; a time already past fires at
		// once.
		am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
		}
}
