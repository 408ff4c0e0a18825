package com.drarevo.defineezan.alarms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Today's rows and the alarms the tests of this issue look at. */
final class Fixtures {

	static final String CITY = "Konya";

	private Fixtures() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void put(String file, int value) {
		app().getSharedPreferences(file, 0).edit().putInt("state", value).commit();
	}

	static int get(String file) {
		return app().getSharedPreferences(file, 0).getInt("state", -1);
	}

	/** The date plusDays from today in pattern. */
	static String day(int plusDays, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Epoch ms of HH:mm today. */
	static long at(String hhmm) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(0, "yyyy-MM-dd") + " " + hhmm).getTime();
	}

	static SQLiteDatabase db() throws Exception {
		MyDataBaseHelper h = new MyDataBaseHelper(app());
		h.createDataBase();
		return h.getWritableDatabase();
	}

	/** Makes it noon now (a zone of its own) and CITY current with today's six times (imsak..yatsi). */
	static void today(String... times) throws Exception {
		long day = 86400000L;
		long offset = ((day / 2 - System.currentTimeMillis()) % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Noon"));
		app().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE).edit().putString("sehir_adi", CITY).commit();
		String[] cols = { "imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi" };
		ContentValues v = new ContentValues();
		for (int i = 0; i < 6; i++) {
			v.put(cols[i], times[i]);
		}
		v.put("sehir_adi", CITY);
		v.put("sehir_id", "1");
		v.put("tarih", day(0, "yyyy-MM-dd"));
		SQLiteDatabase db = db();
		db.insert("ezanvakitleri", null, v);
		db.close();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarms that start a service, by request code (null where none). */
	static ScheduledAlarm alarm(int code) {
		for (ScheduledAlarm a : alarms()) {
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
