/*
 * Shows the prayer times of one city for one day, read from a local SQLite table, with a
 * horizontal list of every date stored for that city. onCreate opens the database, takes the city
 * from the "sehir" intent extra or, when that is empty, from the saved "sehir_adi" preference. It
 * then loads today's times and heading and fills the date list. Tapping a date turns its
 * "yyyy-MM-dd" text back into start-of-day milliseconds and reloads both. Times are found by an
 * exact match of tarih_l against that millisecond value in the device's default time zone.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.devsmart.android.ui.HorizontalListView;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.EzanVakitleriAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EzanVakitleri extends FragmentActivity {
	/**
	 * Filled by setDateList, which appends to this same list without clearing it and returns it to
	 * the adapter.
	 */
	private ArrayList<String> date_list = new ArrayList<String>();
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	private AQuery aq;
	private Typeface tf;
	/**
	 * City saved in preferences; used whenever secim_sehir is empty.
	 */
	private String sehir_adi = "";
	/**
	 * City passed in by the starting intent; stays "" when none was given.
	 */
	private String secim_sehir="";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezan_vakitleri);
		
		//create database
		myDbHelper = new MyDataBaseHelper(this);
		// Failures while creating or opening the database are ignored, so the screen goes on to
		// query regardless.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {}
		
		// Must run before any load below, since it creates aq and tf, which every display method
		// uses.
		initUI();
		try {
			// getExtras() is null when the intent carries no extras; the resulting exception is
			// caught and the saved city is used instead.
			secim_sehir = getIntent().getExtras().getString("sehir");
		} catch (Exception e) {	}
		
		SharedPreferences sp = getSharedPreferences("DefineEzan", MODE_PRIVATE);
		sehir_adi = sp.getString("sehir_adi", "");
		
		// set Times to given ezan city
		try {
			if(secim_sehir.equals(""))
				getTimesFromDate(giveDate(), sehir_adi);
			else
				getTimesFromDate(giveDate(),secim_sehir);
			
			// The heading is built from the same day as giveDate, but as text, because
			// setMonthOfDate cuts the string by position.
			setMonthOfDate(giveToday());
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.tarih_lv);
		
		if(secim_sehir.equals("")){
			EzanVakitleriAdapter mAdapter = new EzanVakitleriAdapter(this, setDateList(sehir_adi));
			listview.setAdapter(mAdapter);
		}
		else	{
			EzanVakitleriAdapter mAdapter = new EzanVakitleriAdapter(this, setDateList(secim_sehir));
			listview.setAdapter(mAdapter);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row's full_date text must be in yyyy-MM-dd form, because it is both cut by
				// position for the heading and parsed below.
				TextView fulldate_tv = (TextView) view.findViewById(R.id.full_date);
				String full_date_str = fulldate_tv.getText().toString();
				Log.i("fulldate", full_date_str);
				setMonthOfDate(full_date_str);
				//Convert full_date string in "yyyy-MM-dd" format to milliseconds
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Parsing a date-only string yields midnight in the default time zone, the
					// same form giveDate produces, so the tarih_l lookup matches.
					Date val = sdf.parse(full_date_str);
					
					if(secim_sehir.equals(""))
						getTimesFromDate(val.getTime(), sehir_adi);
					else
						getTimesFromDate(val.getTime(), secim_sehir);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		});	
		
		aq.id(R.id.ezan_vakitleri_icon).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The extra is the intent's city as received, so it is "" when this screen fell
				// back to the saved city.
				Intent i = new Intent(EzanVakitleri.this, AylikVakitCizelgesi.class);
				i.putExtra("sehir", secim_sehir);
				startActivity(i);
			}
		});

	}
    
    
    public void initUI(){
    	  //set fonts
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    
	    // AQuery is bound to this activity, so later aq.id(...) calls look views up in its content
	    // layout.
	    aq = new AQuery(this);
	    
	    aq.id(R.id.ezanvakitleri_navbar_tv).text(R.string.ezanvakitleri_str).typeface(tf).textSize(20).textColor(Color.WHITE);
	    
	    aq.id(R.id.ezan_vakitleri_icon).background(R.drawable.btn_home_importantdays_t);
	    
	    aq.id(R.id.icin_tv).typeface(tf).textSize(14).textColor(Color.BLACK);
	    aq.id(R.id.imsak_tv).textColor(Color.BLACK).typeface(tf);
	    aq.id(R.id.gunes_tv).textColor(Color.BLACK).typeface(tf);
	    aq.id(R.id.ogle_tv).textColor(Color.BLACK).typeface(tf);
	    aq.id(R.id.ikindi_tv).textColor(Color.BLACK).typeface(tf);
	    aq.id(R.id.aksam_tv).textColor(Color.BLACK).typeface(tf);
	    aq.id(R.id.yatsi_tv).textColor(Color.BLACK).typeface(tf);
	    
	    
	    
    }
   
    // FUNC.: Init Times of given Date
    public void initTimesToGivenCity(String imsak, String gunes, String ogle, String ikindi, String aksam, String yatsi){
	    // Arguments arrive in column order 1 to 6 of a matched row and go to the six time labels
	    // in that order.
	    aq.id(R.id.imsak_saat).text(imsak).typeface(tf).textColor(Color.BLACK);
	    aq.id(R.id.gunes_saat).text(gunes).typeface(tf).textColor(Color.BLACK);
	    aq.id(R.id.ogle_saat).text(ogle).typeface(tf).textColor(Color.BLACK);
	    aq.id(R.id.ikindi_saat).text(ikindi).typeface(tf).textColor(Color.BLACK);
	    aq.id(R.id.aksam_saat).text(aksam).typeface(tf).textColor(Color.BLACK);
	    aq.id(R.id.yatsi_saat).text(yatsi).typeface(tf).textColor(Color.BLACK);
	     	    
   }
    
    
    //FUNC.: Get Times of given Date and city
    public void getTimesFromDate(Long date, String sehir_adi){
    	
    	// Each call takes a fresh handle from the helper and closes it at the end, so calls do not
    	// share an open connection.
    	db = myDbHelper.getReadableDatabase();
    	
    	try {
			// The date is concatenated as a plain number and the city is bound as a parameter.
			// When no row matches, the labels keep their previous times. When several rows match,
			// each one overwrites the labels, so the last row is shown.
			Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="+date+" AND sehir_adi=?", new String[]{sehir_adi});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					
					initTimesToGivenCity(c.getString(1), c.getString(2), c.getString(3),
							c.getString(4), c.getString(5), c.getString(6));

	                c.moveToNext();
				}
			}
			c.close();	
		} catch (Exception e) {}
    	

    	db.close();
    	
    }
    
    // FUNC.: Return Full Date that is in Milliseconds now. 
    @SuppressLint("SimpleDateFormat")
	public long giveDate() throws ParseException{
    	
    	Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving midnight of
		// the current day in the default time zone as milliseconds.
		Date date = sdf.parse(sdf.format(cal.getTime()));
		
		return date.getTime();
    	
    }
    
    // FUNC.: Return Full Date that is now.
    @SuppressLint("SimpleDateFormat")
	public String giveToday() throws ParseException{
    	
    	// Same calendar day as giveDate, returned as text for the heading.
    	Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		return sdf.format(cal.getTime());
    }
    
    
    // FUNC.: Set day, month name and year of given date
   public void setMonthOfDate(String date){
    	// Month names are indexed by month number minus one.
    	String arr[] = {"Ocak","Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};
    	
    	// Expects at least ten characters laid out as yyyy-MM-dd; a shorter string throws from
    	// substring. For a month field "07" and day field "15", arr[6] is chosen and the heading
    	// reads "15 Temmuz " followed by the year.
    	final String year = date.substring(0,4);
    	final String day = date.substring(8, 10);
    	
		// A month field outside "01" to "12" matches no branch and leaves the heading as it was.
		if (date.substring(5, 7).equals("01")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[0]+" "+year);
			
		}else if (date.substring(5, 7).equals("02")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[1]+" "+year);
		}
		else if (date.substring(5, 7).equals("03")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[2]+" "+year);
		}
		else if (date.substring(5, 7).equals("04")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[3]+" "+year);
		}
		else if (date.substring(5, 7).equals("05")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[4]+" "+year);
		}
		else if (date.substring(5, 7).equals("06")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[5]+" "+year);
		}
		else if (date.substring(5, 7).equals("07")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[6]+" "+year);
		}
		else if (date.substring(5, 7).equals("08")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[7]+" "+year);

		}
		else if (date.substring(5, 7).equals("09")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[8]+" "+year);
		}
		else if (date.substring(5, 7).equals("10")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[9]+" "+year);
		}
		else if (date.substring(5, 7).equals("11")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[10]+" "+year);
		}
		else if (date.substring(5, 7).equals("12")) {
			aq.id(R.id.ay_tv).typeface(tf).textSize(20).textColor(Color.BLACK).text(day + " "+arr[11]+" "+year);
		}
		
    }
   
   
    // FUNC.: has been set Date list from given sehir param...  
    public ArrayList<String> setDateList(String sehir_adi){
    	db = myDbHelper.getReadableDatabase();
    	try {
			// Without ORDER BY, the dates come back in whatever order SQLite returns them; any
			// query error is swallowed, leaving the list as it stood.
			Cursor c = db.rawQuery("SELECT tarih FROM ezanvakitleri WHERE sehir_adi=?", new String[]{sehir_adi});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					date_list.add(c.getString(0));
	                c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {}
    	
		db.close();
    	
    	return date_list;
    	
    }
    
    
}
