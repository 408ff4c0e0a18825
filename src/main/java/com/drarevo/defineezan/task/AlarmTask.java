package com.drarevo.defineezan.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drarevo.defineezan.objects.SharedPrefs;

import java.util.Calendar;

/**
 * Schedules (setcancel true) or cancels the alarms for one prayer time. The main alarm uses
 * request code AlarmID. An optional second alarm uses (AlarmID+1)*7, so the two PendingIntents
 * stay distinct (also for AlarmID 0) and neither replaces the other.
 */
public class AlarmTask implements Runnable
{
		// The date selected for the alarm
		private final Calendar date;
		// The android system alarm manager
		private final AlarmManager am;
		// Your context to retrieve the alarm manager from
		private final Context context;
		// Request code of the pending intent
		private final int AlarmID;
		// To know which prayer times
		private final String vakit_adi;
		// true schedules the alarm, false cancels it
		private boolean setcancel;
		private SharedPrefs sp;
		private long remaining_time = 0;

		public AlarmTask (Context context, Calendar date, int AlarmID, String vakit_adi, boolean setcancel)
		{
			this.context = context;
			this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			this.date = date;
			this.AlarmID = AlarmID;
			this.vakit_adi = vakit_adi;
			this.setcancel = setcancel;
			this.sp = new SharedPrefs(this.context);
		}

		@Override
		public void run()
		{
			// Request to start are service when the alarm date is upon us
			// We don't start an activity as we just want to pop up a notification into the system bar not a full activity
			Intent intent = new Intent(context, NotifyService.class);
			intent.putExtra(NotifyService.INTENT_NOTIFY, true);
			intent.putExtra("vakit_adi", vakit_adi);
			intent.putExtra("AlarmID", AlarmID);
			// Minutes from the time itself to this alarm, for NotifyService's text: the offset for
			// the main alarm of a prayer, 0 for the joint prayer's
			intent.putExtra("sapma", (int) (getRemainingTime(vakit_adi) / (60 * 1000L)));
			// FLAG_UPDATE_CURRENT gives a matching PendingIntent this intent's extras. Cancelling
			// only works if the same request code and intent are rebuilt here.
			PendingIntent pendingIntent = PendingIntent.getService(context, AlarmID, intent , PendingIntent.FLAG_UPDATE_CURRENT);
			if(setcancel)
			{
				// AlarmID 222 gets a daily repeating alarm. NotifyService shows the OrtakDua
				// notification for this id instead of the prayer-time one.
				if(AlarmID == 222)
				{
					//repeated daily
					am.cancel(pendingIntent);
		            // The cancel just before this clears any earlier schedule held by the same
		            // PendingIntent.
		            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		            //If there is a time that start will alarm manager, schedule it
		            if(sp.loadData("ortakSapma") != 0)
		            {
		            	// ortakSapma is in minutes. For example, 10 puts the second alarm 600000
		            	// ms after date, repeating daily under request code 1561.
		            	am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis() + (sp.loadData("ortakSapma")*60*1000), AlarmManager.INTERVAL_DAY, 
		            			PendingIntent.getService(context, (AlarmID+1)*7, new Intent(intent).putExtra("sapma", sp.loadData("ortakSapma")), PendingIntent.FLAG_UPDATE_CURRENT));
		            }
				}
				else 
				{
					//only once
					am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis() + getRemainingTime(vakit_adi), pendingIntent);
					//If there is a sapma time that start will alarm manager, schedule it
					if(getRemainingTime(vakit_adi) != 0)
					{
						// This one-time alarm has the main alarm at date plus the offset and the
						// second alarm exactly at date. Both wake the device, as the time is due.
						am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(),
		            			PendingIntent.getService(context, (AlarmID+1)*7, new Intent(intent).putExtra("sapma", 0), PendingIntent.FLAG_UPDATE_CURRENT)); 
					}
				}
			}
			else
			{
				// Cancel the alarms that correspond with the pending intents.
				am.cancel(pendingIntent);
				// The offset alarm is cancelled whatever offset is stored now (callers pass "").
				am.cancel(PendingIntent.getService(context, (AlarmID+1)*7, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
		
		/**
		 * These loaders read the per-prayer offset in minutes from the "state" key, defaulting to
		 * 0.
		 */
		public int loadImsakTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriImsakTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	    
	    public int loadGunesTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriGunesTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	    
	    public int loadOgleTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriOgleTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	    
	    public int loadIkindiTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriIkindiTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	
	    public int loadAksamTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriAksamTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	    
	    public int loadYatsiTime() {
	        String state = "state";
	        SharedPreferences prefs = context.getSharedPreferences("EzanBildirimleriYatsiTime", Context.MODE_PRIVATE);
		return prefs.getInt(state, 0);
	    }
	    
	    /**
	     * Converts the offset for a prayer name into milliseconds; 5 minutes gives 300000. The
	     * 1000L keeps the product in long arithmetic. Names not listed give 0.
	     */
	    public long getRemainingTime(String vakit_adi)
		{ 	
			remaining_time = 0;
			if(vakit_adi.equals("İmsak"))
			{
				remaining_time = loadImsakTime() * (60 * 1000L);
			}
			else if(vakit_adi.equals("Güneş"))
			{
				remaining_time = loadGunesTime() * (60 * 1000L);
			}
			else if(vakit_adi.equals("Öğle"))
			{
				remaining_time = loadOgleTime() * (60 * 1000L);
			}
			else if(vakit_adi.equals("İkindi"))
			{
				remaining_time = loadIkindiTime() * (60 * 1000L);
			}
			else if(vakit_adi.equals("Akşam"))
			{
				remaining_time = loadAksamTime() * (60 * 1000L);
			}
			else if(vakit_adi.equals("Yatsı"))
			{
				remaining_time = loadYatsiTime() * (60 * 1000L);
			}
			return remaining_time;
		}
	
}
