package com.drarevo.defineezan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the home-screen tests and the start share: launching, tapping list rows, the database. */
final class Screens {

	private Screens() {
	}

	/** As a device does: an activity that finishes in onCreate is not started or resumed. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	/** The next activity the given one started, launched. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + i);
		}
		return launch(type, i);
	}

	static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps the toggle (or button) of the list row that shows the given text. */
	static void pick(ListView list, String text, int button) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("|" + text + "|")) {
				list.getChildAt(i).findViewById(button).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** The visible texts under a view, each between bars. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder("|");
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static SQLiteDatabase db() throws Exception {
		MyDataBaseHelper h = new MyDataBaseHelper(RuntimeEnvironment.getApplication());
		h.createDataBase();
		return h.getWritableDatabase();
	}

	static int count(String sql, String... args) throws Exception {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** Saves a city with one day's times, as the pickers do; day 0 is today. */
	static void city(String name, int sehirId, int day, String... times) throws Exception {
		SQLiteDatabase db = db();
		ContentValues u = new ContentValues();
		u.put("sehir_id", sehirId);
		u.put("sehir_name", name);
		if (count("SELECT count(*) FROM usersehir WHERE sehir_name=?", name) == 0) {
			db.insert("usersehir", null, u);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String tarih = f.format(new Date(System.currentTimeMillis() + day * 86400000L));
		ContentValues v = new ContentValues();
		String[] keys = {"imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi"};
		for (int i = 0; i < 6; i++) {
			v.put(keys[i], times[i]);
		}
		v.put("sehir_adi", name);
		v.put("sehir_id", String.valueOf(sehirId));
		v.put("tarih", tarih);
		v.put("tarih_l", f.parse(tarih).getTime());
		db.insert("ezanvakitleri", null, v);
		db.close();
	}
}
