/*
 * Drives a widget that shows how long remains until the next of six HH:mm times, with a label for
 * that time. The times come from the ezanvakitleri table for today's date and the stored
 * sehir_adi. A one-minute repeating alarm set in onEnabled leads to onUpdate, which sets the
 * static database helper and calls updateAppWidget for each instance. updateAppWidget passes the
 * next time from defineTimeAfter to getRemainingTime, then picks the label from the size of the
 * static before_list. When no time is left today, it falls back to tomorrow's first time.
 */
package com.drarevo.defineezan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DefineWidget extends AppWidgetProvider 
{

	/**
	 * Action of the alarm broadcast. onEnabled and onDisabled must build equal Intents from it so
	 * the rebuilt PendingIntent matches.
	 */
	public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE";

	private static MyDataBaseHelper myDbHelper;
	private static SQLiteDatabase db; 
	private static ArrayList<Date> date_list = new ArrayList<Date>();
	/**
	 * Times today at or before now. A size of k means k times have passed and the label of the
	 * next one is shown.
	 */
	private static ArrayList<Date> before_list = new ArrayList<Date>();
	private static int MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

	// this is AlarmManager in a static field
	static AlarmManager myAlarmManager;
	// this is PendingIntent in a static field 
	static PendingIntent myPendingIntent;

	static String strWidgetText = ""; 

	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);

		Intent intent = new Intent(MY_WIDGET_UPDATE);
		// Request code 0 with no flags gives an equal PendingIntent for an equal Intent, which
		// onDisabled relies on to cancel.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0); 

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 10);
		// Fires 10 seconds from now, then every 60,000 ms, and wakes the device each time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),1000 * 60, pendingIntent);
		SaveAlarmManager(alarmManager, pendingIntent);

	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);

		Bundle extras = intent.getExtras();
		// Only broadcasts with extras lead to a refresh of every instance of this provider.
		if (extras != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), DefineWidget.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Replaced on every update; defineTimeAfter needs it set, so updateAppWidget must come
		// after this. Create and open failures are passed over.
		myDbHelper = new MyDataBaseHelper(context);
		try 
		{
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try 
		{
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this provider 
		for (int i=0; i<N; i++) 
		{
			int appWidgetId = appWidgetIds[i];

			updateAppWidget(context, appWidgetManager, appWidgetId);

		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) 
	{
		super.onDisabled(context);
		try
		{
			// If the statics were never set in this process (it was restarted since onEnabled),
			// the same alarm and PendingIntent are built again, so the alarm is still cancelled.
			if (myPendingIntent == null)
				SaveAlarmManager((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), PendingIntent.getBroadcast(context, 0, new Intent(MY_WIDGET_UPDATE), 0));
			myAlarmManager.cancel(myPendingIntent);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Returns the first time after now in column order as "H:m:00" without zero padding, so 16:05
	 * gives "16:5:00". It reads today's row for mode 0 and tomorrow's for any other mode. An empty
	 * date_list makes get(0) throw IndexOutOfBoundsException, which is the signal updateAppWidget
	 * uses to retry with mode 1.
	 */
	public static String defineTimeAfter(int mode , Context context) throws ParseException
	{
		date_list.clear();
		String sehir = context.getSharedPreferences("DefineEzan", Context.MODE_PRIVATE).getString("sehir_adi", "");
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Reparsing the formatted time leaves only hours and minutes, so comparisons with the
		// HH:mm column values are by minute.
		Date CurrentTime = dateFormat.parse(dateFormat.format(new Date()));
		db = myDbHelper.getWritableDatabase();
		try
		{
			if(mode == 0)
			{
				Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l=" + giveDate(0) + " AND sehir_adi=?", new String[] { sehir });
				if (c.moveToFirst()) 
				{
					while ( c.isAfterLast() == false ) 
					{
						// Reset for each row, so only the last matching row decides the count.
						before_list.clear();
						int i = 1;
						while (i < 7) 
						{

							Date EndTime = dateFormat.parse(c.getString(i));
							if(CurrentTime.before(EndTime))
								date_list.add(EndTime);
							// The current minute itself counts as passed.
							if(CurrentTime.after(EndTime) || CurrentTime.equals(EndTime))
								before_list.add(EndTime);
							i++;
						}
						c.moveToNext();
					}
				}
				c.close();
			}else
			{
				// Only column 1 of tomorrow's row is added, and before_list is not changed.
				Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l=" + giveDate(1) + " AND sehir_adi=?", new String[] { sehir });
				if (c.moveToFirst()) 
				{
					while ( c.isAfterLast() == false ) 
					{	
						date_list.add(dateFormat.parse(c.getString(1)));
						c.moveToNext();
					}
				}
				c.close();
			}

		}	catch(Exception e)
		{

		}
		db.close();

		return date_list.get(0).getHours() + ":" + date_list.get(0).getMinutes() + ":" + "00";

	}

	@SuppressLint("SimpleDateFormat")
	public static long giveDate(int mode) throws ParseException
	{
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date addToDate = new Date();
		if(mode == 0)
			addToDate = sdf.parse(sdf.format(cal.getTime()));
		else
		{
			long tomorrow = cal.getTimeInMillis() + MILLIS_IN_DAY;
			addToDate = sdf.parse(sdf.format(tomorrow));
		}
		return addToDate.getTime();
	}	

	/**
	 * Returns the time left as "HH:mm", or "" if parsing fails. The target is today's date with
	 * the hours and minutes of timeAfter and zero seconds; the lenient parse also accepts unpadded
	 * fields such as "5:7:00".
	 */
	public static String getRemainingTime(String timeAfter, int mode)
	{

		Calendar cal =Calendar.getInstance();

		String diff = "";
		try{
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

			// Each getTime() call returns a new Date, so changing target does not move now.
			Date target = cal.getTime();
			target.setHours(format.parse(timeAfter).getHours());
			target.setMinutes(format.parse(timeAfter).getMinutes());
			target.setSeconds(0);
			Date now = cal.getTime();

			long millis;

			// Any mode other than 0 moves the target a day ahead. At 23:10 with tomorrow's 05:00:
			// today's 05:00 plus 86,400,000 ms minus now is 5 h 50 min, which gives "05:50".
			if(mode == 0)
				millis = target.getTime() - now.getTime();
			else
				millis = (target.getTime() + MILLIS_IN_DAY) - now.getTime();

			int Hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
			// Minutes left over after the whole hours. Both values truncate, so 2 h 59 min 30 s
			// gives "02:59".
			int Mins = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
			diff = String.format("%02d:%02d",Hours, Mins);

		}catch(Exception e){
			e.printStackTrace();
		}

		return diff;
	}

	/**
	 * Index k, the number of passed times, selects the label of column k+1. For example, three
	 * passed times select the fourth label. Values outside 0 to 5 leave the label as it is.
	 */
	public static void highLight(int index , RemoteViews updateviews)
	{
		switch (index) {
		case 0:
			updateviews.setTextViewText(R.id.after_name_tv, "İmsaka");
			break;
		case 1:
			updateviews.setTextViewText(R.id.after_name_tv, "Güneşe");
			break;
		case 2:
			updateviews.setTextViewText(R.id.after_name_tv, "Öğleye");
			break;
		case 3:
			updateviews.setTextViewText(R.id.after_name_tv, "İkindiye");
			break;
		case 4:
			updateviews.setTextViewText(R.id.after_name_tv, "Akşama");
			break;
		case 5:
			updateviews.setTextViewText(R.id.after_name_tv, "Yatsıya");
			break;
			
		default:
			break;
		}
	}

	public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId) 
	{

		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		updateViews.setOnClickPendingIntent(R.id.widget_ly, pendingIntent);
		try
		{
			// An empty date_list makes defineTimeAfter throw IndexOutOfBoundsException, which the
			// general catch below handles.
			updateViews.setTextViewText(R.id.after_remaining, getRemainingTime(defineTimeAfter(0, context),0));
			highLight(before_list.size() , updateViews);
			
		} catch (ParseException e) 
		{
			// Only the ParseException from reading the current time reaches this catch; it is
			// logged without trying tomorrow.
			e.printStackTrace();
		}catch(Exception e)
		{
			try {
				
				// Counts to tomorrow's first time with the one-day offset, and the label of column
				// 1 is shown.
				updateViews.setTextViewText(R.id.after_remaining, getRemainingTime(defineTimeAfter(1,context),1));
				highLight(0 , updateViews);
				
			} catch (ParseException e1) 
			{
					
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}

		// Pushed even if both attempts fail, so the click target is still set.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews); //updating widget
	}

	static void SaveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent) 
	{
		myAlarmManager = tAlarmManager;
		myPendingIntent = tPendingIntent;
	}
}
