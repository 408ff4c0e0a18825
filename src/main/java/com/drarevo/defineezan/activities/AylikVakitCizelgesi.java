/*
 * Shows a month-style table of prayer times for one city. onCreate takes the city from the "sehir"
 * extra, or from the saved city when that extra is empty, and fills ims_list from the
 * ezanvakitleri table through setTimesList. It builds the list adapter only after that, so the
 * adapter is handed rows that are already loaded. initUI styles the column headers, and
 * convertDate reshapes each row's date before it is stored.
 */
package com.drarevo.defineezan.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.AylikVakitCizelgesiAdapter;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AylikVakitCizelgesi extends FragmentActivity {
	private AQuery aq;
	private Typeface tf;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	/**
	 * Rows for the chosen city; setTimesList only appends, so a second call would list every row
	 * twice.
	 */
	private ArrayList<ImsakiyeObject> ims_list = new ArrayList<ImsakiyeObject>();
	private String secim_sehir;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vakit_cizelgesi);
		// The "sehir" extra must be present; an empty string means fall back to the city saved in
		// preferences.
		secim_sehir = getIntent().getExtras().getString("sehir");
		initUI();
		if(secim_sehir.equals(""))
			setTimesList(getCurrentLocation());
		else
			setTimesList(secim_sehir);
		AylikVakitCizelgesiAdapter adapter = new AylikVakitCizelgesiAdapter(this, ims_list);
		aq.id(R.id.aylik_ezan_lv).adapter(adapter);
	}
	public void initUI(){
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.ezan_vakitleri_navbar_tv)
		.typeface(tf)
		.textSize(20).text(R.string.ezanvakitleri_str)
		.textColor(Color.WHITE);

		aq.id(R.id.tarih)
		.typeface(Typeface.DEFAULT_BOLD)
		.textSize(14).text("Tarih")
		.textColor(Color.BLACK);

		aq.id(R.id.imsak)
		.typeface(tf)
		.textSize(14).text(getString(R.string.imsak_str))
		.textColor(Color.BLACK);

		aq.id(R.id.gunes)
		.typeface(tf)
		.textSize(14).text(getString(R.string.gunes_str))
		.textColor(Color.BLACK);

		aq.id(R.id.ogle)
		.typeface(tf)
		.textSize(14).text(getString(R.string.ogle_str))
		.textColor(Color.BLACK);

		aq.id(R.id.ikindi)
		.typeface(tf)
		.textSize(14).text(getString(R.string.ikindi_str))
		.textColor(Color.BLACK);

		aq.id(R.id.aksam)
		.typeface(tf)
		.textSize(14).text(getString(R.string.aksam_str))
		.textColor(Color.BLACK);

		aq.id(R.id.yatsi)
		.typeface(tf)
		.textSize(14).text(getString(R.string.yatsi_str))
		.textColor(Color.BLACK);
	}

	/**
	 * Opens the bundled database and turns every row whose sehir_adi matches into an
	 * ImsakiyeObject. Errors while creating, opening or querying are caught and ignored, so the
	 * list keeps whatever rows were read before the failure.
	 */
	public void setTimesList(String sehir_adi){
		this.myDbHelper = new MyDataBaseHelper(this);
		try {
			this.myDbHelper.createDataBase();
		} catch (Exception e) { 
		}
		try {
			this.myDbHelper.openDataBase();
			this.db = this.myDbHelper.getReadableDatabase();
		} catch (Exception e) {	}
		try{
			Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE sehir_adi=?", new String[]{sehir_adi});
			if(c.moveToFirst()) {
				while(!c.isAfterLast()) {
					// Column 0 becomes the id text and column 9 the date, passed through
					// convertDate; columns 1 to 6 follow in order, then column 8 is passed before
					// column 7.
					ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c.getInt(0)), convertDate(c.getString(9)), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(8), c.getString(7));
					ims_list.add(obj);
					c.moveToNext();
				}
			}

			c.close();
		}catch(Exception e){

		}
		// Closed here after reading, whatever the query produced.
		db.close();
	}

	/**
	 * Reads the city stored under "sehir_adi" in the "DefineEzan" preferences, or an empty string
	 * when none was saved.
	 */
	public String getCurrentLocation(){
		SharedPreferences pref=getSharedPreferences("DefineEzan", MODE_PRIVATE);
		String sehir = pref.getString("sehir_adi", "");
		return sehir;
	}

	/**
	 * Rewrites a "yyyy-MM-dd" string in "dd/MM/yyyy" layout, so year-month-day becomes
	 * day/month/year.
	 */
	public String convertDate(String date){
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Starts as the current time, so a string that fails to parse is shown as today's date.
		Date parsed = new Date();
		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String outputText = outputFormat.format(parsed);
		return outputText;
	}
}
