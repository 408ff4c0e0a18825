/*
 * Helpers shared by the alarm tests. They cover ints under the "state" key of named preference
 * files, today's date strings and epoch times, a one-row timetable for CITY, and lookups over the
 * shadow alarm manager's schedule. Service alarms are found by the request code of their
 * PendingIntent. Any other alarm appears as -1 in codes().
 */
package com.drarevo.defineezan.alarms;

import static com.drarevo.defineezan.Screens.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.drarevo.defineezan.Host;
import com.drarevo.defineezan.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Today's rows, the prefs and the alarms the tests of this issue look at. */
final class Fixtures {

	static final String CITY = "Konya";

	private Fixtures() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void put(String file, int value) {
		prefs(file).edit().putInt("state", value).commit();
	}

	static int get(String file) {
		// An unset file gives -1, which stays distinct from a stored offset of 0.
		return prefs(file).getInt("state", -1);
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The date plusDays from today in pattern. */
	static String day(int plusDays, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		// SimpleDateFormat and Calendar both use the default zone, so the date agrees with the
		// clock the tests set.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Epoch ms of HH:mm today. */
	static long at(String hhmm) throws Exception {
		// For example, at("23:54") parses today's date plus " 23:54" into epoch ms in the default
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(0, "yyyy-MM-dd") + " " + hhmm).getTime();
	}

	/** Makes it noon now (a zone of its own) and CITY current with today's six times (imsak..yatsi). */
	static void today(String... times) throws Exception {
		// 12 × 3 600 000 ms is noon, so any of the six times before 12:00 count as passed.
		Host.clockAt(12 * 3600000L);
		prefs("DefineEzan").edit().putString("sehir_adi", CITY).commit();
		// The row is keyed by the date string, and the tarih column is filled through day(0, …).
		Screens.insert("ezanvakitleri", Screens.timesRow(times, "sehir_adi", CITY, "sehir_id", "1", "tarih", day(0, "yyyy-MM-dd")));
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarms that start a service, by request code (null where none). */
	static ScheduledAlarm alarm(int code) {
		for (ScheduledAlarm a : alarms()) {
			// Broadcast alarms such as the daily poll are skipped. The first service alarm with
			// the code is returned.
			if (shadowOf(a.operation).isService() && shadowOf(a.operation).getRequestCode() == code) {
				return a;
			}
		}
		return null;
	}

	static List<Integer> codes() {
		List<Integer> l = new ArrayList<Integer>();
		for (ScheduledAlarm a : alarms()) {
			l.add(shadowOf(a.operation).isService() ? shadowOf(a.operation).getRequestCode() : -1);
		}
		return l;
	}
}
