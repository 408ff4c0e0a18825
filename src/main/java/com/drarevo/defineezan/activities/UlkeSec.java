/*
 * Shows the searchable country list read from the ulke table, and offers to open the location
 * settings when the GPS provider is off. onCreate must call initUI before loading, since aq is
 * created there and used to bind the adapter. The search watcher then rebinds the list view over
 * filtered copies of ulke_list. Back navigation depends on the "kurulum" value in the "DefineEzan"
 * preferences: when it is set it opens Settings, and otherwise it just finishes.
 */
package com.drarevo.defineezan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.UlkeSecAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.UlkeObject;

import java.util.ArrayList;
import java.util.Locale;

public class UlkeSec extends FragmentActivity {

	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	private AQuery aq;
	private Typeface tf;

	private EditText search_ulke;
	/**
	 * Filled once by setUlkeList and then only read by the search watcher.
	 */
	private ArrayList<UlkeObject> ulke_list = new ArrayList<UlkeObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ulkesec);

		initUI();
		setUlkeList();
		UlkeSecAdapter adapter = new UlkeSecAdapter(UlkeSec.this, ulke_list);
		aq.id(R.id.ulke_sec_lv).adapter(adapter);
		// Registered after the first binding, so typing replaces the full list with filtered ones.
		searchCountries();
		
	    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Only the GPS provider is checked, so the prompt appears even when network location is
	    // on.
	    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
	        showGPSDisabledAlertToUser();
	    }
	}

	public void initUI() {
		Locale locTr = new Locale("tr", "TR");
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		aq.id(R.id.ulke_sec_navbar_tv).text(R.string.ulkesec_str)
				.typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.search_ulke_edt).typeface(tf).textSize(16)
				.textColor(Color.BLACK);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Creates and opens the database helper here, and ignores any exception it throws. The first
	 * three columns of each ulke row go by position into UlkeObject. Any query failure is also
	 * ignored, and rows added before it stay in the list.
	 */
	public void setUlkeList() {
		myDbHelper = new MyDataBaseHelper(UlkeSec.this);

		try {
			myDbHelper.createDataBase();
		} catch (Exception ioe) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception sqle) {
		}
		db = myDbHelper.getReadableDatabase();
		try {
			String query = "SELECT * FROM ulke";
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					UlkeObject myUlkeObj = new UlkeObject(
							c.getString(0),
							c.getString(1),
							c.getString(2));
					ulke_list.add(myUlkeObj);
					c.moveToNext();
				}
			}
			c.close();
		}

		catch (Exception e) {
		}

		db.close();

	}

	public void searchCountries() {
		search_ulke = (EditText) findViewById(R.id.search_ulke_edt);
		search_ulke.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {	}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {	}

			public void onTextChanged(CharSequence txt, int arg1, int arg2,
					int arg3) {
				// An empty keyword matches every country, so clearing the field brings back the
				// full list. Each keystroke binds a new adapter over a filtered copy. Dotted capital
				// I counts as I on both sides, so Turkish and English casing match alike.
				String given_keyword = txt.toString().toUpperCase(Locale.ENGLISH).replace('\u0130', 'I');
				ArrayList<UlkeObject> tempList = new ArrayList<UlkeObject>();
				for (int i = 0; i < ulke_list.size(); i++) {
					// Names use default-locale toUpperCase while the keyword uses English; under a
					// Turkish locale "izmir" in a name becomes "İZMİR" and then "IZMIR", so it
					// matches the keyword "izmir" uppercased to "IZMIR".
					if (ulke_list.get(i).getName().toUpperCase().replace('\u0130', 'I')
							.contains(given_keyword)) {
						tempList.add(ulke_list.get(i));
					}
				}

				UlkeSecAdapter adapter = new UlkeSecAdapter(UlkeSec.this, tempList);
				aq.id(R.id.ulke_sec_lv).adapter(adapter);
			}
		});
	}

	public void onBackPressed() {
		// An empty string means the value was never stored; any non-empty value sends the user on
		// to Settings.
		if(!loadKurulumState().equals("")){
			super.onBackPressed();
			Intent i = new Intent(UlkeSec.this,Settings.class);
			startActivity(i);
		}
		else{
			finish();
		}
	}
	
	public String loadKurulumState(){
		String state = "kurulum";
		SharedPreferences prefs = getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);		
		return prefs.getString(state, "");
	}
	
	public void showGPSDisabledAlertToUser(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    // setCancelable(false) stops the back key or an outside touch from closing the dialog, so
	    // the user must press one of the two buttons.
	    alertDialogBuilder.setMessage("GPS aktif edilmemiş, lütfen aktif etmek için ayarlar menüsüne gidiniz")
	    .setCancelable(false)
	    .setPositiveButton("Evet", new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            startActivity(callGPSSettingIntent);
	        }
	    });
	    alertDialogBuilder.setNegativeButton("Hayır",new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    AlertDialog alert = alertDialogBuilder.create();
	    alert.show();
	}

}
