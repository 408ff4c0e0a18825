/*
 * Drives the home screen. Saved cities become pages of a ViewPager, the selected city's six daily
 * times are read from the ezanvakitleri table, and a Handler ticks every second to show the time
 * left to the next one and highlight the current one. When no row exists for today or tomorrow,
 * the times are fetched again from the server (or through GPS for GPS pages), written back to
 * SQLite, and the ticking is restarted. Prayer notifications are scheduled through ScheduleClient
 * and mirrored in the ezanalarm table, so they can be cancelled before being rebuilt for another
 * city. The DefineEzan preferences (sehir_adi, last_position, first_launch, kurulum) and the
 * update and timer_on flags tie page selection, countdown and reloads together. Startup also
 * fetches an announcement count, optionally a shared prayer alarm, and a push registration when no
 * device token is stored.
 */
package com.drarevo.defineezan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gcm.GCMRegistrar;
import com.drarevo.defineezan.activities.Fazlasi;
import com.drarevo.defineezan.activities.Kutuphane;
import com.drarevo.defineezan.activities.NearestMosques;
import com.drarevo.defineezan.activities.OnemliGunler;
import com.drarevo.defineezan.activities.Profilim;
import com.drarevo.defineezan.activities.Settings;
import com.drarevo.defineezan.activities.UlkeSec;
import com.drarevo.defineezan.fragments.FragmentCompass;
import com.drarevo.defineezan.fragments.FragmentNamazVakitleri;
import com.drarevo.defineezan.fragments.FragmentViewpager;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MevcutSehirlerimObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SharedPrefs;
import com.drarevo.defineezan.task.ScheduleClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most helpers below open the database, use it and close it again, reassigning the shared db field
 * each time. A method must not rely on db still being open after it calls another helper.
 */
public class MainActivity extends FragmentActivity {
	
	/* Global Variables */
	private DateHijri dateHijri = new DateHijri(this);
	/**
	 * Holds one entry per usersehir row in cursor order and is rebuilt by getFragments. A pager
	 * page index is an index into this list, so refreshTime(position) and the last_position
	 * preference use it directly.
	 */
	private ArrayList<MevcutSehirlerimObject> list = new ArrayList<MevcutSehirlerimObject>();
	private MyPageAdapter pageAdapter;
	private ViewPager pager;
	/**
	 * Name of the city whose page is shown. initUI hands it to FragmentNamazVakitleri, and
	 * setAlarmsAll compares it with the city stored alongside the alarms. It is empty until
	 * refreshTime or setAlarmList sets it.
	 */
	private String sehir_adi = "";
	/**
	 * Holds the times still ahead, as found by defineTimeAfter on each tick. Its first element is
	 * the time the countdown runs to.
	 */
	private ArrayList<Date> date_list = new ArrayList<Date>();
	/**
	 * Holds today's times that are already reached. Its size minus one is the row to highlight, 0
	 * for imsak through 5 for yatsi.
	 */
	private ArrayList<Date> before_list = new ArrayList<Date>();
	/**
	 * Holds the days parsed from the server response in async_post, which doDBTransactions then
	 * writes to the database.
	 */
	private ArrayList<ImsakiyeObject> imsakiye_list = new ArrayList<ImsakiyeObject>();
	private Typeface tf, tf2, tf3;
	private ImageButton prayer_time;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	private AQuery aq;
	/**
	 * AQuery shows this dialog while the async_post and get_ortak_dua requests run.
	 */
	private ProgressDialog barProgressDialog;
	/**
	 * Holds the last value parsed by convertDateToLong. It is returned unchanged when parsing
	 * fails, and destroyAlarm also uses it as the alarm calendar time.
	 */
	private long time;
	/**
	 * Carries myRunnable, which reposts itself every second while update is false.
	 */
	private Handler timer = new Handler();
	/**
	 * Index of the selected page. onCreate restores it from last_position, and async_post passes
	 * it to refreshTime after a server reload.
	 */
	private int global_position = 0;
	/**
	 * One day is 86,400,000 ms, which still fits in an int. It is added to shift a time to
	 * tomorrow.
	 */
	private int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
	private SharedPrefs sp;
	/**
	 * While true, myRunnable neither updates the screen nor reposts itself, so the countdown
	 * stops. It is set once a reload has been started or refused, and cleared by onResume and by
	 * the async_post callback.
	 */
	private boolean update = false;
	/**
	 * True while a myRunnable is expected to be queued. onResume restarts the ticking only when
	 * this is false, so two runnables do not tick at once.
	 */
	private boolean timer_on = false;
	private CirclePageIndicator mIndicator;
	/**
	 * JSON keys read from the server responses in async_post and get_ortak_dua.
	 */
	private String
		TAG_code = "code", 
		TAG_id = "id", 
		TAG_tarih = "tarih", 
		TAG_imsak = "imsak",
		TAG_gunes = "gunes",
		TAG_ogle = "ogle",
		TAG_ikindi = "ikindi",
		TAG_aksam = "aksam",
		TAG_yatsi = "yatsi",
		TAG_sehir_id = "sehir_id",
		TAG_sehir_adi = "SehirAdi",
		TAG_data = "data";	
	/**
	 * Scratch values for the JSON element being read, overwritten for each element.
	 */
	private String 
		m_code,
		m_id,
		m_tarih,
		m_imsak,
		m_gunes,
		m_ogle,
		m_ikindi,
		m_aksam,
		m_yatsi,
		m_sehir_id,
		m_sehir_adi;
	/**
	 * Scratch array and element for the async_post parsing loop.
	 */
	private JSONArray data = null;
	private JSONObject c;
	/**
	 * Set to 0 while the prayer-times fragment is in the container and 1 while the compass is. The
	 * prayer-time button flips it.
	 */
	private int fragmentState = 0;
	/**
	 * Holds only the hour and minute of now (see defineTimeAfter), so it compares with EndTime as
	 * a clock time with no date.
	 */
	private Date CurrentTime;
	private Date EndTime;
	/**
	 * Bound in onCreate and unbound in onStop. Every alarm set or cancelled here goes through it.
	 */
	private ScheduleClient scheduleClient;
	/**
	 * These three drawable ids are chosen per theme in initUI. The button shows the compass icon
	 * while prayer times are shown and the prayer-time icon while the compass is shown.
	 */
	private int btn_home_compass_id;
	private int btn_home_components_id;
	private int btn_home_prayertime_id;
	
	/**
	 * initUI must run before anything touches aq, because it creates the AQuery instance that the
	 * ajax calls and the click bindings use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = new SharedPrefs(this);
		scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();
        initUI();
        // When the OrtakDua state is 1, the shared prayer time is requested from the server and an
        // alarm is scheduled for it.
        if (loadOrtakDuaState() == 1) {
        	get_ortak_dua();        	
    	}
        getDuyuruID();
        barProgressDialog = new ProgressDialog(MainActivity.this);
        barProgressDialog.setTitle(getString(R.string.update_baslik));
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// An empty kurulum value means no city has been set up yet. The activity finishes and
		// opens country selection, and none of the database or button wiring in the else branch
		// runs.
		if (loadKurulumState().equals("")) {
			finish();
			Intent i = new Intent(MainActivity.this, UlkeSec.class);
			startActivity(i);
		} else {
			/* When there are configured locations */
			myDbHelper = new MyDataBaseHelper(this);
			// A failure in createDataBase is swallowed, and openDataBase is attempted anyway.
			try {
				myDbHelper.createDataBase();
			} catch (Exception ioe) {	}
			try {
				myDbHelper.openDataBase();
			} catch (Exception sqle) {	}
			// The first countdown tick comes after 2 seconds.
			showTime();
			// Toggles between the compass and the prayer-times fragment in the same container,
			// swapping the button icon each way.
			aq.id(R.id.btn_home_prayertime).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (fragmentState == 0) {
						fragmentState = 1;
						aq.id(R.id.btn_home_prayertime).image(btn_home_prayertime_id);
						FragmentCompass compass = new FragmentCompass();
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_container,
								compass);
						fragmentTransaction.commit();
					} else if (fragmentState == 1) {
						fragmentState = 0;	
						aq.id(R.id.btn_home_prayertime).image(btn_home_compass_id);
						// initUI puts a fresh prayer-times fragment back and reapplies the theme,
						// including the compass icon on this button.
						initUI();
					}
				}
			});			
			aq.id(R.id.btn_home_importantdays).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this, OnemliGunler.class);
					startActivity(i);
				}
			});
			aq.id(R.id.btn_home_library).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this, Kutuphane.class);
					startActivity(i);
				}
			});
			aq.id(R.id.btn_nearest_mosques).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The nearest-mosques screen opens only with a connection, otherwise a toast
					// explains why.
					if (isOnline()) {
						Intent i = new Intent(MainActivity.this, NearestMosques.class);
						startActivity(i);
					} else {
						toast(getString(R.string.internet_hata));
					}
				}
			});
			aq.id(R.id.btn_home_more).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainActivity.this, Fazlasi.class);
					startActivity(i);
				}
			});
			aq.id(R.id.btn_home_myprofile).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainActivity.this, Profilim.class);
					startActivity(i);
				}
			});
			aq.id(R.id.btn_settings).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this, Settings.class);
					startActivity(i);
				}
			});
			// The listener sits on the indicator because setViewPager in loadViewPager attaches
			// the indicator to the pager.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {}
				@Override
				public void onPageSelected(int position) {
					global_position = position;
					refreshTime(position);
					if (isOnline() == false) {
						if (position == 0 && isOnline() == false) {
							toast(getString(R.string.update_hata));
						}
					} else {
						if (position == 0) {
							GPS gps = new GPS(getApplicationContext());
							gps.defineGPSRecords();
						}
					}
					setAlarmsAll();
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
		// The last page is restored here only to decide on the GPS prompt. The dialog appears when
		// the GPS provider is off and the last page was 0.
		global_position = getSharedPreferences("DefineEzan", MODE_PRIVATE)
				.getInt("last_position", 0);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && global_position == 0) {
			showGPSDisabledAlertToUser();
		}
		// An empty stored token means push registration has not succeeded yet. onRegistered saves
		// the token only when the server reports success, so a failed attempt is retried on the
		// next launch.
		if (DeviceInfoHelper.getDeviceToken(MainActivity.this).equals("")) {
			DeviceTokenHelper dt = new DeviceTokenHelper(this) {
				@Override
				public void onFinish(String dev_token, boolean status) {
					onRegistered(MainActivity.this, dev_token);
				}
			};
			dt.run();
		}
	}
	
	/**
	 * onRegistered sets this to 1 once the server accepts the token.
	 */
	public void savePushBildirimleriState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsPushBildirimleriState", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}
	
	/* Refresh time data */
	public void showTime() {
		timer_on = true;
		timer.postDelayed(myRunnable, 2000);
	}
	
	/* Initialize all ui components */
	public void initUI() {
		prayer_time = (ImageButton) findViewById(R.id.btn_home_prayertime);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		FragmentNamazVakitleri vakitler = new FragmentNamazVakitleri();
		Bundle b = new Bundle();
		b.putString("sehir_adi", sehir_adi);
		vakitler.setArguments(b);
		fragmentTransaction.replace(R.id.fragment_container, vakitler);
		// FragmentTransaction.commit throws IllegalStateException after the activity state is
		// saved. The catch lets a late call from a handler skip only the fragment swap.
		try {
			fragmentTransaction.commit();
		} catch (Exception e) { }
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		aq = new AQuery(this);
		Calendar c = Calendar.getInstance();
		// The Turkish locale makes the MMMM pattern print Turkish month names, for example Mart
		// for March.
		SimpleDateFormat df_gun = new SimpleDateFormat("d", new Locale("tr"));
		SimpleDateFormat df_ay = new SimpleDateFormat("MMMM", new Locale("tr"));
		SimpleDateFormat df_yil = new SimpleDateFormat("yyyy", new Locale("tr"));
		String formattedDateGun = df_gun.format(c.getTime());
		String formattedDateAy = df_ay.format(c.getTime());
		String formattedDateYil = df_yil.format(c.getTime());
		aq.id(R.id.vaktin_cikmasi_tv).text(R.string.vaktincikmasi_str).textColor(Color.WHITE).typeface(tf3).textSize(15);
		aq.id(R.id.miladi_tkvm_gun).text(formattedDateGun).textSize(15).typeface(tf3).textColor(Color.WHITE);
		aq.id(R.id.miladi_tkvm_ay).text(formattedDateAy).textSize(15).typeface(tf3).textColor(Color.WHITE);
		aq.id(R.id.miladi_tkvm_yil).text(formattedDateYil).textSize(15).typeface(tf3).textColor(Color.WHITE);
		// With the Hijri setting on (the default), HicriTarihYaz fills day, month and year from
		// indexes 0, 1 and 2. Otherwise the three views are hidden but keep their space.
		if (loadHicriBildirimleriState() == 1) {
			aq.id(R.id.hicri_tkvm_gun).text(DateHijri.HicriTarihYaz()[0]).textSize(15).typeface(tf3).textColor(Color.WHITE).visible();
			aq.id(R.id.hicri_tkvm_ay).text(DateHijri.HicriTarihYaz()[1]).textSize(15).typeface(tf3).textColor(Color.WHITE).visible();
			aq.id(R.id.hicri_tkvm_yil).text(DateHijri.HicriTarihYaz()[2]).textSize(15).typeface(tf3).textColor(Color.WHITE).visible();
		} else {
			aq.id(R.id.hicri_tkvm_gun).invisible();
			aq.id(R.id.hicri_tkvm_ay).invisible();
			aq.id(R.id.hicri_tkvm_yil).invisible();
		}
		// Theme 0 to 3 selects the _t, _b, _k or _m drawable set. Any other value matches no case,
		// so the three button ids keep whatever they held before.
		int theme = getSharedPreferences("define", MODE_PRIVATE).getInt("theme", 0);
		switch (theme) {
		case 0:
			btn_home_compass_id = R.drawable.btn_home_compass_t;
			btn_home_prayertime_id = R.drawable.btn_home_prayertime_t;
			btn_home_components_id = R.drawable.btn_home_components_t;
			
			aq.id(R.id.bg_home).background(R.drawable.bg_home_t);
			aq.id(R.id.btn_nearest_mosques).background(R.drawable.btn_home_nearest_mosques_pressed_t);
			aq.id(R.id.btn_settings).background(R.drawable.btn_home_settings_pressed_t);
			aq.id(R.id.btn_home_importantdays).image(R.drawable.btn_home_importantdays_pressed_t);
			aq.id(R.id.btn_home_myprofile).image(R.drawable.btn_home_myprofile_pressed_t);
			aq.id(R.id.btn_home_library).image(R.drawable.btn_home_library_pressed_t);
			aq.id(R.id.btn_home_more).image(R.drawable.btn_home_more_pressed_t);
			break;
		case 1:
			btn_home_compass_id = R.drawable.btn_home_compass_b;
			btn_home_prayertime_id = R.drawable.btn_home_prayertime_b;
			btn_home_components_id = R.drawable.btn_home_components_b;
			
			aq.id(R.id.bg_home).background(R.drawable.bg_home_b);
			aq.id(R.id.btn_nearest_mosques).background(R.drawable.btn_home_nearest_mosques_pressed_b);
			aq.id(R.id.btn_settings).background(R.drawable.btn_home_settings_pressed_b);
			aq.id(R.id.btn_home_importantdays).image(R.drawable.btn_home_importantdays_pressed_b);
			aq.id(R.id.btn_home_myprofile).image(R.drawable.btn_home_myprofile_pressed_b);
			aq.id(R.id.btn_home_library).image(R.drawable.btn_home_library_pressed_b);
			aq.id(R.id.btn_home_more).image(R.drawable.btn_home_more_pressed_b);
			break;
		case 2:
			btn_home_compass_id = R.drawable.btn_home_compass_k;
			btn_home_prayertime_id = R.drawable.btn_home_prayertime_k;
			btn_home_components_id = R.drawable.btn_home_components_k;
			
			aq.id(R.id.bg_home).background(R.drawable.bg_home_k);
			aq.id(R.id.btn_nearest_mosques).background(R.drawable.btn_home_nearest_mosques_pressed_k);
			aq.id(R.id.btn_settings).background(R.drawable.btn_home_settings_pressed_k);
			aq.id(R.id.btn_home_importantdays).image(R.drawable.btn_home_importantdays_pressed_k);
			aq.id(R.id.btn_home_myprofile).image(R.drawable.btn_home_myprofile_pressed_k);
			aq.id(R.id.btn_home_library).image(R.drawable.btn_home_library_pressed_k);
			aq.id(R.id.btn_home_more).image(R.drawable.btn_home_more_pressed_k);
			break;
		case 3:
			btn_home_compass_id = R.drawable.btn_home_compass_m;
			btn_home_prayertime_id = R.drawable.btn_home_prayertime_m;
			btn_home_components_id = R.drawable.btn_home_components_m;
			
			aq.id(R.id.bg_home).background(R.drawable.bg_home_m);
			aq.id(R.id.btn_nearest_mosques).background(R.drawable.btn_home_nearest_mosques_pressed_m);
			aq.id(R.id.btn_settings).background(R.drawable.btn_home_settings_pressed_m);
			aq.id(R.id.btn_home_importantdays).image(R.drawable.btn_home_importantdays_pressed_m);
			aq.id(R.id.btn_home_myprofile).image(R.drawable.btn_home_myprofile_pressed_m);
			aq.id(R.id.btn_home_library).image(R.drawable.btn_home_library_pressed_m);
			aq.id(R.id.btn_home_more).image(R.drawable.btn_home_more_pressed_m);
			break;
		}
		prayer_time.setImageResource(btn_home_compass_id);
		// The badge shows the count saved by getDuyuruID and is hidden while none is stored.
		if (!loadDuyuruCount().equals("")) {
			aq.id(R.id.duyuru_count).visible().text(loadDuyuruCount());
		} else {
			aq.id(R.id.duyuru_count).gone();
		}
		getKalanVakitSize();
	}
	
	/**
	 * Defaults to 1, so the Hijri date is shown until the setting is turned off.
	 */
	public int loadHicriBildirimleriState() {
		int result = 1;
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsHicriBildirimleriState", MODE_PRIVATE);
		result = prefs.getInt(state, 1);
		return result;
	}
	
	/**
	 * Rebuilds alarms only when ezanalarm has rows, the city in column 4 of its last row differs
	 * from sehir_adi, and ezan notifications are enabled. For example, alarms saved for one city
	 * while another city's page is shown trigger setAlarmList now and writeDBAndSet 2 seconds
	 * later. With an empty table nothing is rebuilt here.
	 */
	public void setAlarmsAll() {
		int row_number = 0;
		String alarm_sehir_adi = "";
		db = myDbHelper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM ezanalarm", null);
			row_number = c.getCount();
			
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {	
					alarm_sehir_adi = c.getString(4);
					c.moveToNext();
				}
			}
			c.close();			
		} catch (Exception e) {
			
		}
		db.close();
		if (row_number > 0) {
			if (!alarm_sehir_adi.equals(sehir_adi)) {
				if (loadEzanBildirimleriState() == 1) {
					setAlarmList();
					// The pending run is removed before posting, so several page changes within 2
					// seconds lead to a single rebuild.
					timerAlarm.removeCallbacks(myRunnableAlarm);
					timerAlarm.postDelayed(myRunnableAlarm, 2000);
				}
			}
		}
	}
	
	/**
	 * Returns today as dd-MM-yyyy in the default locale.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/**
	 * Persists the city and page so that defineTimeAfter, setAlarmList and the next launch all
	 * read the same city, then rebuilds the UI. ArrayList.get throws IndexOutOfBoundsException
	 * when position is not below list.size().
	 */
	public void refreshTime(int position) {
		sehir_adi = list.get(position).getSehir_adi();
		SharedPreferences prefs = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sehir_adi", sehir_adi);
		editor.putInt("last_position", position);
		editor.commit();
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (timer_on == false) {
			timer.removeCallbacks(myRunnable);
			showTime();
		}
		update = false;
		loadViewPager();
	}
	
	/**
	 * Sets a new adapter, then chooses the page 500 ms later. If first_launch is 1, the saved
	 * last_position is restored. If first_launch is 0 and there are at least two cities, page 1 is
	 * chosen once and first_launch becomes 1. Otherwise only initUI runs. For example, three
	 * cities on a first run open on page 1.
	 */
	public void loadViewPager() {
		List<Fragment> fragments = getFragments();
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pageAdapter);
		mIndicator.setViewPager(pager);
		Handler setPosDelayed = new Handler();
		setPosDelayed.postDelayed(new Runnable() {
			@Override
			public void run() {
				int lastpage = getSharedPreferences("DefineEzan", MODE_PRIVATE).getInt("last_position", 0);
				int first_launch = getSharedPreferences("DefineEzan", MODE_PRIVATE).getInt("first_launch", 0);
				if (list.size() > 0 && first_launch == 1) {
					refreshTime(lastpage);
					mIndicator.setCurrentItem(lastpage);
					mIndicator.onPageSelected(lastpage);
				} else if (list.size() > 1 && first_launch == 0) {
					refreshTime(1);
					mIndicator.setCurrentItem(1);
					mIndicator.onPageSelected(1);
					setFirstLaunch();
				} else {
					initUI();
				}
			}
		}, 500);
	}
	
	/**
	 * Refills list with one MevcutSehirlerimObject per usersehir row and builds a
	 * FragmentViewpager from column 2 of each row, so list and the returned fragments share
	 * indices. An exception stops the loop and returns the pages read so far.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		list.clear();
		db = myDbHelper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM usersehir", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {	
					MevcutSehirlerimObject sehir = new MevcutSehirlerimObject(c.getString(0), c.getString(1), c.getString(2));
					list.add(sehir);
					fList.add(FragmentViewpager.newInstance(c.getString(2)));
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
			
		}
		db.close();
		return fList;
	}
	
	/* Switching between time frames */
	public String defineTimeAfter(int mode) throws ParseException {
		date_list.clear();
		String sehir = getSharedPreferences("DefineEzan",MODE_PRIVATE).getString("sehir_adi", "");		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Formatting and parsing back keeps only the hour and minute on the same base day that
		// parsing the stored values gives, so before and after compare clock times. A time equal
		// to now counts as passed.
		CurrentTime = dateFormat.parse(dateFormat.format(new Date()));
		/* Mode */
	    /* 0 - Today */
	    /* 1 - Tomorrow */
		db = myDbHelper.getWritableDatabase();
		try {
			/* 0 - Today */
			if (mode == 0) {
				// tarih_l comes from giveDate, which is local midnight in milliseconds. Stored
				// rows got the same kind of value from strToDate, so the equality matches the day.
				Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="+giveDate(0)+" AND sehir_adi=?", new String[] { sehir });
				if (c.moveToFirst()) {
				   while (!c.isAfterLast()) {
					   // before_list is cleared per row, so if several rows share the date only
					   // the last one decides the highlight.
					   before_list.clear();
					   // Columns 1 to 6 hold imsak through yatsi, the same mapping setAlarmList
					   // uses.
					   for (int i = 1; i < 7; i++) {
						   EndTime = dateFormat.parse(c.getString(i));
						   if (CurrentTime.before(EndTime)) {	
							   date_list.add(EndTime);
						   }
						   if (CurrentTime.after(EndTime) || CurrentTime.equals(EndTime)) {
							   before_list.add(EndTime);   
						   }
					   }
					   c.moveToNext();
				   }
				} else {
					// No row for this date means the stored times have run out. A page named
					// exactly "GPS" is never refreshed here. Names containing "GPS (" go through
					// GPS. Any other city stops the ticking and reloads from the server, and the
					// ajax callback restarts it. Offline it says so once and stops the ticking too;
					// onResume starts it again.
					if (isOnline() == true && list.size() > 0) {
						MevcutSehirlerimObject sehir_object = list.get(getSharedPreferences("DefineEzan",MODE_PRIVATE).getInt("last_position", 0));
						if (!sehir_object.getSehir_adi().equals("GPS")) {
							if (sehir_object.getSehir_adi().contains("GPS (")) {
								update = true;
								GPS gps = new GPS(getApplicationContext());
								gps.setUpdateState();
								gps.defineGPSRecords();
								setAlarmsAll();
							} else {
								update = true;
								timer_on = false;
								timer.removeCallbacks(myRunnable);
								async_post(sehir_object.getSehir_id(), sehir_object.getSehir_adi());
							}
						}
					} else {
						update = true;
						toast("İnternet bağlantısını kontrol ediniz.");
					}
				}
				c.close();
			/* 1 - Tomorrow */
			} else {
				Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="+giveDate(1)+" AND sehir_adi=?", new String[] { sehir });
				if (c.moveToFirst()) {
				   while (!c.isAfterLast()) {
					   // Only column 1 (tomorrow's imsak) is taken, since after today's yatsi that
					   // is the next time to count down to.
					   date_list.add(dateFormat.parse(c.getString(1)));
					   c.moveToNext();
				   }
				// Not when today's check in the same tick has already asked or said so
				} else if (update == false) {
					if (isOnline() == true && list.size() > 0) {
						MevcutSehirlerimObject sehir_object = list.get(getSharedPreferences("DefineEzan",MODE_PRIVATE).getInt("last_position", 0));
						if (!sehir_object.getSehir_adi().equals("GPS")) {
							if (sehir_object.getSehir_adi().contains("GPS (")) {
								update = true;
								GPS gps = new GPS(getApplicationContext());
								gps.setUpdateState();
								gps.defineGPSRecords();
								setAlarmsAll();
							} else {
								update = true;
								timer_on = false;
								timer.removeCallbacks(myRunnable);
								async_post(sehir_object.getSehir_id(), sehir_object.getSehir_adi());
							}
						}
					} else {
						update = true;
						toast("İnternet bağlantısını kontrol ediniz.");
					}
				}
				c.close();
			}
		} catch (Exception e) {
			
		}
		db.close();
		return date_list.get(0).getHours()+":"+date_list.get(0).getMinutes()+":00";
	}
	
	/* Run Runnable */
	private Runnable myRunnable = new Runnable() {
    	public void run() {
    		if (update == false) {
				try {
					aq.id(R.id.dc).typeface(tf3)
					               .textSize(getKalanVakitSize())
					               .textColor(Color.WHITE)
					               .text(getRemainingTime(defineTimeAfter(0), 0));
					// Before imsak nothing has passed, so the index is -1, which highlightLight's
					// default turns into yatsi, the previous night's time.
					highLight(before_list.size()-1);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					try {
						aq.id(R.id.dc).typeface(tf3).textColor(Color.WHITE).text(getRemainingTime(defineTimeAfter(1), 1));
						highLight(before_list.size()-1);
					} catch (ParseException e1) {
					
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				timer.postDelayed(this, 1000);			
    		}
    	}
    };
	
	/* Find remaining time between after datetime and now */
	public String getRemainingTime(String timeAfter, int mode) {
    	Calendar cal = Calendar.getInstance();
        String diff = "";
    	try {
    	    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    	    // Calendar.getTime returns a new Date on each call, so setting fields on target leaves
    	    // now untouched while both start at the same instant.
    	    Date target = cal.getTime();
    	    target.setHours(format.parse(timeAfter).getHours());
    	    target.setMinutes(format.parse(timeAfter).getMinutes());
    	    target.setSeconds(0);
    	    Date now = cal.getTime();
    	    long millis;
    	    if (mode == 0) {
    	    	millis = target.getTime() - now.getTime();
    	    } else {
    	    	millis = (target.getTime() + MILLIS_IN_DAY) - now.getTime();
    	    }
    	    int Hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
    	    int Mins = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    	    int Seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    	    if (Hours >= 1) {
    	    	diff = String.format("%02d:%02d", Hours, Mins);
    	    } else {
    	    	diff = String.format("%02d:%02d", Mins, Seconds);
    	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
		return diff;
	}
	/* Get a long value for date with 00:00:00 time */
	@SuppressLint("SimpleDateFormat")
	public long giveDate(int mode) throws ParseException {
	    /* 0 - Today */
	    /* 1 - Tomorrow */
		Calendar cal = Calendar.getInstance();
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local midnight
		// in milliseconds. Mode 1 adds 24 hours first. The result must match strToDate, which
		// produced the stored tarih_l values.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		if (mode == 0) {
			date = sdf.parse(sdf.format(cal.getTime()));
		} else {
			date = sdf.parse(sdf.format(cal.getTimeInMillis() + MILLIS_IN_DAY));
		}
		return date.getTime();
	}
	
	/**
	 * The async_post callback sets this to "yes" after a load. onCreate only checks whether it is
	 * empty.
	 */
	public void saveKurulumState(String value) {
		String state = "kurulum";
		SharedPreferences prefs = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(state, value);
		editor.commit();
	}
	/**
	 * Marks that the first-run jump to page 1 in loadViewPager has already happened.
	 */
	public void setFirstLaunch() {
		SharedPreferences prefs = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("first_launch", 1);
		editor.commit();
	}
	
	public String loadKurulumState() {
		String state = "kurulum";
		String result = "";
		SharedPreferences prefs = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		result = prefs.getString(state, "");
		return result;
	}
	/**
	 * The dialog cannot be dismissed with back. "Evet" opens the system location settings and
	 * "Hayır" only closes the dialog.
	 */
	public void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage("GPS aktif edilmemiş, lütfen aktif etmek için ayarlar menüsüne gidiniz")
				.setCancelable(false)
				.setPositiveButton("Evet",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Hayır",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		timer_on = false;
		timer.removeCallbacks(myRunnable);
	}
  	
  	@Override
    protected void onDestroy() {
		super.onDestroy();
		try {
	        unregisterReceiver(mHandleMessageReceiver);
	        GCMRegistrar.onDestroy(this);
		} catch (Exception ignored) {	}
    }
  	
  	/**
  	 * Maps display height in pixels to the countdown text size. For example, 480 gives 20, 720
  	 * gives 34, exactly 1205 gives 65, 1280 gives 55, 1920 gives 60 and anything taller gives 65.
  	 */
  	public int getKalanVakitSize() {
  		Display display = getWindowManager().getDefaultDisplay();
  		int height = display.getHeight();
  		int textSize = 20;
  		if (height <= 480) {
  			textSize = 20;
  		} else if (height <= 640) {
  			textSize = 23;
  		} else if (height <= 800) {
  			textSize = 34;
  		} else if (height == 1205) {
  			textSize = 65;
  		} else if (height <= 1280) {
  			textSize = 55;
  		} else if (height <= 1920) {
  			textSize = 60;
  		} else {
  			textSize = 65;
  		}
  		return textSize;
  	}
	  	
  	/**
  	 * Resets all six rows to the theme background, then marks one with the selected drawable. Any
  	 * index outside 0 to 5, including -1, marks yatsi.
  	 */
  	public void highLight(int index) {
  		aq.id(R.id.imsak_rl).background(btn_home_components_id);
  		aq.id(R.id.gunes_rl).background(btn_home_components_id);
  		aq.id(R.id.ogle_rl).background(btn_home_components_id);
  		aq.id(R.id.ikindi_rl).background(btn_home_components_id);
  		aq.id(R.id.aksam_rl).background(btn_home_components_id);
  		aq.id(R.id.yatsi_rl).background(btn_home_components_id);
  		switch (index) {
		case 0:
			aq.id(R.id.imsak_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		case 1:
			aq.id(R.id.gunes_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		case 2:
			aq.id(R.id.ogle_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		case 3:
			aq.id(R.id.ikindi_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		case 4:
			aq.id(R.id.aksam_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		case 5:
			aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		default:
			aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components__selected_t);
			break;
		}
  	}
	  	
  	/**
  	 * A connection that is still being set up also counts as online.
  	 */
  	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
  	}
	  	
  	/**
  	 * Serves a prebuilt fragment list, and loadViewPager creates a new adapter on each call.
  	 */
  	class MyPageAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;
	
		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
	
		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
	
		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
  	
  	/**
  	 * Delegates to ScheduleClient. Every call here passes true for setcancel, while destroyAlarm
  	 * passes false for the ids it clears.
  	 */
  	public void setAlarm(int AlarmID, long time, String vakit_adi, boolean setcancel) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, vakit_adi, setcancel);
	}
  	
  	/**
  	 * Loads every stored day of the saved city into ims_list. It also sets sehir_adi, so that
  	 * writeDBAndSet records the alarms under that city.
  	 */
  	public void setAlarmList() {
  		ims_list.clear();
  		String sehir = getSharedPreferences("DefineEzan", MODE_PRIVATE).getString("sehir_adi", "");
  		sehir_adi = sehir;
		db = myDbHelper.getWritableDatabase();
		try {	
			Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE sehir_adi=?", new String[] { sehir });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// Column 9 is the date, 7 the city name and 8 the city id. They are passed in
					// the constructor order async_post uses.
					ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c.getInt(0)), c.getString(9), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(8), c.getString(7));
					ims_list.add(obj);		
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) { }
		db.close();
	}
  	
  	private ArrayList<ImsakiyeObject> ims_list = new ArrayList<ImsakiyeObject>();
  	
  	private Handler timerAlarm = new Handler();
	
  	/**
  	 * First cancels every alarm recorded in ezanalarm, which must happen before the table is
  	 * emptied because the ids are read from it. Then, for the row dated today, it schedules each
  	 * future time whose digit 1 to 6 appears in the EzanBildirim state, numbering ids from 0. For
  	 * example, state "135" at 12:00 schedules ogle as 0 and aksam as 1, while imsak is already
  	 * past. The toast appears whenever ims_list is non-empty.
  	 */
  	public void writeDBAndSet() {
  		SharedPreferences prefs = getSharedPreferences("EzanBildirim", MODE_PRIVATE);
		cancelAlarms();
  		deleteAllBefore();
  		String get_set = prefs.getString("state", "");
  		countAlarm = 0;
  		if (ims_list.size() > 0) {
			for (int i = 0; i < ims_list.size(); i++) {
				// Both sides are zero-padded yyyy-MM-dd strings, so a plain string equality
				// selects today.
				if (ims_list.get(i).getTarih().equals(getTodayForRegisterationDaily())) {
					/* İmsak */
					String dateImsak = ims_list.get(i).getTarih() + " " + ims_list.get(i).getImsak();
					if (convertDateToLong(dateImsak) > getTimeNow() && get_set.contains("1")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateImsak, String.valueOf(convertDateToLong(dateImsak)), "İmsak");
						setAlarm(countAlarm, convertDateToLong(dateImsak), "İmsak", true);
						countAlarm++;
					}
					
					/* Güneş */
					String dateGunes = ims_list.get(i).getTarih() + " " + ims_list.get(i).getGunes();
					if (convertDateToLong(dateGunes) > getTimeNow() && get_set.contains("2")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateGunes, String.valueOf(convertDateToLong(dateGunes)), "Güneş");
						setAlarm(countAlarm, convertDateToLong(dateGunes), "Güneş", true);
						countAlarm++;
					}
					
					/* Öğle */
					String dateOgle = ims_list.get(i).getTarih() + " " + ims_list.get(i).getOgle();
					if (convertDateToLong(dateOgle) > getTimeNow() && get_set.contains("3")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateOgle, String.valueOf(convertDateToLong(dateOgle)), "Öğle");
						setAlarm(countAlarm, convertDateToLong(dateOgle), "Öğle", true);
						countAlarm++;
					}
					
					/* İkindi */
					String dateİkindi = ims_list.get(i).getTarih() + " " + ims_list.get(i).getIkindi();
					if (convertDateToLong(dateİkindi) > getTimeNow() && get_set.contains("4")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateİkindi, String.valueOf(convertDateToLong(dateİkindi)), "İkindi");
						setAlarm(countAlarm, convertDateToLong(dateİkindi), "İkindi", true);
						countAlarm++;
					}
					
					/* Akşam */
					String dateAksam = ims_list.get(i).getTarih() + " " + ims_list.get(i).getAksam();
					if (convertDateToLong(dateAksam) > getTimeNow() && get_set.contains("5")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateAksam, String.valueOf(convertDateToLong(dateAksam)), "Akşam");
						setAlarm(countAlarm, convertDateToLong(dateAksam), "Akşam", true);
						countAlarm++;
					}
					
					/* Yatsı */
					String dateYatsi = ims_list.get(i).getTarih() + " " + ims_list.get(i).getYatsi();
					if (convertDateToLong(dateYatsi) > getTimeNow() && get_set.contains("6")) {
						setAlarmsToDB(countAlarm, sehir_adi, dateYatsi, String.valueOf(convertDateToLong(dateYatsi)), "Yatsı");
						setAlarm(countAlarm, convertDateToLong(dateYatsi), "Yatsı", true);
						countAlarm++;
					}
				}
			}
			toast(getString(R.string.alarm_set_bilgi));
  		}
  	}
  	
  	/**
  	 * Next alarm id. writeDBAndSet resets it to 0 on every rebuild.
  	 */
  	private int countAlarm = 0;
  	
  	/**
  	 * Records one scheduled alarm in its own transaction, so that cancelAlarms can find its id
  	 * later.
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
        } catch (SQLException e) {
        	
        } finally {
        	db.endTransaction();
        	db.close();
		}
	}
  	
  	/**
  	 * Parses "yyyy-MM-dd HH:mm" in the default time zone into epoch milliseconds. On a parse
  	 * failure it returns the previous value of time instead.
  	 */
  	public long convertDateToLong(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = new Date();
		try {
			d = inputFormat.parse(date);
		    time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
  	}
  	
  	/**
  	 * An empty where clause deletes every row of ezanalarm.
  	 */
  	public void deleteAllBefore() {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("ezanalarm", "", null);
		} catch (SQLException e) {
			
		}
		db.close();
	}
  	
  	public long getTimeNow() {
  		Calendar c = Calendar.getInstance(); 
  		return c.getTimeInMillis();
  	}
  	
  	/**
  	 * Passes false and an empty name to clear the given id. The calendar carries the time field,
  	 * the last value convertDateToLong produced.
  	 */
  	public void destroyAlarm(int AlarmID) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, "", false);
	}
  	
  	/**
  	 * Reads column 3 of each ezanalarm row as an alarm id and clears it through destroyAlarm.
  	 */
  	public void cancelAlarms() {
  		int alarmID = 0;
  		db = myDbHelper.getWritableDatabase();
		try {	
			Cursor c = db.rawQuery("SELECT * FROM ezanalarm", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					alarmID = c.getInt(3);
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
  	 * Defaults to 0, so ezan alarms are rebuilt only after the setting is turned on.
  	 */
  	public int loadEzanBildirimleriState() {
		int result = 0;
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsEzanBildirimleriState", MODE_PRIVATE);
		result = prefs.getInt(state, 0);	
		return result;
	}
  	
  	/**
  	 * Posted by setAlarmsAll. It writes the alarms and reloads the pager when the saved page is 0.
  	 */
  	private Runnable myRunnableAlarm = new Runnable() {
    	public void run() {
    		writeDBAndSet();
			if (getSharedPreferences("DefineEzan", MODE_PRIVATE).getInt("last_position", 0) == 0) {
				loadViewPager();
			}
    	}
    };
  	
  	/**
  	 * Callers pass the city name as the second argument, which is sent under the diyanet_sehir_id
  	 * key. On code 200 each data element becomes an ImsakiyeObject. doDBTransactions then replaces
  	 * the stored times, kurulum is set, the page is refreshed and ticking restarts.
  	 */
  	public void async_post(String sehir_id, final String diyanet_sehir_id) {
  		Map<String, Object> params = new HashMap<String, Object>();
  		params.put("sehir_id", sehir_id);
		params.put("diyanet_sehir_id", diyanet_sehir_id);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
	           @Override
	           public void callback(String url, JSONObject json, AjaxStatus status) {
       			try{
       				// Cleared on each response: the today and tomorrow checks can both ask.
       				imsakiye_list.clear();
       				m_code = json.getString(TAG_code);
       				if (m_code.equals("200")) {
       					data = json.getJSONArray(TAG_data);
	       				for(int i = 0; i < data.length(); i++){
	       					c = data.getJSONObject(i);
	       					m_id = c.getString(TAG_id);
	       					m_tarih = c.getString(TAG_tarih);
	       					m_imsak = c.getString(TAG_imsak);
	       					m_gunes = c.getString(TAG_gunes);
	       					m_ogle = c.getString(TAG_ogle);
	       					m_ikindi = c.getString(TAG_ikindi);
	       					m_aksam = c.getString(TAG_aksam);
	       					m_yatsi = c.getString(TAG_yatsi);
	       					m_sehir_id = c.getString(TAG_sehir_id);
	       					m_sehir_adi = c.getString(TAG_sehir_adi);
	       					ImsakiyeObject imsak = new ImsakiyeObject(m_id, m_tarih, m_imsak, m_gunes, m_ogle, m_ikindi, m_aksam, m_yatsi, m_sehir_id, m_sehir_adi);
	       					imsakiye_list.add(imsak);
	       				}
       				} else {
       					toast("Bir hata oluştu.");
       				}
       				// This also runs when the code is not 200. An empty imsakiye_list makes get(0)
       				// throw, so the catch skips the refresh but still restarts ticking.
       				doDBTransactions();
       				if (!loadKurulumState().equals("yes")) {
       					saveKurulumState("yes");
       				}
       				refreshTime(global_position);
       				// update is cleared before showTime, otherwise the restarted runnable would
       				// find it set and stop at once.
       				update = false;
       				showTime();
       			} catch (Exception e) {
       				update = false;
       				showTime();
       			}
	            }
		};
		cb.url(Utils.post_url).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
  	}
  	
  	/**
  	 * Fetches an HH:mm time and a text, copies ortakSapma to ortakSapmaShow, and schedules alarm
  	 * id 222 for that clock time tomorrow. The hour is shifted by the raw UTC offset in whole
  	 * hours minus 2, so 21:00 at UTC+3 becomes 22:00. Calendar is lenient by default, so an hour
  	 * past 23 rolls over into the following day.
  	 */
  	private void get_ortak_dua() {
  		Map<String, Object> params = new HashMap<String, Object>();
  		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
	           @Override
	           public void callback(String url, JSONObject json, AjaxStatus status) {
       			try{
       				m_code = json.getString(TAG_code);
       				if (m_code.equals("200")) {
       					JSONObject ortak_dua = json.getJSONObject(TAG_data);
	       				String time = ortak_dua.getString("saat");
	       				String dua = ortak_dua.getString("veri1");
	       				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	       				try {
	       					Date dua_alarm = format.parse(time);
	       					Calendar calendar = Calendar.getInstance();
	       					TimeZone mTimeZone = calendar.getTimeZone();
	       			        int mGMTOffset = mTimeZone.getRawOffset() / (60 * 60 * 1000);
	       					calendar.setTimeInMillis(System.currentTimeMillis() + MILLIS_IN_DAY);
	       					sp.saveData(sp.loadData("ortakSapma"), "ortakSapmaShow");
	       					calendar.set(Calendar.HOUR_OF_DAY, dua_alarm.getHours()+(mGMTOffset-2));
	       					calendar.set(Calendar.MINUTE, dua_alarm.getMinutes());
	       					setAlarm(222, calendar.getTimeInMillis(), dua, true);
	       				} catch (Exception e) {
	       					e.printStackTrace();
	       				}
       				} else {
       					toast("Bir hata oluştu.");
       				}
       			} catch (Exception e) {
       				
       			}
	            }
		};
		cb.url(Utils.get_ortak_dua).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
  	}

	/**
	 * Uses the first element's city for every step. It removes that city's times and its usersehir
	 * row, adds the row back, inserts all fetched days, then checks the alarms. An empty list
	 * throws IndexOutOfBoundsException before anything is deleted.
	 */
	public void doDBTransactions() {
  		deleteSehirEzan(imsakiye_list.get(0).getSehir_adi());
  		deleteUserSehir(imsakiye_list.get(0).getSehir_adi());
  		insertToUserSehirTable(imsakiye_list.get(0).getSehir_id(), imsakiye_list.get(0).getSehir_adi());
  		insertToEzanTable(imsakiye_list);
  		setAlarmsAll();
  	}
	
	/**
	 * A non-numeric sehir_id throws NumberFormatException. That is not an SQLException, so it
	 * leaves the method after the finally block ends the transaction and closes the database.
	 */
	public void insertToUserSehirTable(String sehir_id, String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("sehir_id", Integer.parseInt(sehir_id));
			insertValues.put("sehir_name", sehir_adi);
			db.insert("usersehir", null, insertValues);
			db.setTransactionSuccessful();				
        } catch (SQLException e) {
        	
        } finally {
        	db.endTransaction();
        	db.close();	
		}
	}
	

	public void deleteUserSehir(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("usersehir", "sehir_name =?", new String[] { sehir_adi });
		} catch (SQLException e) {
			
		}
		db.close();
	}
	
	/**
	 * Also resets last_position to 0. That value stays until refreshTime writes the current page
	 * again.
	 */
	public void deleteSehirEzan(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("ezanvakitleri", "sehir_adi =?", new String[] { sehir_adi });
		} catch (SQLException e) {
			
		}
		db.close();
		SharedPreferences prefs = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_position", 0);
		editor.commit();
	}
	
	/**
	 * All days go in one transaction. A ParseException on any date skips setTransactionSuccessful,
	 * so none of the rows are kept.
	 */
	public void insertToEzanTable(ArrayList<ImsakiyeObject> imsakiye_list) {
		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < imsakiye_list.size(); i++) {
				ContentValues insertValues = new ContentValues();
				insertValues.put("imsak", imsakiye_list.get(i).getImsak());
				insertValues.put("gunes", imsakiye_list.get(i).getGunes());
				insertValues.put("ogle", imsakiye_list.get(i).getOgle());
				insertValues.put("ikindi", imsakiye_list.get(i).getIkindi());
				insertValues.put("aksam", imsakiye_list.get(i).getAksam());
				insertValues.put("yatsi", imsakiye_list.get(i).getYatsi());
				insertValues.put("sehir_id", imsakiye_list.get(i).getSehir_id());
				insertValues.put("sehir_adi", imsakiye_list.get(i).getSehir_adi());
				insertValues.put("tarih", imsakiye_list.get(i).getTarih());
				insertValues.put("tarih_l", strToDate(imsakiye_list.get(i).getTarih()));
				db.insert("ezanvakitleri", null, insertValues);			
			}
			db.setTransactionSuccessful();				
        } catch (SQLException e) {
        	
        } catch (ParseException e) {
			e.printStackTrace();
		} finally {
        	db.endTransaction();
        	db.close();
		}
	}
	
	/**
	 * Returns local midnight of a yyyy-MM-dd string in milliseconds, the same form giveDate builds
	 * for queries.
	 */
	public long strToDate(String str) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = format.parse(str);
	    return date.getTime();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (scheduleClient != null)
            scheduleClient.doUnbindService();
	}
	
	/**
	 * Shows the text in the custom_toast layout, centred on screen, for the short duration.
	 */
	public void toast(String val) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
    
    private Handler timerGCM = new Handler();
    
    /**
     * Defaults to 0, so the shared prayer request in onCreate is skipped until the state is set to
     * 1.
     */
    public int loadOrtakDuaState() {
		int result = 0;
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("OrtakDua", MODE_PRIVATE);
		result = prefs.getInt(state, 0);	
		return result;
	}
    
    /**
     * Sent as duyuru_id by getDuyuruID, and empty when nothing is stored.
     */
    public String loadDuyuruID() {
		String result = "";
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("DuyuruID", MODE_PRIVATE);
		result = prefs.getString(state, "");	
		return result;
	}
    
    public String loadDuyuruCount() {
		String result = "";
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("DuyuruCount", MODE_PRIVATE);
		result = prefs.getString(state, "");	
		return result;
	}
    
    public void saveDuyuruCount(String value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("DuyuruCount", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(state, value);
		editor.commit();
	}
    
    /**
     * Builds a zero-padded yyyy-MM-dd from calendar fields, adding 1 because Calendar.MONTH starts
     * at 0. For example, month index 8 and day 5 give "09" and "05".
     */
    public String getTodayForRegisterationDaily() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		String date = String.valueOf(year) + "-" + (String.valueOf(month).length() == 1 ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + (String.valueOf(day).length() == 1 ? "0" + String.valueOf(day) : String.valueOf(day));
		return date;
	}
    
    /**
     * Sends the device id, name, OS data, app version and token. Only a response with status true
     * stores the token and turns the push state on.
     */
    protected void onRegistered(Context c, final String dev_token) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", DeviceInfoHelper.getDeviceId(c));
		params.put("token", dev_token);
		params.put("device", DeviceInfoHelper.getDeviceName());
		params.put("token_type", "production");
		params.put("osType", DeviceInfoHelper.getOSType());
		params.put("osVersion", DeviceInfoHelper.getOSVersion());
		params.put("app_version", DeviceInfoHelper.getAppVersion(c));

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					boolean isOk = json.getBoolean("status");
					if (isOk) {
						DeviceInfoHelper.saveDeviceToken(MainActivity.this, dev_token);
						savePushBildirimleriState(1);
					}
				} catch (Exception e) { }
			}
		};
		cb.url(Utils.register_push_service).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
    
    /**
     * Sends the saved announcement id and gets back a count. A true status saves the count for
     * initUI and shows it in the badge, while false hides the badge. A malformed response is only
     * logged.
     */
    protected void getDuyuruID() {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					boolean isOk = json.getBoolean("status");
					if (isOk) {
						String data = json.getString("data");
						saveDuyuruCount(data);
						aq.id(R.id.duyuru_count).visible().text(data);
					} else {
						aq.id(R.id.duyuru_count).gone();
					}
				} catch (Exception e) {
					Log.i("exp", String.valueOf(json));
				}
			}
		};
		cb.url(Utils.duyuru_count_url).type(JSONObject.class).param("duyuru_id", loadDuyuruID());
		aq.ajax(cb);
	}
    
    /**
     * Shows each incoming message as a toast while holding a wake lock, which is released right
     * after.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			WakeLocker.acquire(getApplicationContext());
			toast(newMessage);
			WakeLocker.release();
		}
	};
}
