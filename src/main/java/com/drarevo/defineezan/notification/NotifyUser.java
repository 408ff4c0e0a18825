/*
 * An activity that starts a one-second delayed setup, binds the ScheduleClient service, opens the
 * bundled database through MyDataBaseHelper and loads the saved city's rows from ezanvakitleri
 * into ims_list. After a further 1.2 seconds, writeDBAndSet cancels the alarms recorded in
 * ezanalarm and clears that table. For each of today's six times that is still ahead and enabled
 * in the saved "state" string, it stores a row and schedules an alarm, then the activity finishes.
 * The methods share one db field, which each of them reopens from the helper and closes, along
 * with countAlarm and the last parsed time values. A second group of methods reads localpush dates
 * and schedules evening notifications through ScheduleClientRapor.
 */
package com.drarevo.defineezan.notification;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.localpushrapor.ScheduleClientRapor;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.task.ScheduleClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotifyUser extends FragmentActivity{
	
	/**
	 * Holds the result of the last successful convertDateToLong parse. A failed parse returns this
	 * previous value, and destroyAlarm reuses it as the calendar time.
	 */
	private long time;
	private long parsedPushDate;
	private String sehir_adi;
	private SharedPreferences prefs;
	/**
	 * Alarm ids are handed out in sequence from 0 on each run and stored in ezanalarm, so
	 * cancelAlarms can find them on the next run.
	 */
	private int countAlarm;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	private ArrayList<LocalPushObject> list = new ArrayList<LocalPushObject>();
	private ArrayList<ImsakiyeObject> ims_list = new ArrayList<ImsakiyeObject>();
	private Handler timer = new Handler();
	private Handler timer2 = new Handler();
	private PowerManager pm;
	private PowerManager.WakeLock wl;

	private ScheduleClient scheduleClient;
	private ScheduleClientRapor scheduleClientRapor;
	
	public NotifyUser() {
		countAlarm = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		// Setup runs one second after creation, and writeDBAndSet runs 1.2 seconds after that,
		// once doBindService has been called, because writeDBAndSet calls into scheduleClient.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
				scheduleClient = new ScheduleClient(NotifyUser.this);
				scheduleClient.doBindService();

				prefs = getSharedPreferences("EzanBildirim", MODE_PRIVATE);

				myDbHelper = new MyDataBaseHelper(NotifyUser.this);

				// Exceptions from creating or opening the database are swallowed, and setAlarmList
				// still runs.
				try {
					myDbHelper.createDataBase();
				} catch (Exception e) {
				}

				try {
					myDbHelper.openDataBase();
				} catch (Exception e) {
				}

				setAlarmList();
				timer.postDelayed(myRunnable, 1200);
		    }
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding happens in both onStop and onDestroy whenever a client exists.
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
	}

	/**
	 * Wraps epoch milliseconds in a calendar. setcancel true schedules the alarm, and destroyAlarm
	 * passes false for the same id.
	 */
	public void setAlarm(int AlarmID, long time, String vakit_adi, boolean setcancel) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);

		this.scheduleClient.setAlarmForNotification(c, AlarmID, vakit_adi, setcancel);
	}


	public void setAlarmList() {
		ims_list.clear();

		SharedPreferences prefs = this.getSharedPreferences(
				"DefineEzan", Context.MODE_PRIVATE);
		// With no saved city the empty string is queried, which matches only rows whose sehir_adi
		// is empty.
		sehir_adi = prefs.getString("sehir_adi", "");

		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db
					.rawQuery(
							"SELECT * FROM ezanvakitleri WHERE sehir_adi=?",
							new String[] { sehir_adi });

			if (c.moveToFirst()) {
				while ( c.isAfterLast() == false ) {
					// Columns are passed in this order: id, then 9, 1 to 6, then 8 before 7.
					ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c.getInt(0)), c.getString(9), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(8), c.getString(7));
					ims_list.add(obj);

					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}

		// Closed here, so every later method reopens it through the helper.
		db.close();
	}
	
	public void writeDBAndSet(){
		// Cancelling must come before deleteAllBefore, because cancelAlarms reads the ids from the
		// ezanalarm rows that the delete removes.
		cancelAlarms();
		deleteAllBefore();

		String get_set = prefs.getString ("state", "");

		// Only the value 1 schedules anything. The default 0 skips the loop, and the activity
		// still finishes.
		int EzanBildirimleriState = loadEzanBildirimleriState();
		countAlarm = 0;

		if(EzanBildirimleriState == 1){

			for(int i=0; i<ims_list.size(); i++){
				// Only the row whose date equals today's "yyyy-MM-dd" string is used. Example:
				// with state "135" at 14:00, İmsak and Öğle are past, so only Akşam is scheduled,
				// with id 0.
				if(ims_list.get(i).getTarih().equals(getTodayForRegisterationDaily())){
					
					String dateImsak = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getImsak();
					// Digits 1 to 6 in get_set enable the six times in order. Each time is parsed
					// separately for the comparison, the stored value and the alarm.
					if(convertDateToLong(dateImsak) > getTimeNow() && get_set.contains("1")){
						setAlarmsToDB(countAlarm, sehir_adi, dateImsak, String.valueOf(convertDateToLong(dateImsak)), "İmsak");
						setAlarm(countAlarm, convertDateToLong(dateImsak), "İmsak", true);
						countAlarm++;
					}
					
					String dateGunes = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getGunes();
					if(convertDateToLong(dateGunes) > getTimeNow() && get_set.contains("2")){
						setAlarmsToDB(countAlarm, sehir_adi, dateGunes, String.valueOf(convertDateToLong(dateGunes)), "Güneş");
						setAlarm(countAlarm, convertDateToLong(dateGunes), "Güneş", true);
						countAlarm++;
					}
					
					String dateOgle = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getOgle();
					if(convertDateToLong(dateOgle) > getTimeNow() && get_set.contains("3")){
						setAlarmsToDB(countAlarm, sehir_adi, dateOgle, String.valueOf(convertDateToLong(dateOgle)), "Öğle");
						setAlarm(countAlarm, convertDateToLong(dateOgle), "Öğle", true);
						countAlarm++;
					}
					
					String dateIkindi = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getIkindi();
					if(convertDateToLong(dateIkindi) > getTimeNow() && get_set.contains("4")){
						setAlarmsToDB(countAlarm, sehir_adi, dateIkindi, String.valueOf(convertDateToLong(dateIkindi)), "İkindi");
						setAlarm(countAlarm, convertDateToLong(dateIkindi), "İkindi", true);
						countAlarm++;
					}
					
					String dateAksam = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getAksam();
					if(convertDateToLong(dateAksam) > getTimeNow() && get_set.contains("5")){
						setAlarmsToDB(countAlarm, sehir_adi, dateAksam, String.valueOf(convertDateToLong(dateAksam)), "Akşam");
						setAlarm(countAlarm, convertDateToLong(dateAksam), "Akşam", true);
						countAlarm++;
					}
					
					String dateYatsi = ims_list.get(i).getTarih()+ " " +ims_list.get(i).getYatsi();
					if(convertDateToLong(dateYatsi) > getTimeNow() && get_set.contains("6")){
						setAlarmsToDB(countAlarm, sehir_adi, dateYatsi, String.valueOf(convertDateToLong(dateYatsi)), "Yatsı");
						setAlarm(countAlarm, convertDateToLong(dateYatsi), "Yatsı", true);
						countAlarm++;
					}
				}
			}
		}
		// The activity closes itself whether or not any alarm was set.
		finish();
	}

	/**
	 * Each call opens the database, inserts one row inside its own transaction and closes the
	 * database. On SQLException the transaction is not marked successful, so the finally block
	 * rolls it back and closes.
	 */
	public void setAlarmsToDB(int alarm_id, String sehir_adi, String tarih, String tarih_l, String name){

		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues insertValues = new ContentValues();

			insertValues.put("tarih", tarih);
			insertValues.put("tarih_l", tarih_l);
			insertValues.put("sehir_adi",sehir_adi);
			insertValues.put("name",name);
			insertValues.put("alarm_id", alarm_id);

			db.insert("ezanalarm", null, insertValues);

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return;
		} finally {

			db.endTransaction();
			db.close();

		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone. On a ParseException the field time keeps
	 * its previous value.
	 */
	public long convertDateToLong(String date){

		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt = new Date();

		try {
			dt = inputFormat.parse(date);
			time = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
		
	}
	
	public void deleteAllBefore(){
		db = myDbHelper.getWritableDatabase();

		try {
			// An empty where clause makes SQLiteDatabase delete every row of ezanalarm.
			db.delete("ezanalarm", "", null);
		} catch (SQLException e) {
		} catch (Exception e) {
		}
		db.close();
	}
	
	public long getTimeNow(){
		Calendar c = Calendar.getInstance(); 
		long milliseconds = c.getTimeInMillis();
		return milliseconds;
	}
	
	/**
	 * Only the id identifies the alarm. The calendar comes from whatever time was parsed last.
	 */
	public void destroyAlarm(int AlarmID) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);

		this.scheduleClient.setAlarmForNotification(c, AlarmID, "", false);
	}

	public void cancelAlarms(){
		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db
					.rawQuery(
							"SELECT * FROM ezanalarm",
							null);

			if (c.moveToFirst()) {
				while ( c.isAfterLast() == false ) {
					// Reads column index 3 of each ezanalarm row as the alarm id.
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
	
	/**
	 * Months are 0-based, hence the +1. Single-digit parts get a leading zero, so month 3 and day
	 * 7 become "-03-07" after the year.
	 */
	public String getTodayForRegisterationDaily(){

		Calendar cal = Calendar.getInstance();

		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);;

		String date =  String.valueOf(year) 
				+ "-" + (String.valueOf(month).length() == 1 ? ("0"+String.valueOf(month)) : (String.valueOf(month)))
				+ "-" + (String.valueOf(day).length() == 1 ? ("0"+String.valueOf(day)) : (String.valueOf(day)));
		return date;
	}






	/**
	 * Inserts each object's time string into the tarih column of localpushalarm, all in one
	 * transaction that rolls back on SQLException.
	 */
	public void writeAlarmToDB(ArrayList<LocalPushObject> list){
		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			for(int i=0; i<list.size(); i++){
				ContentValues insertValues = new ContentValues();

				list.get(i).getDate();

				insertValues.put("tarih", list.get(i).getTime());

				db.insert("localpushalarm", null, insertValues);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return;
		} finally {

			db.endTransaction();
			db.close();
		}
	}
	
	public void deleteAllAlarmsBefore(){
		db = myDbHelper.getWritableDatabase();

		try {
			// The empty where clause clears the whole localpushalarm table.
			db.delete("localpushalarm", "", null);
		} catch (SQLException e) {
		}

		db.close();
	}
	
	public void setNotificationList(){
		list.clear();
		db = myDbHelper.getWritableDatabase();

		try {
			Cursor c = db
					.rawQuery(
							"SELECT * FROM localpush",
							null);

			if (c.moveToFirst()) {
				while ( c.isAfterLast() == false ) {
					// Column 0 holds a "dd/MM/yyyy" date and column 1 a time string.
					String date = c.getString(0);
					String saat = c.getString(1);
					
					long mil = convertDateToLongPush(date);
					long now = getTimeNow();

					// The date parses to local midnight, so a row for today is already past and is
					// skipped.
					if(mil > now){
						LocalPushObject obj = new LocalPushObject(date, saat);
						list.add(obj);
					}
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}

		db.close();
	}
	
	public long convertDateToLongPush(String date){

		// Same fallback as convertDateToLong: a failed parse returns the previous parsedPushDate.
		DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date dt = new Date();

		try {
			dt = inputFormat.parse(date);
			parsedPushDate = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parsedPushDate;
		
	}
	
	public void setNotifications(int AlarmID, long time) {
		Calendar c = new GregorianCalendar();
		// 75600000 ms is 21 hours, so a midnight timestamp becomes 21:00 on that date, apart from
		// daylight-saving shifts.
		c.setTimeInMillis(time + 75600000);

		this.scheduleClientRapor.setAlarmForNotification(c, AlarmID);
	}
	
	public void setAllNotifications(){
		for(int i=0; i<list.size(); i++){
			String gun = list.get(i).getDate();
			long time = convertDateToLongPush(gun);
			// Ids start at 1000, above the 0 to 5 range that writeDBAndSet can assign in one run.
			setNotifications(i+1000, time);
		}
	}
	
	public int loadEzanBildirimleriState()
	{
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsEzanBildirimleriState", Context.MODE_PRIVATE);
		// Read from its own preferences file, separate from "EzanBildirimleri" and "DefineEzan";
		// it defaults to 0.
		return prefs.getInt(state, 0);
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
	}

	/**
	 * Pairs a localpush date string with its time string.
	 */
	class LocalPushObject {
		private String date;
		private String time;
		LocalPushObject(String date, String time) {
			this.date = date;
			this.time = time;
		}

		String getDate() {
			return date;
		}
		String getTime() {
			return time;
		}
	}


	/**
	 * Posted by timer in onCreate, after setAlarmList has filled ims_list.
	 */
	private Runnable myRunnable = new Runnable() { 
		public void run() { 
			writeDBAndSet();
		}
	};
	
	private Runnable myRunnable2 = new Runnable() { 
		public void run() { 
			setAllNotifications();
		}
	};

}
