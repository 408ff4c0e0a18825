/*
 * Drives a home-screen widget that shows six HH:mm times from the ezanvakitleri table and puts a
 * shadow background on one of six layouts. The times come from the row for today's date and the
 * sehir_adi stored in preferences. onEnabled starts a one-minute repeating alarm. Each refresh
 * goes through onUpdate, which sets the static database helper, and then through updateAppWidget
 * for each instance. updateAppWidget calls defineTimeAfter, which writes the texts and sorts the
 * times into the static date_list and before_list; highLight then marks a layout chosen by the
 * size of before_list.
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
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DefineTransparentWidget extends AppWidgetProvider 
{

	/**
	 * Action of the alarm broadcast. onEnabled and onDisabled both build an Intent from it, and
	 * those Intents must be equal so the second PendingIntent matches the first and can cancel the
	 * alarm.
	 */
	public static String MY_TRANSPARENT_WIDGET_UPDATE = "MY_OWN_TRANSPARENT_WIDGET_UPDATE";

	private static MyDataBaseHelper myDbHelper;
	private static SQLiteDatabase db; 
	/**
	 * Times later than now, in column order. defineTimeAfter clears it on every call and returns
	 * its first entry.
	 */
	private static ArrayList<Date> date_list = new ArrayList<Date>();
	/**
	 * Times at or before now from the last row read in mode 0. Its size selects the marked layout,
	 * and a mode 1 call leaves it untouched.
	 */
	private static ArrayList<Date> before_list = new ArrayList<Date>();
	/**
	 * 86,400,000 ms, which fits in an int; giveDate adds it to a long.
	 */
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

		Intent intent = new Intent(MY_TRANSPARENT_WIDGET_UPDATE);
		// Request code 0 with no flags gives back the same PendingIntent for any equal Intent,
		// which lets onDisabled rebuild it to cancel the alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0); 

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 10);
		// First fire is 10 seconds from now, then every 60,000 ms; RTC_WAKEUP wakes the device for
		// each one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),1000 * 60, pendingIntent);
		SaveAlarmManager(alarmManager, pendingIntent);
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);

		Bundle extras = intent.getExtras();
		// Only broadcasts that carry extras refresh here; super.onReceive has already routed the
		// standard widget broadcasts to their callbacks.
		if (extras != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), DefineTransparentWidget.class.getName());
			// Every placed instance of this provider is fetched, so one alarm refreshes all of
			// them.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// A new helper replaces the static one on each update. defineTimeAfter dereferences
		// myDbHelper, so this must run before updateAppWidget. Failures in create or open are
		// passed over here.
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
		      // If the static fields were never set in this process (it was restarted since
		      // onEnabled), the same alarm and PendingIntent are built again to cancel it.
		      if (myPendingIntent == null)
		    	  SaveAlarmManager((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), PendingIntent.getBroadcast(context, 0, new Intent(MY_TRANSPARENT_WIDGET_UPDATE), 0));
		      myAlarmManager.cancel(myPendingIntent);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Reads the row for today (mode 0) or tomorrow (any other mode) and returns the first
	 * date_list entry as "H:m:00" with no zero padding, so 5:07 gives "5:7:00". Mode 0 also writes
	 * all six columns into updateViews. If no time is left today, date_list is empty and get(0)
	 * throws IndexOutOfBoundsException, which updateAppWidget uses to switch to mode 1. Exceptions
	 * inside the query block are dropped and leave date_list as far as it got.
	 */
	public static String defineTimeAfter(int mode , Context context , RemoteViews updateViews) throws ParseException
	{
		date_list.clear();
		String sehir = context.getSharedPreferences("DefineEzan", Context.MODE_PRIVATE).getString("sehir_adi", "");
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Formatting and reparsing as HH:mm drops the seconds and the date, so now and each column
		// time fall on the same day and compare by minute only.
		Date CurrentTime = dateFormat.parse(dateFormat.format(new Date()));
		// Depends on onUpdate having set myDbHelper; the database is closed again at the end of
		// every call.
		db = myDbHelper.getWritableDatabase();
		try
		{
			if(mode == 0)
			{
				// tarih_l must hold the midnight timestamp that giveDate produces; the city value
				// is bound as a parameter.
				Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l=" + giveDate(0) + " AND sehir_adi=?", new String[] { sehir });
				if (c.moveToFirst()) 
				{
					while ( c.isAfterLast() == false ) 
					{
						// Cleared for each row, so when several rows match, only the last row's
						// passed times count.
						before_list.clear();
						int i = 1;
						// Reads columns 1 to 6 and skips column 0.
						while (i < 7) 
						{
							fillImsakiye(i, c.getString(i), updateViews);
							Date EndTime = dateFormat.parse(c.getString(i));
							if(CurrentTime.before(EndTime))
								date_list.add(EndTime);
							// A time equal to the current minute counts as passed, not as
							// upcoming.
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
				// Uses only column 1 of tomorrow's row and does not refill the six texts.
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

		// Throws when date_list is empty; callers rely on this to fall back to mode 1.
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
	 * First resets all six backgrounds to transparent, so at most one shadow remains, then shadows
	 * the layout for index; indexes outside 0 to 5 mark none. For k of 1 or more, index k matches
	 * the layout of column k, the last passed time. At 13:00 with 05:00, 06:30, 12:45, 16:00,
	 * 19:00, 20:30, three times have passed and widget_ogle_ly is marked. Index 0 marks the layout
	 * of column 6.
	 */
	public static void highLight(int index , RemoteViews updateviews)
	{
		updateviews.setInt(R.id.widget_yatsi_ly, "setBackgroundColor", Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_imsak_ly, "setBackgroundColor", Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_gunes_ly, "setBackgroundColor", Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_ogle_ly, "setBackgroundColor", Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_ikindi_ly, "setBackgroundColor", Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_aksam_ly, "setBackgroundColor", Color.TRANSPARENT);
		switch (index) {
		case 0:
			updateviews.setInt(R.id.widget_yatsi_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;
		case 1:
			updateviews.setInt(R.id.widget_imsak_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;
		case 2:
			updateviews.setInt(R.id.widget_gunes_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;
		case 3:
			updateviews.setInt(R.id.widget_ogle_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;
		case 4:
			updateviews.setInt(R.id.widget_ikindi_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;
		case 5:
			updateviews.setInt(R.id.widget_aksam_ly, "setBackgroundResource", R.drawable.widget_shadow);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Maps column positions 1 to 6 onto the six text views; any other position is ignored.
	 */
	public static void fillImsakiye(int pos , String time , RemoteViews updateViews)
	{
		switch (pos) {
		case 1:
			updateViews.setTextViewText(R.id.widget_imsak, time);
			break;
		case 2:
			updateViews.setTextViewText(R.id.widget_gunes, time);
			break;
		case 3:
			updateViews.setTextViewText(R.id.widget_ogle, time);
			break;
		case 4:
			updateViews.setTextViewText(R.id.widget_ikindi, time);
			break;
		case 5:
			updateViews.setTextViewText(R.id.widget_aksam, time);
			break;
		case 6:
			updateViews.setTextViewText(R.id.widget_yatsi, time);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the whole RemoteViews for one instance and pushes it. A tap on the root layout opens
	 * MainActivity through a request-code-0 PendingIntent that all instances share.
	 */
	public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId) 
	{

		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_layout);
		updateViews.setOnClickPendingIntent(R.id.widget_transparent_ly, pendingIntent);
		try
		{
				// Only the side effects of mode 0 are used here, the written texts and
				// before_list; the returned string is discarded.
				defineTimeAfter(0, context , updateViews);
				// Not reached when every time has passed, because defineTimeAfter throws first.
				highLight(before_list.size() , updateViews);
		}catch(Exception e)
		{
			try {
				// updateViews keeps whatever texts the mode 0 call wrote before it threw, and
				// highLight(0) marks the layout of column 6.
				defineTimeAfter(1,context,updateViews);
				highLight(0 , updateViews);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Pushed even when both attempts fail, so the instance still gets its click target.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews); //updating widget
	}

	/**
	 * Keeps the alarm and its PendingIntent in statics so onDisabled can cancel them.
	 */
	static void SaveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent) 
	{
	    myAlarmManager = tAlarmManager;
	    myPendingIntent = tPendingIntent;
	}
}
