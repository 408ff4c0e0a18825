/*
 * Shows a screen of six prayer-time notification rows and, when the screen is destroyed,
 * reschedules notification alarms for today's remaining prayer times. onCreate opens the bundled
 * database through MyDataBaseHelper. It then either redirects to the hint screen or fills a swipe
 * list with minute values read from per-prayer SharedPreferences files. onDestroy loads the city's
 * timetable into ims_list with setAlarmList and posts myRunnable, which later calls writeDBAndSet.
 * That method cancels the alarms recorded in the ezanalarm table, clears it, then records and
 * schedules one alarm per selected future time. The fields time, db, sehir_adi and countAlarm are
 * shared across these calls, so the call order matters.
 */
package com.drarevo.defineezan.activities;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.NamazVakitleriAdapter;
import com.drarevo.defineezan.hints.EzanBildirimleriHint;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.NamazVakitleriObject;
import com.drarevo.defineezan.task.ScheduleClient;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EzanBildirimleri extends FragmentActivity {
	/**
	 * Timetable rows for the chosen city; setAlarmList appends to it without clearing, and
	 * writeDBAndSet reads it.
	 */
	private ArrayList<ImsakiyeObject> ims_list;
	TimePickerDialog timePickerDialog;
	TimePicker myTimePicker;
	private AQuery aq;
	private Typeface tf;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	private SharedPreferences prefs;
	private String sehir_adi;
	private Handler timer;
	/**
	 * Last timestamp parsed by convertDateToLong; it is also the fallback result on a parse
	 * failure and the instant destroyAlarm passes on.
	 */
	private long time;

	private ScheduleClient scheduleClient;
	static final int RQS_1 = 1;

	private SwipeListView swipeListView;
	private NamazVakitleriAdapter adapter;
	private List<NamazVakitleriObject> data;
	
	/**
	 * Next alarm id handed out by writeDBAndSet, reset to 1 on each run so ids form the run 1, 2,
	 * 3 and so on.
	 */
	private int countAlarm = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezan_bildirimleri);
		ims_list = new ArrayList<ImsakiyeObject>();

		timer = new Handler();

		initUI();

		// Both setup calls swallow every exception, so the screen still opens if copying or
		// opening the database fails.
		myDbHelper = new MyDataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}
		// Any hint state other than 1, including the default 0 when nothing is stored, closes this
		// screen and opens the hint screen instead.
		if (loadEzanHintState() != 1) {
			this.finish();
			Intent i = new Intent(this, EzanBildirimleriHint.class);
			startActivity(i);
			
		} else {

			data = new ArrayList<NamazVakitleriObject>();
			// Each row shows the stored minute value with a " dk" suffix; an unset preference
			// shows as "0 dk". The row order imsak, güneş, öğle, ikindi, akşam, yatsı matches the
			// digits 1 to 6 that writeDBAndSet looks for.
			data.add(new NamazVakitleriObject(this.getString(R.string.imsak_str), String.valueOf(loadImsakTime()) + " dk", ""));
			data.add(new NamazVakitleriObject(this.getString(R.string.gunes_str), String.valueOf(loadGunesTime()) + " dk", ""));
			data.add(new NamazVakitleriObject(this.getString(R.string.ogle_str), String.valueOf(loadOgleTime()) + " dk", ""));
			data.add(new NamazVakitleriObject(this.getString(R.string.ikindi_str), String.valueOf(loadIkindiTime()) + " dk", ""));
			data.add(new NamazVakitleriObject(this.getString(R.string.aksam_str), String.valueOf(loadAksamTime()) + " dk", ""));
			data.add(new NamazVakitleriObject(this.getString(R.string.yatsi_str), String.valueOf(loadYatsiTime()) + " dk", ""));

			adapter = new NamazVakitleriAdapter(this, data);

			swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);

			swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onOpened(int position, boolean toRight) {
					// While a row is swiped open its switch is made unclickable, and onClosed
					// restores it, so a tap on the exposed back view cannot toggle the switch.
					adapter.getRowViewArray().get(position).findViewById(R.id.switch_1).setClickable(false);
				}

				@Override
				public void onClosed(int position, boolean fromRight) {
					adapter.getRowViewArray().get(position).findViewById(R.id.switch_1).setClickable(true);
				}

				@Override
				public void onListChanged() {
				}

				@Override
				public void onMove(int position, float x) {
				}

				@Override
				public void onStartOpen(int position, int action, boolean right) {
					Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
				}

				@Override
				public void onStartClose(int position, boolean right) {
					Log.d("swipe", String.format("onStartClose %d", position));
				}

				@Override
				public void onClickFrontView(int position) {
					Log.d("swipe", String.format("onClickFrontView %d", position));
				}

				@Override
				public void onClickBackView(int position) {
					Log.d("swipe", String.format("onClickBackView %d", position));

				}

				@Override
				public void onDismiss(int[] reverseSortedPositions) {
					// The positions arrive in descending order, so removing from the highest index
					// down keeps the lower indices valid.
					for (int position : reverseSortedPositions) {
						data.remove(position);
					}
					adapter.notifyDataSetChanged();
				}

			});

			swipeListView.setAdapter(adapter);
		}
	}

	private void initUI() {
		
		// This "EzanBildirim" preferences file holds the string of selected prayer digits that
		// writeDBAndSet reads.
		prefs = getSharedPreferences("EzanBildirim", MODE_PRIVATE);
		scheduleClient = new ScheduleClient(EzanBildirimleri.this);
		// Binding here is undone in both onStop and onDestroy.
		scheduleClient.doBindService();
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		aq.id(R.id.ezanbildirimleri_navbar_tv).text(R.string.ezanbildirimleri_str).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.e_bildirimleri_tv).text(R.string.ezan_bildirimleri_icin_ezan_vakitleri_str).typeface(tf).textColor(Color.BLACK).textSize(16);
		aq.id(R.id.ezanbildirimleri_img).image(R.drawable.icon_settings_prayer_t);
		
		aq.id(R.id.sehirler_add_btn).background(R.drawable.btn_settings_sehirler_add_pressed_t);
		
		// Slides the finger image 2000 px to the left while fading it out over four seconds, as a
		// one-time swipe gesture cue.
		ViewPropertyAnimator.animate(aq.id(R.id.finger).getImageView()).setDuration(4000).translationX(-2000).alpha(0);

	}

	/**
	 * Each of the six save methods writes the same value under both "state" and "notify" in its
	 * own preferences file, and its load method reads only "state", defaulting to 0.
	 */
	public void saveImsakTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriImsakTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
	}

	public int loadImsakTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriImsakTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	
	public void saveGunesTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriGunesTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
	}

	public int loadGunesTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriGunesTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	
	public void saveOgleTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriOgleTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
		// Reads the value just committed back from the file and logs it.
		Log.i("hohoho", String.valueOf(prefs.getInt("notify", 0)));
	}

	public int loadOgleTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriOgleTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	
	public void saveIkindiTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriIkindiTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
	}

	public int loadIkindiTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriIkindiTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	
	public void saveAksamTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriAksamTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
	}
	
	public int loadAksamTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriAksamTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	
	public void saveYatsiTime(int value) {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriYatsiTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.putInt("notify", value);
		editor.commit();
	}

	public int loadYatsiTime() {
		SharedPreferences prefs = getSharedPreferences("EzanBildirimleriYatsiTime", MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Alarms are rebuilt only when the notifications setting is 1. The timetable is loaded
		// right away, but the writing and scheduling run 1200 ms later on the Handler, and
		// myRunnable checks the setting again at that point.
		if (loadEzanBildirimleriState() == 1) {
			setAlarmList();
			timer.postDelayed(myRunnable, 1200);
		}
		// The unbind here runs before the delayed runnable fires.
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
	}

	// Method to call the scheduleClients setAlarmForNotification method.
	public void setAlarm(int AlarmID, long time, String vakit_adi, boolean setcancel) {
		// Create a new calendar and set the alarm for this calendar
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, vakit_adi, setcancel);

	}

	public void setAlarmList() {
		// Stores the city name in a field because writeDBAndSet later writes it into each
		// ezanalarm row, so this method must run first.
		sehir_adi = getSharedPreferences("DefineEzan", MODE_PRIVATE).getString("sehir_adi", "");

		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE sehir_adi=?", new String[] { sehir_adi });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// Column order matters: column 0 becomes a string id, column 9 comes second,
					// columns 1 to 6 follow in order, and columns 8 and 7 come last in swapped
					// order.
					ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c.getInt(0)), c.getString(9), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
							c.getString(6), c.getString(8), c.getString(7));
					ims_list.add(obj);
					c.moveToNext();
				}
			}
			// The cursor is closed only on the normal path; an exception while reading is
			// swallowed, and the rows added up to that point stay in ims_list.
			c.close();
		} catch (Exception e) {
		}
		db.close();
	}

	public void writeDBAndSet() {
		// Cancelling must come before deleting, because cancelAlarms reads the ids of the previous
		// alarms from the same table that deleteAllBefore clears.
		cancelAlarms();
		deleteAllBefore();
		
		// The selection is checked by substring, one digit per prayer. For example, with "135" at
		// 13:00, imsak and an öğle of 12:30 are already past, so the first alarm, id 1, goes to
		// akşam.
		String get_set = prefs.getString("state", "");
		countAlarm = 1;
		for (int i = 0; i < ims_list.size(); i++) {
			// Only today's rows are used, matched against the zero-padded yyyy-MM-dd string, so
			// the stored tarih must use the same format.
			if (ims_list.get(i).getTarih().equals(getTodayForRegisterationDaily())) {

				String date_imsak = ims_list.get(i).getTarih() + " " + ims_list.get(i).getImsak();

				// A time counts only if it is strictly after now. The insert and the scheduling
				// share one id, so a later cancelAlarms can find each scheduled alarm.
				if (convertDateToLong(date_imsak) > getTimeNow() && get_set.contains("1")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_imsak, String.valueOf(convertDateToLong(date_imsak)), "İmsak");
					setAlarm(countAlarm, convertDateToLong(date_imsak), "İmsak", true);
					countAlarm++;
				}

				String date_gunes = ims_list.get(i).getTarih() + " " + ims_list.get(i).getGunes();

				if (convertDateToLong(date_gunes) > getTimeNow() && get_set.contains("2")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_gunes, String.valueOf(convertDateToLong(date_gunes)), "Güneş");
					setAlarm(countAlarm, convertDateToLong(date_gunes), "Güneş", true);
					countAlarm++;
				}

				String date_ogle = ims_list.get(i).getTarih() + " " + ims_list.get(i).getOgle();

				if (convertDateToLong(date_ogle) > getTimeNow() && get_set.contains("3")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_ogle, String.valueOf(convertDateToLong(date_ogle)), "Öğle");
					setAlarm(countAlarm, convertDateToLong(date_ogle), "Öğle", true);
					countAlarm++;
				}

				String date_ikindi = ims_list.get(i).getTarih() + " " + ims_list.get(i).getIkindi();
				if (convertDateToLong(date_ikindi) > getTimeNow() && get_set.contains("4")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_ikindi, String.valueOf(convertDateToLong(date_ikindi)), "İkindi");
					setAlarm(countAlarm, convertDateToLong(date_ikindi), "İkindi", true);
					countAlarm++;
				}

				String date_aksam = ims_list.get(i).getTarih() + " " + ims_list.get(i).getAksam();
				if (convertDateToLong(date_aksam) > getTimeNow() && get_set.contains("5")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_aksam, String.valueOf(convertDateToLong(date_aksam)), "Akşam");
					setAlarm(countAlarm, convertDateToLong(date_aksam), "Akşam", true);
					countAlarm++;
				}

				String date_yatsi = ims_list.get(i).getTarih() + " " + ims_list.get(i).getYatsi();

				if (convertDateToLong(date_yatsi) > getTimeNow() && get_set.contains("6")) {
					setAlarmsToDB(countAlarm, sehir_adi, date_yatsi, String.valueOf(convertDateToLong(date_yatsi)), "Yatsı");
					setAlarm(countAlarm, convertDateToLong(date_yatsi), "Yatsı", true);
					countAlarm++;
				}

			}
		}
		// Closes the activity once scheduling is finished.
		this.finish();
	}

	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			if (loadEzanBildirimleriState() == 1) {
				writeDBAndSet();
			}
		}
	};

	/**
	 * Inserts one ezanalarm row inside its own transaction and closes the database afterwards. An
	 * SQLException is swallowed, leaving the insert uncommitted while the caller still schedules
	 * the alarm.
	 */
	public void setAlarmsToDB(int alarm_id, String sehir_adi, String tarih, String tarih_l, String name) {
		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("tarih", tarih);
			insertValues.put("tarih_l", tarih_l);
			insertValues.put("sehir_adi", sehir_adi);
			insertValues.put("name", name);
			insertValues.put("alarm_id", alarm_id);
			db.insert("ezanalarm", null, insertValues);
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public long convertDateToLong(String date) {

		// Parses times such as "yyyy-MM-dd 05:12" in the device's default time zone.
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date date1 = new Date();

		try {
			date1 = inputFormat.parse(date);
			time = date1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// When parsing fails, the previous value of time is returned, or 0 if nothing has been
		// parsed yet, so a bad timetable string can repeat an earlier timestamp.
		return time;

	}

	public void deleteAllBefore() {
		db = myDbHelper.getWritableDatabase();
		try {
			// Any SQLException is ignored, and the database is still closed afterwards.
			db.delete("ezanalarm", "", null);
		} catch (SQLException e) {
		}
		db.close();
	}

	public long getTimeNow() {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		return now;
	}

	public void destroyAlarm(int AlarmID) {
		Calendar c = new GregorianCalendar();
		// Uses whatever timestamp the shared time field last held. Only the id and the false flag
		// distinguish this call from scheduling.
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, "", false);
	}

	public void cancelAlarms() {
		db = myDbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM ezanalarm", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// Reads the fourth column of each ezanalarm row as the alarm id.
					int alarmID = c.getInt(3);
					destroyAlarm(alarmID);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
	}

	public String getTodayForRegisterationDaily() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1. Single-digit month and day values are
		// zero-padded, so month index 2 and day 7 become "03" and "07".
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		String date = String.valueOf(year) + "-"
				+ (String.valueOf(month).length() == 1 ? "0" + String.valueOf(month) : String.valueOf(month))
				+ "-"
				+ (String.valueOf(day).length() == 1 ? "0" + String.valueOf(day) : String.valueOf(day));

		return date;
	}

	@Override
	protected void onStop() {
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
		super.onStop();
	}
	
	/**
	 * A value of 1 enables alarm rebuilding in onDestroy and myRunnable; a missing value reads as
	 * 0.
	 */
	public int loadEzanBildirimleriState() {
        SharedPreferences prefs = getSharedPreferences("SettingsEzanBildirimleriState", MODE_PRIVATE);
        return prefs.getInt("state", 0);
    }
	
	public int loadEzanHintState() {
        SharedPreferences prefs = getSharedPreferences("EzanHintState", MODE_PRIVATE);
        return prefs.getInt("state", 0);
    }
}
