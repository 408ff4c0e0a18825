/*
 * Drives a home-screen widget that shows six times of day, read from a local SQLite table for the
 * city saved in preferences. It shades the row whose time passed last and counts down to the next
 * one. onEnabled schedules a repeating wake-up broadcast and onDisabled cancels it. onUpdate opens
 * the database through the static helper and calls updateAppWidget for each instance.
 * updateAppWidget passes defineTimeAfter's result, which also fills the static lists and the six
 * time views, to getRemainingTime and highLight. When no time is left today, the resulting
 * exception switches it to tomorrow's first time.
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

/**
 * Implementation of App LargeWidget functionality.
 */
public class DefineLargeWidget extends AppWidgetProvider
{
	/**
	 * Opened from myDbHelper in defineTimeAfter and closed again at the end of that call.
	 */
	private static SQLiteDatabase db;
	/**
	 * Replaced on every onUpdate; defineTimeAfter reads it, so onUpdate must have run in this
	 * process first or it is null there.
	 */
	private static MyDataBaseHelper myDbHelper;
	public static String MY_LARGE_WIDGET_UPDATE = "MY_OWN_LARGE_WIDGET_UPDATE";
	/**
	 * Times still ahead of now (mode 0) or tomorrow's first time (mode 1); entry 0 is the
	 * countdown target.
	 */
	private static ArrayList<Date> date_list = new ArrayList<Date>();
	/**
	 * Today's times at or before now; its size, 0 to 6, becomes the highlight index.
	 */
	private static ArrayList<Date> before_list = new ArrayList<Date>();
	/**
	 * 86,400,000, which still fits an int; used to shift an instant by one day.
	 */
	private static int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Set by SaveAlarmManager so onDisabled can cancel the same alarm later.
	 */
	static AlarmManager myAlarmManager;
	static PendingIntent myPendingIntent;
	static String strWidgetText = "";

	@Override
	public void onEnabled(final Context context)
	{
		super.onEnabled(context);
		Intent intent = new Intent(MY_LARGE_WIDGET_UPDATE);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, intent, 0);
		final AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// First delivery comes 10 seconds from now, then every 60,000 ms; RTC_WAKEUP delivers it
		// even while the device sleeps.
		calendar.add(Calendar.SECOND, 10);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 1000 * 60, pendingIntent);
		SaveAlarmManager(alarmManager, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		Bundle extras = intent.getExtras();

		// Only broadcasts that carry extras lead to a refresh here.
		if (extras != null)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// Ids are looked up by this provider's component rather than taken from the intent, so
			// all placed instances are refreshed.
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), DefineLargeWidget.class.getName());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Failures in createDataBase and openDataBase are swallowed; any problem shows up later in
		// defineTimeAfter, which makes updateAppWidget fall back to mode 1.
		myDbHelper = new MyDataBaseHelper(context); // Create Database
		try
		{
			myDbHelper.createDataBase();
		} catch (Exception ioe)
		{
		}
		try
		{
			myDbHelper.openDataBase(); // open
		} catch (Exception sqle)
		{
		}

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++)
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
		// If onEnabled never set these fields in this process (it was restarted since), the same
		// alarm and PendingIntent are built again to cancel it.
		try
		{
			if (myPendingIntent == null)
				SaveAlarmManager((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
						PendingIntent.getBroadcast(context, 0, new Intent(MY_LARGE_WIDGET_UPDATE), 0));
			myAlarmManager.cancel(myPendingIntent);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Mode 0 reads today's row, writes its six HH:mm times (columns 1 to 6) into the widget, and
	 * sorts them into date_list (after now) or before_list (at or before now); mode 1 reads only
	 * column 1 of tomorrow's row. Returns date_list's first entry as hour:minute:00 without zero
	 * padding, e.g. 05:07 gives "5:7:00". If date_list is empty, because all six have passed or
	 * the query failed, get(0) throws IndexOutOfBoundsException, which updateAppWidget uses to
	 * switch to mode 1.
	 */
	public static String defineTimeAfter(int mode, Context context,
			RemoteViews updateViews) throws ParseException
	{
		date_list.clear();
		String sehir = context.getSharedPreferences("DefineEzan", Context.MODE_PRIVATE).getString(
				"sehir_adi", "");
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Formatting and parsing again keeps only hour and minute on the epoch day, so the value
		// compares directly with the parsed column times; seconds are dropped.
		Date CurrentTime = dateFormat.parse(dateFormat
				.format(new java.util.Date()));
		db = myDbHelper.getWritableDatabase();
		try
		{
			Cursor c;
			if (mode == 0)
			{
				// The row is chosen by comparing tarih_l with giveDate's local-midnight
				// millisecond value; the city is passed as a bound argument.
				c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="
						+ giveDate(0) + " AND sehir_adi=?",
						new String[] { sehir });

				if (c.moveToFirst())
				{
					while (!c.isAfterLast())
					{
						// Cleared for each row, so with several matching rows only the last row's
						// count remains, while date_list keeps collecting.
						before_list.clear();
						for (int i = 1; i < 7; i++)
						{
							// Set before parsing, so the view shows the raw text even if that
							// value then fails to parse.
							fillImsakiye(i, c.getString(i), updateViews);
							Date EndTime = dateFormat.parse(c.getString(i));
							if (CurrentTime.before(EndTime))
								date_list.add(EndTime);
							// A time equal to now counts as passed: at exactly 12:30, a 12:30
							// entry goes to before_list and the following time becomes the target.
							if (CurrentTime.after(EndTime)
									|| CurrentTime.equals(EndTime))
								before_list.add(EndTime);
						}
						c.moveToNext();
					}
				}
				c.close();
			} else
			{
				c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="
						+ giveDate(1) + " AND sehir_adi=?",
						new String[] { sehir });

				if (c.moveToFirst())
				{
					while (!c.isAfterLast())
					{
						date_list.add(dateFormat.parse(c.getString(1)));
						c.moveToNext();
					}
				}
				c.close();
			}

		} catch (Exception e)
		{
		}
		db.close();
		return date_list.get(0).getHours() + ":"
				+ date_list.get(0).getMinutes() + ":" + "00";
	}

	/**
	 * Returns local midnight of today (mode 0) or of the day 24 hours ahead (mode 1) in
	 * milliseconds. Formatting to yyyy-MM-dd and parsing back drops the time of day.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long giveDate(int mode) throws ParseException
	{
		Calendar cal = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date zero = new Date();
		if (mode == 0)
			zero = sdf.parse(sdf.format(cal.getTime()));
		else
			zero = sdf.parse(sdf.format(cal.getTimeInMillis() + MILLIS_IN_DAY));
		return zero.getTime();
	}

	/**
	 * Builds today's date at timeAfter's hour and minute with seconds 0, subtracts now, and in
	 * mode 1 adds a day first. The result is cut to whole minutes: from 13:00:20 to 15:45:00 is 2
	 * h 44 min 40 s, shown as "02:44". Returns "" if timeAfter does not parse.
	 */
	public static String getRemainingTime(final String timeAfter, int mode)
	{
		final Calendar cal = Calendar.getInstance();
		String Diff = "";
		try
		{
			final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			final Date target = cal.getTime();
			target.setHours(format.parse(timeAfter).getHours());
			target.setMinutes(format.parse(timeAfter).getMinutes());
			target.setSeconds(0);
			// target and now are separate copies of the same instant, so setting target leaves
			// "now" unchanged.
			final Date now = cal.getTime();
			long millis = 0;
			if (mode == 0)
				millis = target.getTime() - now.getTime();
			else
				millis = (target.getTime() + MILLIS_IN_DAY) - now.getTime();

			// Hours is the whole-hour part; Mins is what remains after removing those hours, 0 to
			// 59.
			final int Hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
			final int Mins = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS
					.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
			Diff = String.format("%02d:%02d", Hours, Mins);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return Diff;
	}

	/**
	 * index is the number of today's times that have passed. All six rows are reset to
	 * transparent, then the row at index gets the shadow and the label names the upcoming time.
	 * With three passed times (index 3), widget_ogle_ly, the third row, is shaded and the fourth
	 * time is named. Index 0 shades widget_yatsi_ly, the last row. Other values leave every row
	 * clear and the label unchanged.
	 */
	public static void highLight(int index, RemoteViews updateviews)
	{
		updateviews.setInt(R.id.widget_yatsi_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_imsak_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_gunes_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_ogle_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_ikindi_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		updateviews.setInt(R.id.widget_aksam_ly, "setBackgroundColor",
				android.graphics.Color.TRANSPARENT);
		switch (index)
		{
		case 0:
			updateviews.setInt(R.id.widget_yatsi_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "İmsaka");
			break;

		case 1:
			updateviews.setInt(R.id.widget_imsak_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "Güneşe");
			break;

		case 2:
			updateviews.setInt(R.id.widget_gunes_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "Öğleye");
			break;

		case 3:
			updateviews.setInt(R.id.widget_ogle_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "İkindiye");
			break;
		case 4:
			updateviews.setInt(R.id.widget_ikindi_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "Akşama");
			break;
		case 5:
			updateviews.setInt(R.id.widget_aksam_ly, "setBackgroundResource",
					R.drawable.widget_shadow);
			updateviews.setTextViewText(R.id.after_name_large_tv, "Yatsıya");
			break;
		}
	}

	/**
	 * Maps cursor columns 1 to 6 onto the six time views in row order; any other position is
	 * ignored.
	 */
	public static void fillImsakiye(int pos, String time, RemoteViews updateViews)
	{
		switch (pos)
		{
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
		}
	}
	
	/**
	 * Tapping the widget opens MainActivity. The countdown first uses today's remaining times. Any
	 * exception other than ParseException, such as the empty-list IndexOutOfBoundsException after
	 * the last time, retries with tomorrow's first time and index 0. A ParseException is only
	 * logged.
	 */
	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId)
	{
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		final RemoteViews updateViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_large_layout);
		updateViews.setOnClickPendingIntent(R.id.widget_large_ly, pendingIntent);
		try
		{
			updateViews.setTextViewText(R.id.after_remaining_large,
					getRemainingTime(defineTimeAfter(0, context, updateViews), 0));
			// Relies on before_list as just filled by the defineTimeAfter call above, so it must
			// stay after that call.
			highLight(before_list.size(), updateViews);
		} catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception zex)
		{
			try
			{
				// Both calls use mode 1, meaning tomorrow's row and a countdown shifted by one
				// day: at 23:00 with tomorrow's first time at 05:10, this shows "06:10".
				updateViews.setTextViewText(R.id.after_remaining_large,getRemainingTime(defineTimeAfter(1, context, updateViews),1));
				highLight(0, updateViews);
			} catch (ParseException e)
			{
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		// Pushed even if both attempts failed; views never set keep their layout text.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}
	
	/**
	 * Keeps both objects in static fields, which last only as long as the process.
	 */
	static void SaveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent)
	{
		myAlarmManager = tAlarmManager;
		myPendingIntent = tPendingIntent;
	}
}
