/*
 * Turns the device's position into a place name and downloads prayer times for it into the local
 * database. defineGPSRecords reads the coordinates through defineCurrentLocation, which must run
 * first because it builds the geocoder url. If the device has moved, or an update was forced,
 * async_get_location reverse-geocodes the point and looks the district, then the city, up in the
 * sehir table. async_post then fetches the times for the matching id, and doDBTransactions
 * replaces the stored GPS rows. The db handle, the looked-up ids and imsakiye_list are fields
 * shared across these steps and the asynchronous callbacks.
 */
package com.drarevo.defineezan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.objects.GPSTracker;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPS extends Activity {

	/**
	 * Reassigned by every database method, which opens it at the start and closes it before
	 * returning, so no handle outlives a call.
	 */
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;

	/**
	 * Set by defineCurrentLocation and written to the "LatLng" preferences only after a successful
	 * download.
	 */
	private double lat = 0, lng = 0;

	/**
	 * Stays empty until defineCurrentLocation runs, and async_get_location requests whatever it
	 * holds.
	 */
	private String url = "";

	/**
	 * These fields hold each level of the geocoder reply, from response down to
	 * SubAdministrativeArea, as the callback walks it.
	 */
	private JSONObject response;
	private JSONObject GeoObjectCollection;
	private JSONArray featureMember;
	private JSONObject GeoObject;
	private JSONObject metaDataProperty;
	private JSONObject GeocoderMetaData;
	private JSONObject AddressDetails;
	private JSONObject Country;
	private JSONObject AdministrativeArea;
	private JSONObject SubAdministrativeArea;

	/**
	 * Set only by setUpdateState and never cleared here, so once set every later defineGPSRecords
	 * call on this instance fetches again.
	 */
	private boolean update = false;

	private String city = "", ilce = "", country = "";
	/**
	 * Filled as a side effect of the checkIf methods with column 0 of the last matching row, and
	 * left unchanged when no row matches.
	 */
	private String city_id = "", ilce_id = "";

	private Context context;

	private AQuery aq;

	private ProgressDialog barProgressDialog;

	/**
	 * Fixed locale for toUpperCase, so the result does not follow the device's default locale.
	 */
	Locale enlocale = new Locale("en", "EN");

	/**
	 * Builds the progress dialog that AQuery shows during both requests, then creates and opens
	 * the bundled database. An open failure is swallowed and construction still completes.
	 */
	public GPS(Context con) {

		this.context = con;
		
		barProgressDialog = new ProgressDialog(context);
		barProgressDialog.setTitle("Vakitler y\u00fckleniyor, l\u00fctfen bekleyiniz...");

		myDbHelper = new MyDataBaseHelper(context);

		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			myDbHelper.openDataBase();
		} catch (Exception sqle) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The callback pulls out the country, city and optional district and normalizes them with
	 * filterToUpperTR. It then posts the district's id if the sehir table knows it, otherwise the
	 * city's id, and posts nothing if neither matches.
	 */
	public void async_get_location() {

		aq = new AQuery(context);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				try {

					// A place without a district must not keep the one of an earlier update
					ilce = "";
					response = json.getJSONObject("response");
					GeoObjectCollection = response
							.getJSONObject("GeoObjectCollection");
					featureMember = GeoObjectCollection
							.getJSONArray("featureMember");

					// Only the first feature member is read; any others in the reply are ignored.
					GeoObject = featureMember.getJSONObject(0).getJSONObject(
							"GeoObject");
					metaDataProperty = GeoObject
							.getJSONObject("metaDataProperty");
					GeocoderMetaData = metaDataProperty
							.getJSONObject("GeocoderMetaData");
					AddressDetails = GeocoderMetaData
							.getJSONObject("AddressDetails");
					Country = AddressDetails.getJSONObject("Country");
					country = Country.getString("CountryName");

					country = filterToUpperTR(country);

					AdministrativeArea = Country
							.getJSONObject("AdministrativeArea");

					city = AdministrativeArea
							.getString("AdministrativeAreaName");

					city = filterToUpperTR(city);

					// The district is optional in the geocoder response
					try {

						SubAdministrativeArea = AdministrativeArea
								.getJSONObject("SubAdministrativeArea");

						ilce = SubAdministrativeArea
								.getString("SubAdministrativeAreaName");

						ilce = filterToUpperTR(ilce);

					} catch (Exception e) {

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (checkIfProvinceExist(ilce)) {

					// ilce_id was filled by the checkIfProvinceExist call just above, so the two
					// calls must stay in this order.
					async_post(ilce_id, ilce);

				} else {

					if (checkIfCityExist(city)) {

						async_post(city_id, city);
					}

				}

			}

		};

		cb.url(url).type(JSONObject.class);
		aq.progress(barProgressDialog).ajax(cb);

	}

	/**
	 * The geocode parameter puts longitude before latitude. For example, lat 41.01 and lng 28.97
	 * give geocode=28.97,41.01, with Turkish-language JSON requested.
	 */
	public void defineCurrentLocation() {

		GPSTracker gpsObj = new GPSTracker(context);

		lat = gpsObj.getLatitude();
		lng = gpsObj.getLongitude();

		url = "http://geocode-maps.yandex.ru/1.x/?geocode=" + String.valueOf(lng)
				+ "," + String.valueOf(lat) + "&lang=tr-TR&format=json";
	}

	/**
	 * Matches the given name against diyanet_sehir_id and stores column 0 in ilce_id. Any query
	 * exception is swallowed and reported as false.
	 */
	public boolean checkIfProvinceExist(String province_name) {

		boolean exist = false;

		db = myDbHelper.getReadableDatabase();

		try {

			Cursor c = db.rawQuery("SELECT * FROM sehir "
					+ "WHERE diyanet_sehir_id=?", new String[] { province_name });
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					ilce_id = c.getString(0);
					c.moveToNext();
				}
			}

			if (c.getCount() > 0) {
				exist = true;
			}

			c.close();
		} catch (Exception sqle) {

		}

		db.close();

		return exist;

	}

	/**
	 * Does the same lookup as checkIfProvinceExist but stores the id in city_id.
	 */
	public boolean checkIfCityExist(String city_name) {

		boolean exist = false;

		db = myDbHelper.getReadableDatabase();

		try {

			Cursor c = db.rawQuery("SELECT * FROM sehir "
					+ "WHERE diyanet_sehir_id=?", new String[] { city_name });
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					city_id = c.getString(0);
					c.moveToNext();
				}
			}

			if (c.getCount() > 0) {
				exist = true;
			}

			c.close();
		} catch (Exception sqle) {

		}

		db.close();

		return exist;

	}

	// Strips Turkish letters so the name can be upper-cased in an English locale
	public String filterToUpperTR(String keyword) {

		// Lowercase i becomes dotless first, so its English upper case is plain I. For example,
		// "İzmir" becomes "İzmır", then "Izmır", then "IZMIR", and "Çanakkale" becomes
		// "CANAKKALE".
		String key = keyword.replace("i", "\u0131").replace("\u0130", "I").replace("\u00fc", "u")
				.replace("\u00dc", "U").replace("\u015f", "s").replace("\u015e", "S")
				.replace("\u011f", "g").replace("\u011e", "G").replace("\u00e7", "c")
				.replace("\u00c7", "C").replace("\u00f6", "o").replace("\u00d6", "O");

		return key.toUpperCase(enlocale);
	}

	/**
	 * Fetches when either axis differs from the saved value by more than 0.006 degrees. For
	 * example, saved 41.000 and current 41.007 give 0.007, so it fetches. Missing preferences read
	 * as 0, so the first run fetches anywhere away from 0,0.
	 */
	public void defineGPSRecords() {

		defineCurrentLocation();

		if (Math.abs(lat
				- context.getSharedPreferences("LatLng", Context.MODE_PRIVATE)
						.getFloat("bef_lat", 0)) > 0.006
				|| Math.abs(lng
						- context
								.getSharedPreferences("LatLng",
										Context.MODE_PRIVATE).getFloat(
										"bef_lng", 0)) > 0.006
				|| update == true) {

			async_get_location();
		}

	}

	public void setUpdateState() {
		update = true;
	}

	/**
	 * The callback rebuilds imsakiye_list from the reply, writes it to the database, then saves
	 * the current coordinates as the new reference point for defineGPSRecords.
	 */
	public void async_post(String sehir_id, String diyanet_sehir_id) {

		aq = new AQuery(context);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sehir_id", sehir_id);
		params.put("diyanet_sehir_id", diyanet_sehir_id);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				try {
					// Cleared on each response, so an earlier update's rows are not written again
					imsakiye_list.clear();
					// The code is compared as the string "200"; any other code leaves the list
					// empty.
					m_code = json.getString(TAG_code);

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
					
					// With an empty list, get(0) inside doDBTransactions throws. The catch below
					// swallows it and the coordinates are not saved, so the next defineGPSRecords
					// call fetches again.
					doDBTransactions();

					SharedPreferences prefs = context.getSharedPreferences(
							"LatLng", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();
					// Saved as float, so the next distance check compares against float-rounded
					// coordinates.
					e.putFloat("bef_lat", (float) lat);
					e.putFloat("bef_lng", (float) lng);
					e.commit();

				} catch (Exception e) {
				}

			}
		};
		cb.url(Utils.post_url).type(JSONObject.class).params(params);

		aq.progress(barProgressDialog).ajax(cb);

	}

	/**
	 * Points the existing 'gps' row of usersehir at the new id and a "GPS (name)" label; no row is
	 * inserted if none exists. A non-numeric id throws from parseInt, which is not caught here, so
	 * the transaction ends without being marked successful.
	 */
	public void updateToUserSehirTable(String sehir_id, String sehir_adi) {

		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			ContentValues updateValues = new ContentValues();

			updateValues.put("sehir_id", Integer.parseInt(sehir_id));
			updateValues.put("sehir_name", "GPS (" + sehir_adi + ")");

			db.update("usersehir", updateValues, "type='gps'", null);

			db.setTransactionSuccessful();
		} catch (SQLException sqle) {

		} finally {

			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Inserts all rows in one transaction. If any date fails to parse, setTransactionSuccessful is
	 * skipped and endTransaction discards every row.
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
				// The "GPS (...)" wrapper matches the value deleteEzanVakitleri deletes by.
				insertValues.put("sehir_adi", "GPS ("
						+ imsakiye_list.get(i).getSehir_adi() + ")");
				insertValues.put("tarih", imsakiye_list.get(i).getTarih());
				insertValues.put("tarih_l",
						strToDate(imsakiye_list.get(i).getTarih()));

				db.insert("ezanvakitleri", null, insertValues);

			}

			db.setTransactionSuccessful();
		} catch (SQLException sqle) {

		} catch (ParseException e) {
			e.printStackTrace();
		}

		finally {

			db.endTransaction();
			db.close();

		}

	}
	
	/**
	 * Deletes, updates and inserts using the first entry's name and id, so the list must hold at
	 * least one row.
	 */
	public void doDBTransactions() {

		deleteEzanVakitleri(imsakiye_list.get(0).getSehir_adi());

		updateToUserSehirTable(imsakiye_list.get(0).getSehir_id(), imsakiye_list.get(0).getSehir_adi());
		insertToEzanTable(imsakiye_list);
		
	}

	public void deleteUserSehir(String sehir_adi) {

		db = myDbHelper.getWritableDatabase();

		try {

			db.delete("usersehir", "sehir_name =?",
					new String[] { "GPS (" + sehir_adi + ")" });

		} catch (SQLException sqle) {

		}

		db.close();
	}

	/**
	 * Besides deleting the GPS rows, this resets "last_position" in the "DefineEzan" preferences
	 * to 0.
	 */
	public void deleteEzanVakitleri(String sehir_adi) {

		db = myDbHelper.getWritableDatabase();

		try {

			db.delete("ezanvakitleri", "sehir_adi =?",
					new String[] { "GPS (" + sehir_adi + ")" });

		} catch (SQLException sqle) {

		}

		db.close();

		SharedPreferences prefs = context.getSharedPreferences("DefineEzan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_position", 0);
		editor.commit();
	}

	/**
	 * Parses yyyy-MM-dd in the default time zone and returns midnight of that day in milliseconds.
	 * A ParseException is passed on to insertToEzanTable.
	 */
	@SuppressLint("SimpleDateFormat")
	public long strToDate(String str) throws ParseException {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = format.parse(str);

		return date.getTime();

	}

	/**
	 * Scratch fields the post callback overwrites for each row of the reply.
	 */
	private String m_code, m_tarih, m_sehir_id;
	private String m_id, m_imsak, m_gunes, m_ogle, m_ikindi, m_aksam, m_yatsi;
	private String m_sehir_adi;
	private JSONArray data = null;
	private JSONObject c;

	/**
	 * JSON keys for the prayer-time reply; the city-name key is "SehirAdi", with capitals, unlike
	 * the others.
	 */
	private String TAG_code = "code", TAG_id = "id", TAG_tarih = "tarih",
			TAG_imsak = "imsak", TAG_gunes = "gunes", TAG_ogle = "ogle",
			TAG_ikindi = "ikindi", TAG_aksam = "aksam", TAG_yatsi = "yatsi",
			TAG_sehir_id = "sehir_id", TAG_sehir_adi = "SehirAdi",
			TAG_data = "data";

	/**
	 * Filled by the async_post callback and read by doDBTransactions.
	 */
	private ArrayList<ImsakiyeObject> imsakiye_list = new ArrayList<ImsakiyeObject>();

}
