/*
 * Loads the day's saying and prayer from the bundled SQLite database and shows them with a Latin
 * and an Arabic font. onCreate prepares the helper, then calls the three lookups with today's
 * date. Each lookup opens a readable handle, queries by date with a bound argument, keeps a column
 * of the last matching row and closes the handle. initUI runs after them because it copies the
 * three string fields into the text views, and before the lookups those fields are unset.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows today's saying and today's prayer in Arabic and Turkish, looked up by today's date.
 */
public class OnemliGunlerTamEkran extends Activity{

	private AQuery aq;
	private Typeface tf, tf2;
	/**
	 * Filled once in onCreate, and setGununSozu also writes gunun_sozu itself as well as returning
	 * it.
	 */
	private String gunun_sozu, gunun_duasi_turkce, gunun_duasi_arapca;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onemli_gunler_full_screen);
		
		myDbHelper	 	= new MyDataBaseHelper(this);
		// Exceptions from creating or opening are discarded, and the lookups still ask the helper
		// for a readable database.
		try {myDbHelper.createDataBase(); } catch (Exception e) {}
		try {myDbHelper.openDataBase(); } catch (Exception e) {}
		
		this.gunun_sozu			= setGununSozu(getToday());
		this.gunun_duasi_turkce = setGununDuasiTurkce(getToday());
		this.gunun_duasi_arapca = setGununDuasiArapca(getToday());
		
		initUI();
	}
	
	public void initUI(){
        tf	 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/AdobeArabic-Regular.otf");
		aq	 = new AQuery(this);
		aq.id(R.id.onemli_gunler_navbar).text(R.string.onemli_gunler_str).textColor(Color.WHITE).textSize(20).typeface(tf);
		// Gunun Sozu
		aq.id(R.id.gunun_sozu_title_tv).text(R.string.gunun_sozu_str)
										  .typeface(tf).textColor(Color.parseColor("#36C6D1")).textSize(18);
		aq.id(R.id.gunun_sozu_message_tv).text(gunun_sozu)
										  .typeface(tf).textColor(Color.BLACK).textSize(16);
		// Gunun Duasi
		aq.id(R.id.gunun_duasi_title_tv).text(R.string.gunun_duasi_str)
										   .typeface(tf).textColor(Color.parseColor("#36C6D1")).textSize(18);
		// Only the Arabic prayer uses tf2, the Arabic font; the other texts use Roboto Light.
		aq.id(R.id.gunun_duasi_arapca_tv).text(gunun_duasi_arapca)
											.typeface(tf2).textColor(Color.BLACK).textSize(16);
		aq.id(R.id.gunun_duasi_turkce_tv).text(gunun_duasi_turkce)
											.typeface(tf).textColor(Color.BLACK).textSize(16);

	}
	
	@SuppressLint("SimpleDateFormat")
	public String getToday(){
		String date;
		// M/d/yyyy without zero padding, the form of the date column, so only today's row matches.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
		Date d = new Date();
		date = sdf.format(d);
		return date;
	}
	
	/**
	 * Returns column 3 of the last gununsozu row whose date equals date. The loop overwrites on
	 * each row, so when two rows share a day the later cursor row wins.
	 */
	public String setGununSozu(String date){
		// Closed at the end of this method, so each following lookup asks the helper for a fresh
		// handle.
		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM gununsozu WHERE date = ?", new String[]{date});
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					// If none match, the field keeps its earlier value, which is null on the first
					// call.
					gunun_sozu = c.getString(3);
					c.moveToNext();
				}
			}		
			c.close();
			}catch(Exception e){}
		db.close();
		return gunun_sozu;
	}
	
	/**
	 * Same query as setGununDuasiTurkce but reads column 3 instead of 4, and returns "" rather
	 * than null when no row matches or the query throws.
	 */
	public String setGununDuasiArapca(String date){
		String gunun_duasi="";
		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM gununduasi WHERE date = ?", new String[]{date});
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					gunun_duasi = c.getString(3);
					c.moveToNext();
				}
			}		
			c.close();
			}catch(Exception e){}
		db.close();
		return gunun_duasi;
	}
	
	/**
	 * Reads column 4 of the same gununduasi row and returns "" when no row matches.
	 */
	public String setGununDuasiTurkce(String date){
		String gunun_duasi="";
		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM gununduasi WHERE date = ?", new String[]{date});
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					gunun_duasi = c.getString(4);
					c.moveToNext();
				}
			}		
			c.close();
			}catch(Exception e){}
		db.close();
		return gunun_duasi;
	}
	
	
}
