/*
 * Lists the places of one area from the bundled SQLite database, lets the user filter them by
 * typing, and returns to SehirSec on back. onCreate opens the database, reads the intent extras,
 * styles the screen, loads every matching row into sehir_list, attaches the filter and shows the
 * full list. Extras must be read before initUI and the query, since both use the fields they fill.
 */
package com.drarevo.defineezan.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.SehirSecAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SehirObject;

import java.util.ArrayList;
import java.util.Locale;

public class IlceSec extends FragmentActivity {

	private AQuery aq ;
	private Typeface tf ;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Full, unfiltered query result; the search builds filtered copies from it and never changes
	 * it.
	 */
	private ArrayList<SehirObject> sehir_list = new ArrayList<SehirObject>();
	
	/**
	 * Filled from intent extras: diyanet_eyalet_id selects rows, while ulke_id chooses the title
	 * and is passed back to SehirSec.
	 */
	private String diyanet_eyalet_id , id , ulke_id ;
	
	private EditText search_sehir ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sehirsec);
        
        myDbHelper = new MyDataBaseHelper(this);
        // Exceptions from creating or opening the database are caught and dropped, so onCreate
        // continues either way.
        try {
			myDbHelper.createDataBase();
		} catch (Exception ec) {}
        try {

			myDbHelper.openDataBase();

		} catch (Exception sql) {
        }
    	
    	getDiyenetUlkeID();
    	initUI() ;
    	setNonProvinceCities() ;
    	searchCities();
    	
    	SehirSecAdapter adapter = new SehirSecAdapter(this, sehir_list);
		aq.id(R.id.sehir_sec_lv).adapter(adapter) ;

    }
    
    public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	aq = new AQuery(this) ;
    	
    	aq.id(R.id.search_sehir_edt).typeface(tf).textSize(16).textColor(Color.BLACK) ;
    	
    	// Keeps the soft keyboard closed on entry even though the search field is on screen.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	// Compared as strings, so ulke_id must be exactly "200" or "293" to get the bolgesec_str
    	// title; any other value gets ilcesec_str.
    	if(ulke_id.equals(Integer.toString(200)) || ulke_id.equals(Integer.toString(293)))
    	{
    		aq.id(R.id.sehir_sec_navbar_tv).text(R.string.bolgesec_str).typeface(tf).textSize(20).textColor(Color.WHITE) ;
    	}
    	else
    	{
    		aq.id(R.id.sehir_sec_navbar_tv).text(R.string.ilcesec_str).typeface(tf).textSize(20).textColor(Color.WHITE) ;
    	}
    	
    }
    
    public void searchCities()
	{
		search_sehir = (EditText) findViewById(R.id.search_sehir_edt);
    	search_sehir.addTextChangedListener(new TextWatcher() {         

            public void onTextChanged(CharSequence s, int start, int before, int count) { 

            	// Case-insensitive substring match against the full, unfiltered sehir_list, so
            	// deleting characters widens the results again. Empty text matches every row. A
            	// new adapter is set on each change. Dotted capital I counts as I on both sides, so
            	// Turkish and English casing match alike.
            	String given_keyword = s.toString().toUpperCase(Locale.ENGLISH).replace('\u0130', 'I');	
				ArrayList<SehirObject> temp_sehir_list = new ArrayList<SehirObject>();
			
				for (int i=0; i < (sehir_list.size() ); i++)
			    {
			        if ((sehir_list.get(i)).getName().toUpperCase().replace('\u0130', 'I').contains((given_keyword)))
			        	temp_sehir_list.add(sehir_list.get(i)) ;
			    }
				
				SehirSecAdapter de_adapter = new SehirSecAdapter(IlceSec.this, temp_sehir_list);
				
				aq.id(R.id.sehir_sec_lv).adapter(de_adapter) ;
            } 

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
            } 

            public void afterTextChanged(Editable s) { 
            } 
        });
	}
    
    public void setNonProvinceCities() {
		db = myDbHelper.getReadableDatabase();
		try {
			// Rows are matched on the table's ulke_id column using diyanet_eyalet_id, and the
			// first four columns become a SehirObject in that order; no rows leaves sehir_list
			// empty.
			Cursor c = db.rawQuery("SELECT * FROM sehir WHERE ulke_id=?",
					new String[] { String.valueOf(diyanet_eyalet_id) });
			if (c.moveToFirst()) {
				do {
					SehirObject mySehirObj = new SehirObject(c.getString(0),
							c.getString(1), c.getString(2), c.getString(3));
					sehir_list.add(mySehirObj);

				} while (c.moveToNext());

			}
			
			c.close() ;
		} catch (Exception e) {
		}
		
		// Closed once loading ends; the search afterwards works only on the in-memory list.
		db.close() ;
		
	}
    
    public void getDiyenetUlkeID()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
			diyanet_eyalet_id = extras.getString("diyanet_eyalet_id") ;
			ulke_id = extras.getString("ulke_id") ;
		}
	}
    
    @Override
	public void onBackPressed() {

		super.onBackPressed();

		// super.onBackPressed finishes this activity, then SehirSec is started anew with the
		// country id under "id".
		Intent i = new Intent(IlceSec.this, SehirSec.class);
		i.putExtra("id", ulke_id) ;
		startActivity(i);

	}
}
