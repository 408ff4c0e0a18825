/*
 * Shows today's saying, today's prayer in Arabic and Turkish, the weekday name and the important
 * day of a tapped calendar cell. initUI adds the calendar fragment, assigns the fonts and aq, and
 * posts a delayed task that attaches the cell click listener; onCreate then fills the text views
 * from the database for the date returned by getToday. A cell click shows that date's weekday and
 * important day and switches the selection highlight from the previous cell to the new one. Each
 * query method reopens db through myDbHelper and closes it before returning.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.fragments.FragmentTakvim;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnemliGunler extends FragmentActivity{
	private AQuery aq;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	Calendar current_calendar;
	private Button previousBtn;
	private Typeface tf;
	private Typeface tf2;
	private String gunun_sozu;
	private String gunun_duasi;
	/**
	 * Parses cell tags; parsing accepts unpadded months and days as well, so both 3/5 and 03/05
	 * forms are read.
	 */
	SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
	String onem = "";
	/**
	 * Indexed by DAY_OF_WEEK minus one: Calendar.SUNDAY is 1, so Sunday maps to Pazar at index 0.
	 */
	String[] days = new String[]{
			"Pazar",
			"Pazartesi",
			"Sal\u0131",
			"\u00c7ar\u015famba",
			"Per\u015fembe",
			"Cuma",
			"Cumartesi"};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onemli_gunler);

		myDbHelper = new MyDataBaseHelper(OnemliGunler.this);
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}	

		current_calendar = Calendar.getInstance(Locale.GERMAN);
		
		// Must come before the aq calls below, since initUI assigns aq.
		initUI();

		aq.id(R.id.gunun_sozu_icerik_tv)
		.typeface(tf)	
		.text(setGununSozu(getToday()))
		.textColor(Color.BLACK)
		.textSize(16);		

		aq.id(R.id.gunun_duasi_icerik_tv)
		.typeface(tf)
		.text(setGununDuasiArapca(getToday()))
		.textColor(Color.BLACK)
		.textSize(16);		

		aq.id(R.id.gunun_duasi_icerik_tv2)
		.typeface(tf)
		.text(setGununDuasiTurkce(getToday()))
		.textColor(Color.BLACK)
		.textSize(16);

		aq.id(R.id.important_day)
		.typeface(tf)
		.textColor(Color.BLACK)
		.textSize(18);
		
		aq.id(R.id.currentday_of_week)
		.typeface(tf)
		.text(days[current_calendar.get(Calendar.DAY_OF_WEEK)-1])
		.textColor(Color.BLACK)
		.textSize(18);

		aq.id(R.id.onemli_list_tv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(OnemliGunler.this,OnemliGunlerListe.class);
				startActivity(i);
			}
		});

		aq.id(R.id.sozler_rl).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(OnemliGunler.this,OnemliGunlerTamEkran.class);
				startActivity(i);
			}
		});
	}

	public void initUI(){

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		final FragmentTakvim takvim = new FragmentTakvim();
		fragmentTransaction.add(R.id.fragment_container, takvim);
		fragmentTransaction.commit();		
		// the calendar view is only available after the fragment has been attached
		Handler h = new Handler();
		// The 100 ms delay also means the listener is attached after initUI has assigned aq, which
		// the click handler uses.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {				
				takvim.calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View row, int arg2,long arg3) {
						
						Calendar cal = Calendar.getInstance(Locale.GERMAN);
						
						try {
							// The tag holds the cell's date, so the weekday label follows the
							// tapped day.
							cal.setTime(date_format.parse(String.valueOf(row.getTag())));
							aq.id(R.id.currentday_of_week).text(days[cal.get(Calendar.DAY_OF_WEEK)-1] );
						} catch (ParseException e) {					
							e.printStackTrace();
						}

						// onem still holds the previous cell's important day here, because it is
						// updated only after this block.
						if (previousBtn!= null) {
							if(!onem.equals("")){
								previousBtn.setBackgroundResource(R.drawable.dot);	
							}
							else{
								// Today's tag is rebuilt unpadded, month first, so the previous
								// cell gets the current-day drawable back only when it is today.
								if(String.valueOf(previousBtn.getTag()).equals(String.valueOf((current_calendar.get(Calendar.MONTH)+1)+"/"+current_calendar.get(Calendar.DAY_OF_MONTH)+"/"+current_calendar.get(Calendar.YEAR)))){
									previousBtn.setBackgroundResource(R.drawable.calendar_current_select_t);	
								}
								else{
									previousBtn.setBackgroundColor(Color.WHITE);								
								}
							}

						}

						// An empty result means the tapped date has no important day, and the next
						// click restores this cell without the dot.
						onem = getOnemliGun(String.valueOf(row.getTag()));
						aq.id(R.id.important_day).text(onem);

						// Remembered so the next click can restore this cell's background.
						previousBtn = (Button)row.findViewById(R.id.calendar_day_gridcell);
						previousBtn.setBackgroundResource(R.drawable.calendar_selected);
					}
				});

			}
		}, 100);


		//Change Typeface
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/AdobeArabic-Regular.otf");
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		//Initilazing AQuery object
		aq = new AQuery(OnemliGunler.this);

		aq.id(R.id.onemli_gunler_navbar_tv)
		.text(R.string.onemli_gunler_str)
		.typeface(tf)
		.textColor(Color.WHITE)
		.textSize(20);

		aq.id(R.id.gunun_sozu_tv)
		.text(R.string.gunun_sozu_str)
		.typeface(tf)
		.textColor(Color.parseColor("#36C6D1"	))
		.textSize(18);


		aq.id(R.id.gunun_duasi_tv)
		.text(R.string.gunun_duasi_str)
		.typeface(tf)
		.textColor(Color.parseColor("#36C6D1"))
		.textSize(18);


		aq.id(R.id.onemli_list_tv)
		.text(R.string.onemli_liste_str)
		.typeface(tf)
		.textColor(Color.WHITE)
		.textSize(16);

	}

	/**
	 * Reads column 3 of the last matching row; with no match it returns the field's previous
	 * value, null on the first call.
	 */
	public String setGununSozu(String date){

		db = myDbHelper.getReadableDatabase();
		try{
			// The date column holds M/d/yyyy, so only today's row matches.
			Cursor c = db.rawQuery("SELECT * FROM gununsozu WHERE date = ?",new String[]{date});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){

					gunun_sozu = c.getString(3);
					c.moveToNext();	
					// Only the lowercase word is replaced, so a saying containing allah shows it
					// capitalized.
					gunun_sozu = gunun_sozu.replace("allah", "Allah");
				}
			}
			c.close();			
		}
		catch(Exception e){
		}

		db.close();		
		return gunun_sozu;		
	}

	public String setGununDuasiArapca(String date){

		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM gununduasi WHERE date = ?",new String[]{date});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){

					gunun_duasi = c.getString(3);
					c.moveToNext();	
				}
			}
			c.close();			
		}
		catch(Exception e){
		}

		db.close();		
		return gunun_duasi;			
	}

	public String setGununDuasiTurkce(String date){
		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM gununduasi WHERE date = ?",new String[]{date});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){

					gunun_duasi = c.getString(4);
					c.moveToNext();	
				}
			}
			c.close();			
		}
		catch(Exception e){
		}

		db.close();		
		return gunun_duasi;			
	}

	private String getOnemliGun(String date){
		String onem = "";
		db = myDbHelper.getReadableDatabase();
		try{
			// The trailing % makes this a prefix match on the tag; the last matching row's column
			// 3 wins, and no match returns an empty string.
			Cursor c = db.rawQuery("SELECT * FROM onemligunler WHERE date LIKE ?",new String[]{date+"%"});
			if(c.moveToFirst()){
				while(!c.isAfterLast()){

					onem = c.getString(3);
					c.moveToNext();			
				}
			}
			c.close();			
		}
		catch(Exception e){
		}
		db.close();	
		return onem;			
	}

	@SuppressLint("SimpleDateFormat")
	public String getToday(){				
		// Month, day and year without padding, the form of the date column.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
		Date date = new Date();
		// For the fifth of March this gives 3/5/ followed by the four-digit year, the same
		// unpadded form the click handler rebuilds.
		return sdf.format(date);		
	}	

}
