/*
 * Drives a small home-screen widget that counts down to the next of six times of day, stored in a
 * local SQLite table for the saved city, and labels which one comes next. onEnabled schedules a
 * repeating wake-up broadcast and onDisabled cancels it. onUpdate opens the database through the
 * static helper and calls updateAppWidget for each instance. updateAppWidget passes
 * defineTimeAfter's result to getRemainingTime and highLight. No list of times or row shading is
 * shown, only the countdown and a label.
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
 * Implementation of App DefineSmallWidget functionality.
 */
public class DefineSmallWidget extends AppWidgetProvider
{
	/**
	 * Opened in defineTimeAfter and closed at the end of each call.
	 */
	private static SQLiteDatabase db;
	/**
	 * Set by onUpdate; defineTimeAfter depends on it, so onUpdate has to run first in this
	 * process.
	 */
	private static MyDataBaseHelper myDbHelper;
	public static String MY_SMALLWIDGET_UPDATE = "MY_OWN_SMALLWIDGET_UPDATE";
	/**
	 * Future times today, or tomorrow's first time in mode 1; entry 0 is what the countdown
	 * targets.
	 */
	private static ArrayList<Date> date_list = new ArrayList<Date>();
	/**
	 * Times at or before now; its size selects the label in highLight.
	 */
	private static ArrayList<Date> before_list = new ArrayList<Date>();
	/**
	 * 86,400,000 ms, used to move a time one day ahead.
	 */
	private static int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Stored by SaveAlarmManager for onDisabled to cancel.
	 */
	static AlarmManager myAlarmManager;
	static PendingIntent myPendingIntent;
	static String strWidgetText = "";

	@Override
	public void onEnabled(final Context context)
	{
		super.onEnabled(context);
		Intent intent = new Intent(MY_SMALLWIDGET_UPDATE);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, intent, 0);
		final AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Starts 10 seconds from now and repeats every minute, waking the device if needed.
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

		// A refresh happens only for broadcasts with extras; ids then come from this provider's
		// component, covering all its instances.
		if (extras != null)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), DefineSmallWidget.class.getName());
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

		// Errors while creating or opening the database are ignored here; they surface in
		// defineTimeAfter and push updateAppWidget to mode 1.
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
		try
		{
			// If the fields were never set in this process (it was restarted since onEnabled), the
			// same alarm and PendingIntent are built again to cancel it.
			if (myPendingIntent == null)
				SaveAlarmManager((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
						PendingIntent.getBroadcast(context, 0, new Intent(MY_SMALLWIDGET_UPDATE), 0));
			myAlarmManager.cancel(myPendingIntent);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Mode 0 parses today's columns 1 to 6 (HH:mm), putting future ones in date_list and the rest
	 * in before_list; mode 1 takes only column 1 of tomorrow's row. Returns the first date_list
	 * entry as unpadded "H:M:00", e.g. "6:30:00". An empty date_list makes get(0) throw, which is
	 * how updateAppWidget learns that today's times are used up.
	 */
	public static String defineTimeAfter(int mode, Context context)
			throws ParseException
	{
		date_list.clear();
		String sehir = context.getSharedPreferences("DefineEzan", Context.MODE_PRIVATE).getString(
				"sehir_adi", "");
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Round-tripping through "HH:mm" puts now on the epoch day at minute resolution, matching
		// the parsed column values.
		Date CurrentTime = dateFormat.parse(dateFormat
				.format(new java.util.Date()));
		db = myDbHelper.getWritableDatabase();
		try
		{
			Cursor c;
			if (mode == 0)
			{
				c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="
						+ giveDate(0) + " AND sehir_adi=?",
						new String[] { sehir });

				if (c.moveToFirst())
				{
					while (!c.isAfterLast())
					{
						before_list.clear();
						for (int i = 1; i < 7; i++)
						{
							Date EndTime = dateFormat.parse(c.getString(i));
							if (CurrentTime.before(EndTime))
								date_list.add(EndTime);
							// Equal to now counts as passed, so a time is dropped as target in the
							// very minute it is reached.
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
	 * Local midnight of today (mode 0) or tomorrow (mode 1) as epoch milliseconds, used to match
	 * the row.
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
	 * Difference from now to timeAfter's hour and minute today, plus one day in mode 1, shown as
	 * "HH:mm" truncated to whole minutes. E.g. now 18:05:30, target 19:50 gives 1 h 44 min 30 s,
	 * so "01:44". A parse failure returns "".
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
			final Date now = cal.getTime();
			long millis = 0;
			if (mode == 0)
				millis = target.getTime() - now.getTime();
			else
				millis = (target.getTime() + MILLIS_IN_DAY) - now.getTime();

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
	 * index is the count of passed times; each value 0 to 5 sets the label naming the next time,
	 * e.g. 2 means two have passed and the third is named. Any other value leaves the label as it
	 * was.
	 */
	public static void highLight(int index, RemoteViews updateviews)
	{

		switch (index)
		{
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
		}
	}

	/**
	 * Clicking opens MainActivity. Today's countdown is tried first; a non-ParseException failure
	 * retries with tomorrow's first time and label index 0, while a ParseException is only logged.
	 */
	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId)
	{
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		final RemoteViews updateViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_small_layout);
		updateViews.setOnClickPendingIntent(R.id.widget_small_ly, pendingIntent);
		try
		{
			updateViews.setTextViewText(R.id.after_remaining,
					getRemainingTime(defineTimeAfter(0, context), 0));
			// Must follow defineTimeAfter, which has just refilled before_list.
			highLight(before_list.size(), updateViews);
		} catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception zex)
		{
			try
			{
				// At 22:00 with tomorrow's first time at 05:15, mode 1 gives 7 h 15 min, shown as
				// "07:15".
				updateViews.setTextViewText(R.id.after_remaining,
						getRemainingTime(defineTimeAfter(1, context), 1));
				highLight(0, updateViews);
			} catch (ParseException e)
			{
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		// Runs even if both attempts failed; views never set keep their layout text.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}

	/**
	 * Static storage only lasts for the process, which is why onDisabled can rebuild the objects.
	 */
	static void SaveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent)
	{
		myAlarmManager = tAlarmManager;
		myPendingIntent = tPendingIntent;
	}
}
