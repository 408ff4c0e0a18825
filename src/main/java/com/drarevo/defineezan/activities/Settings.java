/*
 * Drives a settings screen that restores five notification toggles from per-setting
 * SharedPreferences files and turns four of them into side effects: prayer-time alarms built from
 * today's ezanvakitleri row, a login or logout request to a push endpoint, day-based notifications
 * from the localpush table, and a next-day alarm built from a server reply. Prayer alarms flow
 * from setAlarmList into ims_list, then writeDBAndSet records each scheduled alarm in the
 * ezanalarm table and hands it to ScheduleClient. Switching them off reads those rows back to
 * cancel the alarms before deleting the rows. Both schedule clients are bound in initUI and
 * unbound in onStop and onDestroy, and each database helper reopens and closes the shared db field
 * itself.
 */
package com.drarevo.defineezan.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.DeviceInfoHelper;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.hints.AyarlarHint;
import com.drarevo.defineezan.localpushrapor.ScheduleClientRapor;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SharedPrefs;
import com.drarevo.defineezan.registerdaily.PollReceiver;
import com.drarevo.defineezan.task.ScheduleClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity whose toggle handlers and helpers share the fields below; each database helper
 * reassigns db, opens it and closes it, so no connection is held between calls.
 */
public class Settings extends FragmentActivity {
	/**
	 * Reassigned by every database helper; it holds whatever connection the last helper opened and
	 * then closed.
	 */
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	/**
	 * The EzanBildirim preference file; its "state" string lists the selected prayer numbers, such
	 * as ", 1, 2, 3, 4, 5, 6", and writeDBAndSet checks it digit by digit.
	 */
	private SharedPreferences prefs;
	/**
	 * Schedules the prayer alarms and the ortak dua alarm; bound in initUI, unbound in onStop and
	 * onDestroy.
	 */
	private ScheduleClient scheduleClient;
	/**
	 * Schedules the day-based notifications from setNotifications, whose IDs start at 1000.
	 */
	private ScheduleClientRapor scheduleClientRapor;
	/**
	 * parsedTime and parsedPushDate keep the last successful parse, and the converters return them
	 * when a later parse fails; time is only read, by destroyAlarm.
	 */
	private long time, parsedTime, parsedPushDate;
	private AQuery aq;
	private String sehir_adi;
	private Typeface tf;
	/**
	 * Prayer-time rows for the saved city, filled by setAlarmList and read by writeDBAndSet.
	 */
	private ArrayList<ImsakiyeObject> ims_list = new ArrayList<ImsakiyeObject>();
	/**
	 * Next prayer alarm ID; reset to 0 at the start of each writeDBAndSet run, so the IDs run from
	 * 0 to at most 5.
	 */
	private int countAlarm = 0;
	/**
	 * Main-thread handler that delays writeDBAndSet after the prayer toggle is switched on.
	 */
	private Handler timer = new Handler();
	private ToggleButton ezan_bildirimleri_tg;
	private ToggleButton push_bildirimleri_tg;
	private ToggleButton email_bildirimleri_tg;
	private ToggleButton hicri_bildirimleri_tg;
	private ToggleButton ortak_dua_bildirimleri_tg;
	/**
	 * Reused result buffer for getNotificationList; it is cleared and refilled on each call, so
	 * callers receive this same object.
	 */
	private ArrayList<LocalPushObject> list = new ArrayList<LocalPushObject>();
	private SharedPrefs sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		myDbHelper = new MyDataBaseHelper(this);
		sp = new SharedPrefs(this);
		// Failures to create or open the database are swallowed; the later helpers still call
		// getReadableDatabase or getWritableDatabase themselves.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}
		// initUI must run before the first-run check, because save_first_settings uses
		// push_bildirimleri_tg, which initUI looks up.
		initUI();
		// A 0 in SettingsFirstState marks the first visit: push is switched on and 1 is stored, so
		// this block runs only once.
		if (loadSettingsFirstState() == 0) {
			save_first_settings(1);
		}

		// The hint screen opens on every visit until SettingsHintState holds 1; this class never
		// writes that value.
		if (loadHintState() != 1) {
			Intent i = new Intent(this, AyarlarHint.class);
			startActivity(i);
		}
		// Unlike the city-list row, this button finishes Settings after opening UlkeSec, so Back
		// does not return here.
		aq.id(R.id.sehirler_add_btn).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Settings.this, UlkeSec.class);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Binds the schedule clients, styles the labels, restores each toggle from its saved state and
	 * wires the row click handlers.
	 */
	public void initUI() {
		prefs = getSharedPreferences("EzanBildirim", MODE_PRIVATE);
		scheduleClient = new ScheduleClient(this);
		// Bound here, before any toggle handler can reach setAlarm or destroyAlarm through these
		// clients.
		scheduleClient.doBindService();
		scheduleClientRapor = new ScheduleClientRapor(this);
		scheduleClientRapor.doBindService();
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		aq = new AQuery(this);
		aq.id(R.id.ayarlar_navbar_tv).text(R.string.ayarlar_str)
				.typeface(tf).textSize(20f).textColor(Color.WHITE);
		aq.id(R.id.sehirler_img).image(
				R.drawable.icon_settings_cities_t);
		aq.id(R.id.ezanbildirimleri_img).image(
				R.drawable.icon_settings_prayer_t);
		aq.id(R.id.pushbildirimleri_img).image(R.drawable.icon_settings_push_t);
		aq.id(R.id.emailbildirimleri_img).image(R.drawable.btn_home_more_t);
		aq.id(R.id.hicribildirimleri_img).image(
				R.drawable.btn_home_importantdays_t);
		aq.id(R.id.ortakdua_bildirimleri_img).image(
				R.drawable.icon_settings_prayer_t);
		aq.id(R.id.tema_secimi_img).image(
				R.drawable.icon_settings_art_phone_t);
		aq.id(R.id.sehirler_tv).text(R.string.sehirler_str).typeface(tf)
				.textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.icin_ezan_vakti_tv).text(R.string.icin_ezan_vakitleri_str)
				.typeface(tf).textColor(Color.BLACK).textSize(15f);
		aq.id(R.id.ezanbildirimleri_tv).text(R.string.ezan_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.h_bildirimleri_tv).text(R.string.ayarlama_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.hicribildirimleri_tv).text(R.string.hicri_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.e_bildirimleri_tv).text(R.string.bildirimleri_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.pushbildirimleri_tv).text(R.string.push_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.p_bildirimleri_tv)
				.text(R.string.bildirimleri_str).typeface(tf)
				.textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.manevi_ekstre_tv).text(R.string.manevi_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.m_bildirimleri_tv).text(R.string.ekstre_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.ortakdua_bildirimleri_tv).text(R.string.ortakdua_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.tema_secimi_tv).text(R.string.tema_str)
				.typeface(tf).textColor(Color.BLACK).textSize(20f);
		aq.id(R.id.sehirler_add_btn).background(
				R.drawable.btn_settings_sehirler_add_pressed_t);

		// Each of these sets its toggle's checked state before attaching the listener, so
		// restoring saved state triggers no scheduling and no requests.
		ezanBildirimleriButtonPressed();
		pushBildirimleriButtonPressed();
		emailBildirimleriButtonPressed();
		hicriBildirimleriButtonPressed();
		ortakDuaButtonPressed();

		aq.id(R.id.ezanbildirimleri_rl).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Settings.this,
						EzanBildirimleri.class);
				startActivity(i);
			}
		});

		aq.id(R.id.sehirler_rl).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Settings.this,
						MevcutSehirlerim.class);
				startActivity(i);
			}
		});

		aq.id(R.id.push_bildirimleri_rl).clicked(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent i = new Intent(Settings.this,
								BildirimTonuSecim.class);
						startActivity(i);
					}
				});
		
		// The hicri and ortak dua rows open offset dialogs, while their toggles only switch the
		// feature on or off.
		aq.id(R.id.hicri_bildirimleri_rl).clicked(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						setHicriSapma();
							}
				});
		
		aq.id(R.id.ortakdua_bildirimleri_rl).clicked(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						setOrtakDua();
							}
				});
		// Finishes Settings after opening the theme screen, like the city add button.
		aq.id(R.id.tema_secimi_rl).clicked(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(Settings.this,
								TemaAyarla.class);
						startActivity(i);
						finish();
					}
				});
	}

	/**
	 * Stores the prayer toggle as 0 or 1 under "state" in SettingsEzanBildirimleriState; commit
	 * writes synchronously before returning.
	 */
	public void saveEzanBildirimleriState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsEzanBildirimleriState", 0);
		Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	/**
	 * Defaults to 0, so prayer alarms start switched off.
	 */
	public int loadEzanBildirimleriState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsEzanBildirimleriState", 0);
		return prefs.getInt(state, 0);
	}

	public void ezanBildirimleriButtonPressed() {
		// A stored value other than 0 or 1 leaves the toggle at its layout default.
		ezan_bildirimleri_tg = (ToggleButton) findViewById(R.id.ezanbildirimleri_toggle_btn);

		if (loadEzanBildirimleriState() == 1) {
			ezan_bildirimleri_tg.setChecked(true);
		} else if (loadEzanBildirimleriState() == 0) {
			ezan_bildirimleri_tg.setChecked(false);
		}

		ezan_bildirimleri_tg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {

							// Selects all six prayers: writeDBAndSet schedules prayer n only when
							// this string contains the digit n.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("state",
									", 1, 2, 3, 4, 5, 6");
							editor.commit();
							PollReceiver
									.scheduleAlarms(getApplicationContext());
							saveEzanBildirimleriState(1);
							// setAlarmList fills ims_list right away; the Handler runs
							// writeDBAndSet 1200 ms later, and that run cancels and replaces any
							// alarms already stored.
							setAlarmList();
							timer.postDelayed(myRunnable, 1200);
						}

						if (isChecked == false) {
							// The off path clears the selection, then cancels the alarms before
							// deleting their rows, because cancelAlarms reads the alarm IDs from
							// those rows.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("state", "");
							editor.commit();
							cancelAlarms();
							deleteAllBefore();
							saveEzanBildirimleriState(0);
						}
					}
				});
	}

	/**
	 * Push toggle state in SettingsPushBildirimleriState, read with a default of 0.
	 */
	public void savePushBildirimleriState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsPushBildirimleriState", 0);
		Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	public int loadPushBildirimleriState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsPushBildirimleriState", 0);
		return prefs.getInt(state, 0);
	}

	public void saveOrtakDuaState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"OrtakDua", 0);
		Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	public int loadOrtakDuaState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"OrtakDua", 0);
		return prefs.getInt(state, 0);
	}

	public void pushBildirimleriButtonPressed() {
		push_bildirimleri_tg = (ToggleButton) findViewById(R.id.pushbildirimleri_toggle_btn);

		if (loadPushBildirimleriState() == 1) {
			push_bildirimleri_tg.setChecked(true);
		} else if (loadPushBildirimleriState() == 0) {
			push_bildirimleri_tg.setChecked(false);
		}

		push_bildirimleri_tg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When offline, no request is sent and the saved state is not updated. The
						// toggle is set back to the value it had.
						if (isOnline() == true) {
							// Online, switching on sends an empty type and switching off sends
							// "cikis"; the state is saved at once, since async_log_in_out discards
							// the reply.
							if (isChecked == true) {
								async_log_in_out("");
								savePushBildirimleriState(1);
							} else {
								async_log_in_out("cikis");
								savePushBildirimleriState(0);
							}
						} else {
							toast("L\u00fctfen internet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.");
							if (isChecked == true) {
								push_bildirimleri_tg.setChecked(false);
							} else {
								push_bildirimleri_tg.setChecked(true);
							}
						}
					}
				});
	}


	public void saveHicriBildirimleriState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsHicriBildirimleriState", 0);
		Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	public int loadHicriBildirimleriState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsHicriBildirimleriState", 0);
		// Unlike the other toggles, hicri defaults to 1, so it starts switched on.
		return prefs.getInt(state, 1);
	}

	public void ortakDuaButtonPressed() {

		ortak_dua_bildirimleri_tg = (ToggleButton) findViewById(R.id.ortakdua_bildirimleri_toggle_btn);
		if (loadOrtakDuaState() == 1) {
			ortak_dua_bildirimleri_tg.setChecked(true);
		} else if (loadOrtakDuaState() == 0) {
			ortak_dua_bildirimleri_tg.setChecked(false);
		}

		ortak_dua_bildirimleri_tg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// On: requests the ortak dua time, and the callback schedules alarm 222;
						// the state is saved as 1 before the reply arrives, whatever the reply is.
						if (isChecked == true) {
							Log.d("test", String.valueOf(isChecked));
							get_ortak_dua();
							saveOrtakDuaState(1);
						} else {
							// Off: passes alarm ID 222 with time 0, an empty name and false to the
							// schedule client, the same ID that get_ortak_dua uses when
							// scheduling.
							setAlarm(222, 0, "", false);
							saveOrtakDuaState(0);
						}
					}
				});
	}

	public void hicriBildirimleriButtonPressed() {

		hicri_bildirimleri_tg = (ToggleButton) findViewById(R.id.hicribildirimleri_toggle_btn);

		if (loadHicriBildirimleriState() == 1) {
			hicri_bildirimleri_tg.setChecked(true);
		} else if (loadHicriBildirimleriState() == 0) {
			hicri_bildirimleri_tg.setChecked(false);
		}

		hicri_bildirimleri_tg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Only the preference changes here; the stored offset is edited in
						// setHicriSapma.
						if (isChecked == true) {
							Log.d("test", String.valueOf(isChecked));
							saveHicriBildirimleriState(1);
						} else {
							saveHicriBildirimleriState(0);
						}
					}
				});
	}

	/**
	 * Opens a counter dialog that starts at the saved "sapma" value; plus and minus change the
	 * shown number by one, Kaydet stores it and Vazgec closes without saving.
	 */
	private void setHicriSapma() {
		
		final SharedPrefs sp = new SharedPrefs(Settings.this);
		final Dialog dialog = new Dialog(Settings.this);
		dialog.setContentView(R.layout.hicri_duzeltme);
		dialog.setTitle("Hicri Sapma");
		final TextView text = (TextView) dialog.findViewById(R.id.sapma_tv);
		text.setText(String.valueOf(sp.loadData("sapma")));

		Button plus = (Button) dialog.findViewById(R.id.plus);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The TextView holds the only copy of the pending value; each press parses it, so
				// 2 becomes 3, and nothing is saved until Kaydet.
				text.setText(String.valueOf(Integer.parseInt(text.getText().toString())+1));
			}
		});

		Button minus = (Button) dialog.findViewById(R.id.minus);
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText(String.valueOf(Integer.parseInt(text.getText().toString())-1));
			}
		});

		Button vazgec = (Button) dialog.findViewById(R.id.vazgec);
		Button kaydet = (Button) dialog.findViewById(R.id.kaydet);
		kaydet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving parses the current text, so the stored value is exactly the number on
				// screen.
				sp.saveData(Integer.parseInt(text.getText().toString()), "sapma");
				dialog.dismiss();
			}
		});
		vazgec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The same counter dialog for the "ortakSapma" minutes; get_ortak_dua copies this value to
	 * "ortakSapmaShow" when it schedules the alarm.
	 */
	private void setOrtakDua() {
		
		final SharedPrefs sp = new SharedPrefs(Settings.this);
		final Dialog dialog = new Dialog(Settings.this);
		dialog.setContentView(R.layout.hicri_duzeltme);
		dialog.setTitle("Ortak Dua Sapma (dk)");
		final TextView text = (TextView) dialog.findViewById(R.id.sapma_tv);
		text.setText(String.valueOf(sp.loadData("ortakSapma")));

		Button plus = (Button) dialog.findViewById(R.id.plus);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText(String.valueOf(Integer.parseInt(text.getText().toString())+1));
			}
		});

		Button minus = (Button) dialog.findViewById(R.id.minus);
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text.setText(String.valueOf(Integer.parseInt(text.getText().toString())-1));
			}
		});

		Button vazgec = (Button) dialog.findViewById(R.id.vazgec);
		Button kaydet = (Button) dialog.findViewById(R.id.kaydet);
		kaydet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.saveData(Integer.parseInt(text.getText().toString()), "ortakSapma");
				dialog.dismiss();
			}
		});
		vazgec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	public void saveEmailBildirimleriState(int value) {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsEmailBildirimleriState", 0);
		Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	public int loadEmailBildirimleriState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences(
				"SettingsEmailBildirimleriState", 0);
		return prefs.getInt(state, 0);
	}

	public void emailBildirimleriButtonPressed() {
		email_bildirimleri_tg = (ToggleButton) findViewById(R.id.emailbildirimleri_toggle_btn);

		if (loadEmailBildirimleriState() == 1) {
			email_bildirimleri_tg.setChecked(true);
		} else if (loadEmailBildirimleriState() == 0) {
			email_bildirimleri_tg.setChecked(false);
		}

		email_bildirimleri_tg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// On: schedules a notification for each future localpush date; off only
						// stores 0 and schedules nothing.
						if (isChecked == true) {
							setAllNotifications(getNotificationList());
							saveEmailBildirimleriState(1);
						} else {
							saveEmailBildirimleriState(0);
						}
					}
				});
	}


	/**
	 * Records value in SettingsFirstState after switching push on.
	 */
	public void save_first_settings(int value) {
		savePushBildirimleriState(1);
		// initUI has already attached the push listener, so this setChecked runs it as if the user
		// had switched push on, including the online check and the login request.
		push_bildirimleri_tg.setChecked(true);

		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsFirstState", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();
	}

	public int loadSettingsFirstState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsFirstState", MODE_PRIVATE);
		return prefs.getInt(state, 0);
	}

	/**
	 * Reads every ezanalarm row and passes the value at column index 3 to destroyAlarm as the
	 * alarm ID; errors are swallowed, and the database is closed either way.
	 */
	public void cancelAlarms() {
		db = myDbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM ezanalarm", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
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
	 * An empty where clause deletes every ezanalarm row; both exception branches swallow the
	 * error.
	 */
	public void deleteAllBefore() {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("ezanalarm", "", null);
		} catch (SQLException e) {
		} catch (Exception e) {
		}
		db.close();
	}

	/**
	 * Hands the ID to scheduleClient with an empty name and false, using the time field as the
	 * calendar time.
	 */
	public void destroyAlarm(int AlarmID) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, "", false);
	}

	/**
	 * Inserts one localpushalarm row per object, storing its time string in tarih, inside a single
	 * transaction. An SQLException skips setTransactionSuccessful, so endTransaction rolls back
	 * all the inserts.
	 */
	public void writeAlarmToDB(ArrayList<LocalPushObject> list) {
		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				ContentValues insertValues = new ContentValues();
				list.get(i).getDate();
				insertValues.put("tarih", list.get(i).getTime());
				db.insert("localpushalarm", null, insertValues);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Empties localpushalarm; an SQLException is swallowed before the close.
	 */
	public void deleteAllAlarmsBefore() {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("localpushalarm", "", null);
		} catch (SQLException e) {
		}
		db.close();
	}

	/**
	 * Keeps the localpush rows whose date (column 0, dd/MM/yyyy, parsed as local midnight) is
	 * after now; column 1 is the time. Today's row is dropped because its midnight has already
	 * passed.
	 */
	public ArrayList<LocalPushObject> getNotificationList() {
		list.clear();
		db = myDbHelper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM localpush", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String date = c.getString(0);
					String saat = c.getString(1);
					if (convertDateToLongPush(date) > getTimeNow()) {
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
		return list;
	}

	/**
	 * Holds one localpush date and time pair as read from the table.
	 */
	class LocalPushObject {
		private String date;
		private String time;

		LocalPushObject(String date, String time) {
			this.date = date;
			this.time = time;
		}

		String getDate() {
			return this.date;
		}

		String getTime() {
			return this.time;
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone, for example a tarih and "05:12" joined
	 * by a space. On ParseException it logs and returns whatever parsedTime still holds, which is
	 * 0 before any success.
	 */
	public long convertDateToLong(String date) {
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = new Date();

		try {
			d = inputFormat.parse(date);
			parsedTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedTime;
	}

	/**
	 * Parses a dd/MM/yyyy date to its local midnight in milliseconds; on failure it returns the
	 * last stored parsedPushDate.
	 */
	public long convertDateToLongPush(String date) {
		DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date d = new Date();

		try {
			d = inputFormat.parse(date);
			parsedPushDate = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedPushDate;
	}

	/**
	 * Fires at the given midnight plus 75,600,000 ms, which is 21 hours, so a date parsed at 00:00
	 * gives a 21:00 trigger on that day.
	 */
	public void setNotifications(int AlarmID, long time) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time + 75600000);
		scheduleClientRapor.setAlarmForNotification(c, AlarmID);
	}

	public long getTimeNow() {
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * IDs are 1000 plus the list index, so the first future date gets 1000 and the third gets
	 * 1002; a later call with a shorter list reuses the same low IDs.
	 */
	public void setAllNotifications(ArrayList<LocalPushObject> list) {
		for (int i = 0; i < list.size(); i++) {
			String gun = list.get(i).getDate();
			long time = convertDateToLongPush(gun);
			int id = 1000 + i;
			setNotifications(id, time);
		}
	}

	/**
	 * Unbinding here pairs with the binds in initUI; onDestroy unbinds again if the clients exist.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
		if (scheduleClientRapor != null)
			scheduleClientRapor.doUnbindService();
	}

	/**
	 * Requests the shared prayer time with empty parameters; on code "200" it schedules alarm 222
	 * for that clock time tomorrow, and any other code shows an error toast.
	 */
	private void get_ortak_dua() {
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// A null json or a missing key throws here and is swallowed by the outer
					// catch, so nothing is scheduled.
					if (json.getString("code").equals("200")) {
						JSONObject ortak_dua = json.getJSONObject("data");
						String time = ortak_dua.getString("saat");
						String dua = ortak_dua.getString("veri1");
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						try {
							Date dua_alarm = format.parse(time);
							Calendar calendar = Calendar.getInstance();
							
							TimeZone mTimeZone = calendar.getTimeZone();
							// Raw offset in whole hours, ignoring daylight saving; integer
							// division drops fractions, so 5.5 hours becomes 5.
							int mGMTOffset = mTimeZone.getRawOffset() / (60 * 60 * 1000);
							
							// Starting from now plus 24 hours fixes the date as tomorrow before
							// the hour and minute are replaced; seconds and milliseconds keep
							// their current values.
							calendar.setTimeInMillis(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
							// Snapshots the current ortak offset as the one in force for this
							// alarm.
							sp.saveData(sp.loadData("ortakSapma"), "ortakSapmaShow");
							// Shifts the served hour by the raw offset minus 2, so "20:30" on a
							// device with raw offset 3 gives 21:30; a lenient Calendar rolls hours
							// past 23 into the next day.
							calendar.set(Calendar.HOUR_OF_DAY, dua_alarm.getHours()+(mGMTOffset-2));
							calendar.set(Calendar.MINUTE, dua_alarm.getMinutes());
							setAlarm(222, calendar.getTimeInMillis(), dua, true);
							Log.i("ortak", String.valueOf(sp.loadData("ortakSapma")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						toast("Bir hata olu\u015ftu.");
					}
				} catch (Exception e) {
				}
			}
		};

		cb.url(Utils.get_ortak_dua).type(JSONObject.class)
				.params(params);

		// progress(null) shows no progress view while the request runs.
		aq.progress(null).ajax(cb);
	}

	/**
	 * Reads the saved city name (empty if unset) and fills ims_list with that city's rows. The
	 * argument order follows the ImsakiyeObject constructor, not the column order.
	 */
	public void setAlarmList() {
		// Clearing first keeps repeated switch-ons from appending duplicate days that
		// writeDBAndSet would then schedule twice.
		ims_list.clear();
		SharedPreferences pref = getSharedPreferences("DefineEzan",
				Context.MODE_PRIVATE);
		sehir_adi = pref.getString("sehir_adi", "");
		db = myDbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(
					"SELECT * FROM ezanvakitleri WHERE sehir_adi=?",
					new String[] { sehir_adi });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c
							.getInt(0)), c.getString(9), c.getString(1), c
							.getString(2), c.getString(3), c.getString(4), c
							.getString(5), c.getString(6), c.getString(8),
							c.getString(7));
					ims_list.add(obj);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
	}

	/**
	 * Posted by the prayer toggle; runs writeDBAndSet on the main thread.
	 */
	private Runnable myRunnable = new Runnable() {
		public void run() {
			writeDBAndSet();
		}
	};

	/**
	 * Rebuilds today's prayer alarms: old alarms are cancelled and their rows deleted, then each
	 * of the six times in today's row is recorded and scheduled if it is still ahead and its digit
	 * appears in the EzanBildirim state.
	 */
	public void writeDBAndSet() {
		cancelAlarms();
		deleteAllBefore();
		String get_set = prefs.getString("state", "");
		countAlarm = 0;
		// Only rows whose tarih equals today's yyyy-MM-dd string pass; every other day in ims_list
		// is skipped.
		for (int i = 0; i < ims_list.size(); i++) {
			if (ims_list.get(i).getTarih().equals(getTodayForRegisterationDaily())) {

				String dateImsak = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getImsak();
				// Worked case: at 14:00 with all six prayers selected, the first three times are
				// past, so the dateIkindi, dateAksam and dateYatsi times get IDs 0, 1 and 2.
				if (convertDateToLong(dateImsak) > getTimeNow()
						&& get_set.contains("1")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateImsak,
							String.valueOf(convertDateToLong(dateImsak)),
							"\u0130msak");
					setAlarm(countAlarm, convertDateToLong(dateImsak), "\u0130msak",
							true);
					countAlarm++;
				}
				String dateGunes = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getGunes();
				if (convertDateToLong(dateGunes) > getTimeNow()
						&& get_set.contains("2")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateGunes,
							String.valueOf(convertDateToLong(dateGunes)),
							"G\u00fcne\u015f");
					setAlarm(countAlarm, convertDateToLong(dateGunes), "G\u00fcne\u015f",
							true);
					countAlarm++;
				}
				String dateOgle = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getOgle();
				if (convertDateToLong(dateOgle) > getTimeNow()
						&& get_set.contains("3")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateOgle,
							String.valueOf(convertDateToLong(dateOgle)), "\u00d6\u011fle");
					setAlarm(countAlarm, convertDateToLong(dateOgle), "\u00d6\u011fle",
							true);
					countAlarm++;
				}
				String dateIkindi = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getIkindi();
				if (convertDateToLong(dateIkindi) > getTimeNow()
						&& get_set.contains("4")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateIkindi,
							String.valueOf(convertDateToLong(dateIkindi)),
							"\u0130kindi");
					setAlarm(countAlarm, convertDateToLong(dateIkindi),
							"\u0130kindi", true);
					countAlarm++;
				}
				String dateAksam = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getAksam();
				if (convertDateToLong(dateAksam) > getTimeNow()
						&& get_set.contains("5")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateAksam,
							String.valueOf(convertDateToLong(dateAksam)),
							"Ak\u015fam");
					setAlarm(countAlarm, convertDateToLong(dateAksam), "Ak\u015fam",
							true);
					countAlarm++;
				}
				String dateYatsi = ims_list.get(i).getTarih() + " "
						+ ims_list.get(i).getYatsi();
				if (convertDateToLong(dateYatsi) > getTimeNow()
						&& get_set.contains("6")) {
					setAlarmsToDB(countAlarm, sehir_adi, dateYatsi,
							String.valueOf(convertDateToLong(dateYatsi)),
							"Yats\u0131");
					setAlarm(countAlarm, convertDateToLong(dateYatsi), "Yats\u0131",
							true);
					countAlarm++;
				}
			}
		}
	}

	/**
	 * Inserts one ezanalarm row holding the alarm ID that cancelAlarms later reads back; tarih_l
	 * stores the millisecond time as text.
	 */
	public void setAlarmsToDB(int alarm_id, String sehir_adi, String tarih,
			String tarih_l, String name) {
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
	 * Wraps the milliseconds in a GregorianCalendar for scheduleClient; setcancel is passed
	 * through unchanged and is true in every call in this class except the ortak dua off path.
	 */
	public void setAlarm(int AlarmID, long time, String vakit_adi,
			boolean setcancel) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, vakit_adi, setcancel);
	}


	/**
	 * Posts the device ID, token, name, OS details and app version with the given type; token_type
	 * is fixed to production, and the empty callback discards the reply.
	 */
	public void async_log_in_out(String state) {
		String dev_token = DeviceInfoHelper
				.getDeviceToken(this.getApplicationContext());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId",
				DeviceInfoHelper.getDeviceId(this.getApplicationContext()));
		params.put("token", dev_token);
		params.put("device", DeviceInfoHelper.getDeviceName());
		params.put("token_type", "production");
		params.put("osType", DeviceInfoHelper.getOSType());
		params.put("osVersion", DeviceInfoHelper.getOSVersion());
		params.put("type", state);
		params.put("app_version",
				DeviceInfoHelper.getAppVersion(this.getApplicationContext()));

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {

			}
		};
		cb.url(Utils.push_to_log_in_out)
				.type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * True when an active network exists and is connected or connecting; with no active network it
	 * returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows val in the custom_toast layout, centered, for the short duration.
	 */
	public void toast(String val) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Builds today's date as yyyy-MM-dd with zero padding, so month 3 and day 5 become "03" and
	 * "05", matching the tarih text that writeDBAndSet compares.
	 */
	public String getTodayForRegisterationDaily() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		String date = String.valueOf(year)
				+ "-"
				+ (String.valueOf(month).length() == 1 ?

				"0" + String.valueOf(month) : String.valueOf(month)) + "-"
				+ (String.valueOf(day).length() == 1 ? "0" + String.valueOf(day)
						: String.valueOf(day));

		return date;
	}

	/**
	 * Reads the hint state from SettingsHintState, defaulting to 0.
	 */
	public int loadHintState() {
		String state = "state";
		SharedPreferences prefs = getSharedPreferences("SettingsHintState", MODE_PRIVATE);
		return prefs.getInt(state, 0);
	}

	/**
	 * Unbinds both clients if they were created, as onStop does.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
		if (scheduleClientRapor != null)
			scheduleClientRapor.doUnbindService();
	}
}
