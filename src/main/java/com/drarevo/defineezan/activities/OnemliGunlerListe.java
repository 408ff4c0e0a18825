/*
 * Lists important-day rows from a bundled SQLite database, filtered by a two-digit year string, in
 * a ListView. onCreate styles the header and the three year buttons, loads "15" and binds an
 * adapter. onResume attaches click handlers that recolor the buttons, reload the list for "14",
 * "15" or "16" and bind a fresh adapter. Every load and every adapter share the one list field,
 * and setOnemliList clears it before filling, so each load replaces the previous year's rows.
 */
package com.drarevo.defineezan.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.OnemliGunlerListeAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.OnemliGunlerListeObject;

import java.util.ArrayList;

public class OnemliGunlerListe extends Activity{

	/**
	 * The same list object is refilled on every load, and each new adapter is built over it.
	 */
	private ArrayList<OnemliGunlerListeObject> list = new ArrayList<OnemliGunlerListeObject>();
	private AQuery aq;
	private Typeface tf;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onemli_gunler_liste);
		
		initUI();
		// Loads the rows for "15", the value the "2015" button's handler also uses, before any
		// button is clicked.
		setOnemliList("15");
		OnemliGunlerListeAdapter adapter = new OnemliGunlerListeAdapter(this, list);
		aq.id(R.id.onemli_gunler_lv).adapter(adapter);
	}
	
	public void initUI(){
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		aq.id(R.id.onemli_gunler_navbar_tv).text(R.string.onemli_gunler_str).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.btn1).text("2014").typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.btn2).text("2015").typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.btn3).text("2016").typeface(tf).textSize(20).textColor(Color.WHITE);
	}
	
	/**
	 * Rebuilds list from the rows whose yil column equals yil. Each row becomes an object from
	 * column 0, read as an int and turned to a string, and columns 1 to 3 as strings. Exceptions
	 * from creating, opening or querying are swallowed, which leaves list empty or holding only
	 * the rows read so far.
	 */
	public void setOnemliList(String yil){
		this.list.clear();
		myDbHelper = new MyDataBaseHelper(this);
    	try {
 			myDbHelper.createDataBase();
 		} catch (Exception e) { }
 		try {
 			myDbHelper.openDataBase();
 			db = myDbHelper.getReadableDatabase();
 		}catch(Exception e){ }
 		
 		try{
 			Cursor c = db.rawQuery("SELECT * FROM onemligunler WHERE yil='"+yil+"'", null);
 			// moveToFirst returns false on zero rows, so an empty result leaves list empty.
 			if (c.moveToFirst()) {
 				while (c.isAfterLast() == false) {
 					OnemliGunlerListeObject obj = new OnemliGunlerListeObject(String.valueOf(c.getInt(0)), c.getString(1), c.getString(2),	c.getString(3));
 					this.list.add(obj);
 					c.moveToNext();
 				}
 			}
 			c.close();
 		}catch(Exception e){ }
 		
 		db.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, and each registration replaces the button's click listener.
		aq.id(R.id.btn1).clicked(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Each handler sets all three backgrounds, so only the chosen year stays green and
				// the other two are gray.
				aq.id(R.id.btn1).background(R.drawable.shape_color_yesil);
				aq.id(R.id.btn2).background(R.drawable.shape_color_gri);
				aq.id(R.id.btn3).background(R.drawable.shape_color_gri);
				setOnemliList("14");
				// A new adapter is bound so the ListView redraws from the refilled list.
				OnemliGunlerListeAdapter adapter = new OnemliGunlerListeAdapter(OnemliGunlerListe.this, list);
				aq.id(R.id.onemli_gunler_lv).adapter(adapter);
			}
		});
		
		aq.id(R.id.btn2).clicked(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.btn1).background(R.drawable.shape_color_gri);
				aq.id(R.id.btn2).background(R.drawable.shape_color_yesil);
				aq.id(R.id.btn3).background(R.drawable.shape_color_gri);
				setOnemliList("15");
				OnemliGunlerListeAdapter adapter = new OnemliGunlerListeAdapter(OnemliGunlerListe.this, list);
				aq.id(R.id.onemli_gunler_lv).adapter(adapter);
			}
		});
		
		aq.id(R.id.btn3).clicked(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.btn1).background(R.drawable.shape_color_gri);
				aq.id(R.id.btn2).background(R.drawable.shape_color_gri);
				aq.id(R.id.btn3).background(R.drawable.shape_color_yesil);
				setOnemliList("16");
				OnemliGunlerListeAdapter adapter = new OnemliGunlerListeAdapter(OnemliGunlerListe.this, list);
				aq.id(R.id.onemli_gunler_lv).adapter(adapter);
				
			}
		});
	}
	
}
