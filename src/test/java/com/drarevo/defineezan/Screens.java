/*
 * These helpers are shared by the Robolectric tests: they launch activities, tap list rows and
 * dialogs, read visible text, and seed or query the app's SQLite database and preferences. Each
 * database helper opens its own connection through MyDataBaseHelper and closes it before
 * returning, so database checks can be mixed freely with screen work. texts flattens a view tree
 * into a bar-separated string, which assertions and pick match against.
 */
package com.drarevo.defineezan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the tests and the start share: launching, tapping, reading views, prefs, the database. */
public final class Screens {

	private Screens() {
	}

	/** As a device does: an activity that finishes in onCreate is not started or resumed. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		if (!c.get().isFinishing()) {
			// An activity that called finish during create stays at created, so its later
			// callbacks never run and the finishing instance is returned.
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	/** The next activity the given one started, launched. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails with the intent in the message when nothing was started or a different class was.
		// getNextStartedActivity consumes the intent, so a second call sees the one after it.
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + i);
		}
		return launch(type, i);
	}

	/** The class name of the next activity the given one started. */
	static String nextStartedClassName(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Starts the screen and idles until its list (or grid) shows rows from its adapter. */
	@SuppressWarnings("unchecked")
	static <T extends AdapterView<?>> T openFilledList(Class<? extends Activity> type, int id) throws Exception {
		final T list = (T) Robolectric.buildActivity(type).setup().get().findViewById(id);
		// Waiting for children as well as the adapter means rows have been laid out, so getChildAt
		// works at once.
		Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// populateItems creates the children without a layout pass, so getChildAt and pick can see
		// rows.
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps the toggle (or button) of the list row that shows the given text. */
	static void pick(ListView list, String text, int button) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Bars on both sides require a whole text, so "ANKARA" does not match a row reading
			// "ANKARA MERKEZ".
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
		// A view that is not visible hides its whole subtree. Blank texts are skipped, so a tree
		// with no text gives just "|".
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

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Sends one touch event at x, y in the view. */
	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Sets the date picker of the latest dialog (month from 1) and taps its select button. */
	static void pickDate(int picker, int year, int month, int day) {
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(picker)).updateDate(year, month - 1, day);
		d.findViewById(R.id.date_select_btn).performClick();
	}

	static String toast() {
		// Works only for toasts whose view contains a TextView with id R.id.text.
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The device has no network. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The state after the first run: a city picked, the device registered. */
	static void pastFirstRun() {
		prefs("DefineEzan").edit().putString("kurulum", "yes").putInt("first_launch", 1).commit();
		DeviceInfoHelper.saveDeviceToken(RuntimeEnvironment.getApplication(), "kayitli");
	}

	public static SQLiteDatabase db() throws Exception {
		MyDataBaseHelper h = new MyDataBaseHelper(RuntimeEnvironment.getApplication());
		h.createDataBase();
		return h.getWritableDatabase();
	}

	public static int count(String sql, String... args) throws Exception {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		// count(*) always returns one row, so moveToFirst succeeds and the result is that row's
		// first column.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** Inserts one row; values are column, value pairs. */
	public static void insert(String table, Object... values) throws Exception {
		SQLiteDatabase db = db();
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i += 2) {
			// Every value goes in through String.valueOf, so 9541 is stored as "9541". An
			// odd-length values array throws ArrayIndexOutOfBoundsException at the last key.
			row.put((String) values[i], String.valueOf(values[i + 1]));
		}
		// insertOrThrow raises an SQLException on a constraint failure instead of returning -1.
		db.insertOrThrow(table, null, row);
		db.close();
	}

	public static void delete(String table, String where, String... args) throws Exception {
		SQLiteDatabase db = db();
		db.delete(table, where, args);
		db.close();
	}

	/** Column, value pairs of an ezanvakitleri row: the six times (imsak..yatsi), then the given pairs. */
	public static Object[] timesRow(String[] times, Object... columnsAndValues) {
		String[] keys = {"imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi"};
		// Twelve slots hold the six name/time pairs, then the caller's pairs follow; times must
		// have at least six entries.
		Object[] row = new Object[12 + columnsAndValues.length];
		for (int i = 0; i < 6; i++) {
			row[2 * i] = keys[i];
			row[2 * i + 1] = times[i];
		}
		System.arraycopy(columnsAndValues, 0, row, 12, columnsAndValues.length);
		return row;
	}

	/** Saves a city with one day's times, as the pickers do; day 0 is today. */
	static void city(String name, int sehirId, int day, String... times) throws Exception {
		// The city row goes in once per name, but each call adds a times row, so two calls for one
		// name give two days.
		if (count("SELECT count(*) FROM usersehir WHERE sehir_name=?", name) == 0) {
			insert("usersehir", "sehir_id", sehirId, "sehir_name", name);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// day counts whole days of 86,400,000 ms, so -1 gives yesterday's yyyy-MM-dd. tarih_l is
		// that date parsed back: its midnight in the default time zone, in epoch milliseconds.
		String tarih = f.format(new Date(System.currentTimeMillis() + day * 86400000L));
		insert("ezanvakitleri", timesRow(times, "sehir_adi", name, "sehir_id", sehirId, "tarih", tarih, "tarih_l",
				f.parse(tarih).getTime()));
	}
}
