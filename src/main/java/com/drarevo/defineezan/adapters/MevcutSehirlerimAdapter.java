/*
 * Shows the user's saved cities in a list, one row per city with its name and a button that opens
 * an action dialog with close, delete, view-times and update choices. Deleting asks for
 * confirmation, then calls cancelAlarms, removes the city's rows from the ezanvakitleri and
 * usersehir tables and drops the row from the list. Updating runs only when the device is online
 * and the city's stored first date is not today; it posts to Utils.post_url, fills imsakiye_list
 * in the callback and hands it to doDBTransactions, which replaces the city's stored rows. Every
 * database method reopens the shared db field from myDbHelper and closes it before returning.
 */
package com.drarevo.defineezan.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.activities.EzanVakitleri;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MevcutSehirlerimObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.task.ScheduleClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backed by the caller's list, so updateAdapter's removals change that same list.
 */
public class MevcutSehirlerimAdapter extends ArrayAdapter<MevcutSehirlerimObject> {
	private final Context context;
	private final ArrayList<MevcutSehirlerimObject> values;
	/**
	 * Static, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private Typeface tf;
	private View vi;
	/**
	 * Filled by the async_post callback and read by doDBTransactions; it is cleared at the start
	 * of each callback, so it only holds the latest response.
	 */
	private ArrayList<ImsakiyeObject> imsakiye_list = new ArrayList<ImsakiyeObject>();

	private JSONArray data;
	private JSONObject c;

	/**
	 * Scratch values for the JSON record being parsed; they are overwritten on each loop pass in
	 * the callback.
	 */
	private String m_code;
	private String m_id;
	private String m_tarih;
	private String m_imsak;
	private String m_gunes;
	private String m_ogle;
	private String m_ikindi;
	private String m_aksam;
	private String m_yatsi;
	private String m_sehir_id;
	private String m_sehir_adi;

	/**
	 * JSON keys read from the server response; the callback looks up each record field by these
	 * names.
	 */
	private String TAG_code = "code";
	private String TAG_id = "id";
	private String TAG_tarih = "tarih";
	private String TAG_imsak = "imsak";
	private String TAG_gunes = "gunes";
	private String TAG_ogle = "ogle";
	private String TAG_ikindi = "ikindi";
	private String TAG_aksam = "aksam";
	private String TAG_yatsi = "yatsi";
	private String TAG_sehir_id = "sehir_id";
	private String TAG_sehir_adi = "SehirAdi";
	private String TAG_data = "data";

	private AQuery aq;

	private ProgressDialog barProgressDialog;
	private ScheduleClient scheduleClient;
	/**
	 * Never assigned in this class, so destroyAlarm always builds a calendar at epoch millisecond
	 * 0.
	 */
	private long time = 0;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;

	/**
	 * Sets up the progress dialog for updates, binds ScheduleClient's service and creates then
	 * opens the bundled database; failures of either database step are ignored, so later calls
	 * proceed with whatever state the helper is in.
	 */
	public MevcutSehirlerimAdapter(Context context, ArrayList<MevcutSehirlerimObject> values) {
		super(context, R.layout.row_mevcut_sehirlerim, values);
		this.context = context;
		this.values = values;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		barProgressDialog = new ProgressDialog(getContext());
		barProgressDialog
				.setTitle("Vakitler güncelleniyor, lütfen bekleyiniz...");

		scheduleClient = new ScheduleClient(context);
		scheduleClient.doBindService();

		myDbHelper = new MyDataBaseHelper(getContext());

		try {
			myDbHelper.createDataBase();
		} catch (Exception ioe) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception sqle) {
		}
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The font is loaded from assets on every getView call and kept in tf, which the dialog
		// buttons also use.
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_mevcut_sehirlerim, null);

		final TextView text = (TextView) vi.findViewById(R.id.sehir_tv);
		text.setText(values.get(position).getSehir_adi());
		text.setTypeface(tf);
		text.setTextSize(20f);
		text.setTextColor(Color.BLACK);

		final Button action_btn = (Button) vi.findViewById(R.id.action_btn);
		action_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_mevcut_sehirlerim_dialog);
				dialog.show();

				final Button kapat_btn = (Button) dialog.findViewById(R.id.kapat_btn);
				kapat_btn.setTypeface(tf);
				kapat_btn.setTextSize(18f);
				kapat_btn.setTextColor(Color.BLACK);
				kapat_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				final Button sil_btn = (Button) dialog.findViewById(R.id.sil_btn);
				sil_btn.setTypeface(tf);
				sil_btn.setTextSize(18f);
				sil_btn.setTextColor(Color.BLACK);
				sil_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive answer does anything; the negative button
								// closes the alert with no change.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// cancelAlarms reads every row of ezanalarm, not only the rows
									// for this city.
									cancelAlarms();
									deleteEzanVakitleri(values.get(position)
											.getSehir_adi());
									deleteUserSehir(values.get(position)
											.getSehir_adi());
									// Must come after the deletes, because they read the city name
									// through values.get(position) and removal shifts later items
									// down.
									updateAdapter(position);
									LayoutInflater inflater = (LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View layout = inflater
											.inflate(
													R.layout.custom_toast,
													(ViewGroup) parent
															.findViewById(R.id.toast_layout_root));
									TextView text = (TextView) layout
											.findViewById(R.id.text);
									text.setText("Şehir silindi.");
									Toast toast = new Toast(context);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setDuration(Toast.LENGTH_LONG);
									toast.setView(layout);
									toast.show();
									break;
								}
							}
						};
						new AlertDialog.Builder(getContext())
								.setMessage("Seçili şehri silmek istediğinize emin misiniz?")
								.setPositiveButton("Evet", dialogClickListener)
								.setNegativeButton("Hayır", dialogClickListener)
								.show();
						// Closes the action dialog right away; the confirmation alert stays open
						// on its own.
						dialog.dismiss();
					}
				});

				Button vakitleri_gor_btn = (Button) dialog
						.findViewById(R.id.vakitleri_gor_btn);
				vakitleri_gor_btn.setTypeface(tf);
				vakitleri_gor_btn.setTextSize(18f);
				vakitleri_gor_btn.setTextColor(Color.BLACK);
				vakitleri_gor_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getContext(),
								EzanVakitleri.class);
						i.putExtra("sehir", values.get(position).getSehir_adi());
						context.startActivity(i);
					}
				});

				Button vakitleri_guncelle_btn = (Button) dialog
						.findViewById(R.id.vakit_guncelle_btn);
				vakitleri_guncelle_btn.setTypeface(tf);
				vakitleri_guncelle_btn.setTextSize(18f);
				vakitleri_guncelle_btn.setTextColor(Color.BLACK);
				vakitleri_guncelle_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh AQuery is made per click; async_post uses this field, so it must
						// be set before that call.
						aq = new AQuery(getContext());
						// isOnline is checked first, so when offline the database query is skipped
						// here. When both checks fail, both toasts below are shown.
						if (isOnline() && checkIfUpdateAvailable(values.get(position).getSehir_adi())) {
							// The city name is passed as async_post's second argument, which is
							// sent as diyanet_sehir_id.
							async_post(values.get(position).getSehir_id(), values.get(position).getSehir_adi(), position, parent);
						} else {
							if (!checkIfUpdateAvailable(values.get(position).getSehir_adi())) {
								LayoutInflater inflater = (LayoutInflater) context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View layout = inflater
										.inflate(
												R.layout.custom_toast,
												(ViewGroup) parent
														.findViewById(R.id.toast_layout_root));
								TextView text = (TextView) layout
										.findViewById(R.id.text);
								text.setText("Şehre ait veriler günceldir.");
								Toast toast = new Toast(context);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.setView(layout);
								toast.show();
							}
							if (!isOnline()) {
								LayoutInflater inflater = (LayoutInflater) context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View layout = inflater
										.inflate(
												R.layout.custom_toast,
												(ViewGroup) parent
														.findViewById(R.id.toast_layout_root));
								TextView text = (TextView) layout
										.findViewById(R.id.text);
								text.setText("Lütfen internet bağlantınızı aktif hale getiriniz.");
								Toast toast = new Toast(context);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.setView(layout);
								toast.show();
							}
						}
						dialog.dismiss();
					}
				});
			}
		});

		return vi;
	}

	/**
	 * Besides removing the city row, resets the stored last_position preference to 0.
	 */
	public void deleteUserSehir(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("usersehir", "sehir_name=?", new String[] { sehir_adi });
		} catch (SQLException sqle) {
		}
		db.close();
		// set last position to 0
		SharedPreferences prefs = getContext().getSharedPreferences(
				"DefineEzan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_position", 0);
		editor.commit();
	}

	public void updateAdapter(int position) {
		// Throws IndexOutOfBoundsException if position is no longer valid, for example after an
		// earlier removal shifted the list.
		values.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Sends a POST with sehir_id and diyanet_sehir_id and shows barProgressDialog while the
	 * request runs. pos and parent only travel on to doDBTransactions.
	 */
	public void async_post(String sehir_id, String diyanet_sehir_id, final int pos, final ViewGroup parent) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sehir_id", sehir_id);
		params.put("diyanet_sehir_id", diyanet_sehir_id);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Any exception, including a null json when the request fails, is swallowed, and
				// the database is left untouched.
				try {
					imsakiye_list.clear();
					m_code = json.getString(TAG_code);
					// With any other code the list stays empty. doDBTransactions still runs, but
					// its get(0) throws and the catch below ends the callback before anything is
					// deleted.
					if (m_code.equals("200")) {
						data = json.getJSONArray(TAG_data);
						for (int i = 0; i < data.length(); i++) {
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

							ImsakiyeObject imsak = new ImsakiyeObject(m_id,
									m_tarih, m_imsak, m_gunes, m_ogle,
									m_ikindi, m_aksam, m_yatsi, m_sehir_id,
									m_sehir_adi);

							imsakiye_list.add(imsak);
						}
					}
					doDBTransactions(pos, parent);
				} catch (Exception e) {
				}
			}
		};

		cb.url(Utils.post_url).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
	}

	/**
	 * Writes one city row in its own transaction. A non-numeric sehir_id throws
	 * NumberFormatException, which the SQLException catch does not handle. The finally block still
	 * ends the transaction uncommitted and closes the database before the exception propagates.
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
		} catch (SQLException sqle) {

		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * All rows go in one transaction. A ParseException on any tarih skips
	 * setTransactionSuccessful, so the whole batch is rolled back, not only the bad row.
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
				insertValues
						.put("sehir_id", imsakiye_list.get(i).getSehir_id());
				insertValues.put("sehir_adi", imsakiye_list.get(i)
						.getSehir_adi());
				insertValues.put("tarih", imsakiye_list.get(i).getTarih());
				// Stores the date as epoch milliseconds alongside the text form.
				insertValues.put("tarih_l",
						strToDate(imsakiye_list.get(i).getTarih()));

				db.insert("ezanvakitleri", null, insertValues);
			}
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {

		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Uses the first record's city name and id as the key for the whole batch. The old rows are
	 * deleted before the new ones are inserted, so a re-download replaces the stored rows rather
	 * than adding to them. deleteUserSehir also resets last_position to 0.
	 */
	public void doDBTransactions(int pos, ViewGroup parent) {
		// delete old timetables
		deleteEzanVakitleri(imsakiye_list.get(0).getSehir_adi());
		deleteUserSehir(imsakiye_list.get(0).getSehir_adi());
		// insert shown city to database
		insertToUserSehirTable(imsakiye_list.get(0).getSehir_id(),
				imsakiye_list.get(0).getSehir_adi());
		// insert shown city's timetable to database
		insertToEzanTable(imsakiye_list);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) parent.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText("Vakitler güncellendi.");
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Removes every stored prayer-time row whose sehir_adi matches; a name with no rows deletes
	 * nothing.
	 */
	public void deleteEzanVakitleri(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("ezanvakitleri", "sehir_adi=?", new String[] { sehir_adi });
		} catch (SQLException sqle) {
		}
		db.close();
	}

	@SuppressLint("SimpleDateFormat")
	public long strToDate(String dateString) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Date date = format.parse(dateString);
		return date.getTime();
	}

	/**
	 * Walks every row of ezanalarm and passes the fourth column (index 3) as the alarm id to
	 * destroyAlarm. Errors are ignored, and the database is closed afterwards either way.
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
	 * Calls setAlarmForNotification with a calendar at the time field's value, an empty string and
	 * false. It then unbinds the schedule service, which happens once per alarm id processed.
	 */
	public void destroyAlarm(int AlarmID) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(time);
		scheduleClient.setAlarmForNotification(c, AlarmID, "", false);
		if (scheduleClient != null) {
			scheduleClient.doUnbindService();
		}
	}

	/**
	 * Returns false when there is no active network; otherwise true only if that network is
	 * connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true whenever the stored tarih differs from getToday(). A city with no stored rows
	 * leaves first_index empty, which never equals a date, so it also counts as needing an update.
	 */
	public boolean checkIfUpdateAvailable(String sehir_adi) {
		boolean ret_value = false;
		String first_index = "";
		db = myDbHelper.getReadableDatabase();
		try {
			// limit 1 with no ORDER BY, so the row returned is whichever one SQLite yields first.
			Cursor c = db
					.rawQuery(
							"SELECT tarih FROM ezanvakitleri where sehir_adi=? limit 1",
							new String[] { sehir_adi });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					first_index = c.getString(0);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
		Log.i("today", getToday());
		if (first_index.equals(getToday())) {
			ret_value = false;
		} else {
			ret_value = true;
		}

		return ret_value;
	}

	/**
	 * Builds the date in the same "yyyy-MM-dd" shape as stored tarih values. For example, month
	 * index 2 becomes 3 after the +1, is padded to "03", and day 12 stays "12", giving year-03-12.
	 */
	public String getToday() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = (cal.get(Calendar.MONTH) + 1);
		int year = cal.get(Calendar.YEAR);
		String date = String.valueOf(year)
				+ "-"
				+ (String.valueOf(month).length() == 1 ? "0"
						+ String.valueOf(month) : String.valueOf(month))
				+ "-"
				+ (String.valueOf(day).length() == 1 ? "0"
						+ String.valueOf(day) : String.valueOf(day));
		return date;
	}

}
