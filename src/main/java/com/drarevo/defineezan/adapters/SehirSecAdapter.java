/*
 * Lists cities as rows with a toggle each; switching one on downloads that city's prayer-time
 * schedule and stores it in SQLite. getView builds every row and keeps its toggle in arrBtn, so
 * checking one can uncheck the rest. The listener then checks connectivity, runs a one-time GPS
 * setup flagged in SharedPreferences, and either posts to the server through async_post or returns
 * to Settings when checkIfCityExist finds the city. The JSON reply fills imsakiye_list, which
 * doDBTransactions uses to replace the city's rows in usersehir and ezanvakitleri. The hosting
 * activity is finished once the inserts succeed.
 */
package com.drarevo.defineezan.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.GPS;
import com.drarevo.defineezan.MainActivity;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.activities.Settings;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SehirObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a Context that is an Activity, since the row listener and insertToEzanTable cast it to
 * call finish.
 */
public class SehirSecAdapter extends ArrayAdapter<SehirObject> {
	private final Context context;
	private final ArrayList<SehirObject> values;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;

	private AQuery aq;
	private View vi;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private Typeface tf;
	private ProgressDialog barProgressDialog;

	/**
	 * Gains one toggle on every getView call, because rows are never recycled; the listener walks
	 * all of them so that only one stays checked.
	 */
	private ArrayList<ToggleButton> arrBtn = new ArrayList<ToggleButton>();
	/**
	 * Set by the row listener from the checked row's hidden TextViews.
	 */
	private String id, diyanet_sehir_id;
	private ArrayList<ImsakiyeObject> imsakiye_list = new ArrayList<ImsakiyeObject>();

	/**
	 * Parsing scratch state written by the AJAX callback; each data element overwrites these
	 * fields before an ImsakiyeObject is built from them.
	 */
	private JSONArray data;
	private JSONObject c;
	private String m_code, m_message, m_id, m_tarih, m_imsak, m_gunes, m_ogle, m_ikindi, m_aksam, m_yatsi, m_sehir_id,
			m_sehir_adi;
	// JSON Node names
	private String TAG_code = "code";
	private String TAG_message = "message";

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

	/**
	 * Key of the array of daily schedule objects, read only when the code is "200".
	 */
	private String TAG_data = "data";

	public SehirSecAdapter(Context context, ArrayList<SehirObject> values) {
		super(context, R.layout.row_sehir_sec, values);
		this.context = context;
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One dialog serves every download; async_post hands it to AQuery as the progress
		// indicator for the request.
		barProgressDialog = new ProgressDialog(getContext());
		barProgressDialog.setTitle("Vakitler yükleniyor, lütfen bekleyiniz...");

		myDbHelper = new MyDataBaseHelper(getContext());
		// Exceptions from creating or opening the database are ignored, so the constructor always
		// returns.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public long getItemId(int position) {
		// Uses the list position as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Loads the font from assets again on each call.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		final SehirHolder holder;

		// convertView is ignored and a fresh row is inflated every time, so the holder set as the
		// tag is never read back here.
		vi = inflater.inflate(R.layout.row_sehir_sec, null);
		holder = new SehirHolder();
		holder.sehirName = (TextView) vi.findViewById(R.id.sehir_tv);
		holder.id = (TextView) vi.findViewById(R.id.id);
		holder.ulke_id = (TextView) vi.findViewById(R.id.ulke_id);
		holder.diyanet_sehir_id = (TextView) vi.findViewById(R.id.diyanet_sehir_id);
		holder.checkButton = (ToggleButton) vi.findViewById(R.id.sehir_btn);
		arrBtn.add(holder.checkButton);

		vi.setTag(holder);

		// aq is rebound to the newest row; the listener's aq.id(holder.id) still reaches the right
		// row because id() given a View targets that view directly.
		aq = new AQuery(vi);
		aq.id(holder.sehirName).text(values.get(position).getName()).typeface(tf).textColor(Color.BLACK).textSize(16);
		aq.id(holder.id).text(values.get(position).getId());
		aq.id(holder.diyanet_sehir_id).text(values.get(position).getDiyanet_sehir_id());
		aq.id(holder.ulke_id).text(values.get(position).getUlke_id());

		holder.checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked transition acts; the setChecked(false) calls below fire
				// listeners with false, which do nothing.
				if (isChecked) {
					for (int i = 0; i < arrBtn.size(); i++) {
						arrBtn.get(i).setChecked(false);
					}
					// Checks this button again, since the loop above cleared it too.
					buttonView.setChecked(true);
					id = aq.id(holder.id).getText().toString();
					diyanet_sehir_id = aq.id(holder.diyanet_sehir_id).getText().toString();
					if (isOnline()) {
						// Empty means GPS records were never set up; storing "done" afterwards
						// makes this run only once while the preference is kept.
						if (loadGPSKurulumState().equals("")) {
							GPS gps = new GPS(context);
							gps.defineGPSRecords();
							saveGPSKurulumState("done");
						}
						// If the diyanet id matches a stored city name, no download happens and
						// the user is sent to Settings.
						if (!checkIfCityExist(diyanet_sehir_id)) {
							async_post(id, diyanet_sehir_id, parent);
						} else {
							toast("Şehir listenizde mevcuttur.", parent);
							((Activity) context).finish();
							Intent i = new Intent(getContext(), Settings.class);
							getContext().startActivity(i);
						}
					} else {
						toast("İnternet bağlantısını kontrol ediniz.", parent);
					}
				}
			}
		});
		return vi;
	}

	/**
	 * Posts the two city ids to Utils.post_url while barProgressDialog is shown. The callback only
	 * fills imsakiye_list when the reply code is "200", but the message is toasted and
	 * doDBTransactions runs whatever the code. With no reply at all an error is toasted.
	 */
	public void async_post(final String sehir_id, final String diyanet_sehir_id, final ViewGroup parent) {

		// Both ids go as form parameters; AQuery sends a POST when params are set.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sehir_id", sehir_id);
		params.put("diyanet_sehir_id", diyanet_sehir_id);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// Cleared on each response, so an earlier download's rows are not written again
					imsakiye_list.clear();
					m_code = json.getString(TAG_code);
					m_message = json.getString(TAG_message);

					if (m_code.equals("200")) {
						/***** parse data array **********/
						data = json.getJSONArray(TAG_data);
						/** get array elements via looping **/
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);

							// All ten fields are read with getString, so a missing key throws at
							// that element and skips the toast and the database steps; with a
							// reply present the catch shows nothing.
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

							ImsakiyeObject imsak = new ImsakiyeObject(m_id, m_tarih, m_imsak, m_gunes, m_ogle,
									m_ikindi, m_aksam, m_yatsi, m_sehir_id, m_sehir_adi);
							imsakiye_list.add(imsak);
						}
					}
					toast(m_message, parent);
					doDBTransactions();

				} catch (Exception ex) {
					// A failed request brings no reply, so no message was shown
					if (json == null) {
						toast("Bir hata oluştu.", parent);
					}
				}
			}
		};
		cb.url(Utils.post_url).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
	}

	/**
	 * Adds one usersehir row in its own transaction. A non-numeric sehir_id makes Integer.parseInt
	 * throw NumberFormatException, which the SQLException handler does not catch, though finally
	 * still ends the transaction.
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
			// Closing here means each helper method reopens its own handle through myDbHelper.
			db.close();
		}
	}

	/**
	 * Inserts every row in one transaction, then navigates. On first setup (kurulum not "yes") it
	 * saves "yes", finishes and opens MainActivity; otherwise it only finishes. This navigation
	 * runs in finally, before endTransaction commits or rolls back.
	 */
	public void insertToEzanTable(ArrayList<ImsakiyeObject> imsakiye_list) {
		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();

		boolean transaction_successful = false;
		try {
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
					// tarih_l stores the yyyy-MM-dd text as milliseconds for midnight of that day
					// in the device's time zone.
					insertValues.put("tarih_l", strToDate(imsakiye_list.get(i).getTarih()));
					db.insert("ezanvakitleri", null, insertValues);
					// Set true as soon as an insert call returns; with an empty list it stays
					// false, so no navigation happens.
					transaction_successful = true;

				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				transaction_successful = false;
			} catch (ParseException e) {
				e.printStackTrace();
				transaction_successful = false;
			}
		} finally {

			if (!loadKurulumState().equals("yes") && transaction_successful == true) {
				saveKurulumState("yes");
				((Activity) context).finish();
				Intent i = new Intent(getContext(), MainActivity.class);
				getContext().startActivity(i);
			}
			else if (transaction_successful)
				((Activity) context).finish();
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Replaces a city's data: deletes its prayer-time and usersehir rows by the name in the first
	 * downloaded row, then inserts fresh ones. Needs at least one element in imsakiye_list, since
	 * each step reads index 0. The deletes come first so that downloading a city again does not
	 * duplicate rows.
	 */
	public void doDBTransactions() {
		deleteEzanVakitleri(imsakiye_list.get(0).getSehir_adi());
		deleteUserSehir(imsakiye_list.get(0).getSehir_adi());
		insertToUserSehirTable(imsakiye_list.get(0).getSehir_id(), imsakiye_list.get(0).getSehir_adi());
		insertToEzanTable(imsakiye_list);
	}

	/**
	 * Deletes every usersehir row with that name; no match simply deletes nothing.
	 */
	public void deleteUserSehir(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("usersehir", "sehir_name = ?", new String[] { String.valueOf(sehir_adi) });
		} catch (SQLException e) {
		}
		db.close();
	}

	/**
	 * Besides deleting the city's rows, raises the stored last_position counter by one on each
	 * call.
	 */
	public void deleteEzanVakitleri(String sehir_adi) {
		db = myDbHelper.getWritableDatabase();
		try {
			db.delete("ezanvakitleri", "sehir_adi = ?", new String[] { String.valueOf(sehir_adi) });
		} catch (SQLException e) {
		}
		db.close();

		SharedPreferences prefs = getContext().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The count starts from 0 when absent, so the first call stores 1 and the next stores 2.
		editor.putInt("last_position", prefs.getInt("last_position", 0) + 1);
		editor.commit();
	}

	@SuppressLint("SimpleDateFormat")
	public long strToDate(String str) throws ParseException {
		// Throws ParseException when str does not begin with a yyyy-MM-dd date; parse(String)
		// ignores any text after the date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = dateFormat.parse(str);
		return date.getTime();
	}

	/**
	 * True when a network is connected or connecting; with no active network getActiveNetworkInfo
	 * gives null, which returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * kurulum is written "yes" once the first download has been stored, and reads as empty before
	 * that.
	 */
	public void saveKurulumState(String state) {
		SharedPreferences prefs = getContext().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("kurulum", state);
		editor.commit();
	}

	public String loadKurulumState() {
		SharedPreferences prefs = getContext().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
		String result = prefs.getString("kurulum", "");
		return result;
	}

	/**
	 * kurulumGPS is written "done" after the first GPS setup in the row listener.
	 */
	public void saveGPSKurulumState(String state) {
		SharedPreferences prefs = getContext().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("kurulumGPS", state);
		editor.commit();
	}

	public String loadGPSKurulumState() {
		SharedPreferences prefs = getContext().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
		String result = prefs.getString("kurulumGPS", "");
		return result;
	}

	/**
	 * Inflates custom_toast into a centred long toast. When vi has no toast_layout_root,
	 * findViewById returns null and the layout is inflated without a parent.
	 */
	public void toast(String val, ViewGroup vi) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) vi.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Counts usersehir rows whose sehir_name equals the argument and returns true when the count
	 * is above zero. Any query error leaves the result false. COUNT yields a single row, so the
	 * loop runs once.
	 */
	public boolean checkIfCityExist(String city_name) {

		db = myDbHelper.getReadableDatabase();
		String selectQuery;

		boolean result = false;
		int resultCount = 0;
		try {
			selectQuery = "SELECT COUNT(sehir_name) FROM usersehir WHERE sehir_name=?";
			Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(city_name) });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					resultCount = c.getInt(0);
					if (resultCount > 0)
						result = true;
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
		return result;
	}

	/**
	 * Holds one row's views; the three id TextViews carry the values that the listener reads back.
	 */
	static class SehirHolder {
		TextView sehirName;
		TextView id, ulke_id, diyanet_sehir_id;
		ToggleButton checkButton;
	}
}
