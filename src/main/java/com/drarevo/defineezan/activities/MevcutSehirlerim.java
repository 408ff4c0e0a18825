/*
 * Lists the user's saved cities, skipping the first row of the usersehir table, in a ListView.
 * onCreate prepares the database, builds the AQuery helper in initUI, then fills list from the
 * table before handing it to the adapter. Database errors are ignored, which leaves the list
 * empty.
 */
package com.drarevo.defineezan.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.MevcutSehirlerimAdapter;
import com.drarevo.defineezan.objects.MevcutSehirlerimObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.util.ArrayList;

public class MevcutSehirlerim extends FragmentActivity{
	private AQuery aq;
	private Typeface tf;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	private ArrayList<MevcutSehirlerimObject> list = new ArrayList<MevcutSehirlerimObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mevcut_sehirlerim);		

		myDbHelper = new MyDataBaseHelper(MevcutSehirlerim.this);
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}

		initUI();

		// list must be filled before the adapter is created, since the adapter receives this list
		// instance.
		setUserSehirList();

		MevcutSehirlerimAdapter adapter = new MevcutSehirlerimAdapter(MevcutSehirlerim.this, list);
		aq.id(R.id.mevcut_sehirlerim_lv).adapter(adapter);
		getEzanTable();
	}

	public void initUI(){
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(MevcutSehirlerim.this);

		aq.id(R.id.mevcut_sehirlerim_navbar_tv)
		.text(R.string.mevcut_sehirlerim_str)
		.typeface(tf)
		.textSize(20)
		.textColor(Color.WHITE);

	}

	public void setUserSehirList(){
		MevcutSehirlerimObject sehir;

		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM usersehir",null);
			// starts at the second row, the first one is skipped
			if(c.moveToPosition(1)){

				while(!c.isAfterLast()){
					// The first three columns of each row fill one MevcutSehirlerimObject.
					sehir = new MevcutSehirlerimObject(c.getString(0),c.getString(1),c.getString(2));
					list.add(sehir);
					c.moveToNext();	
				}
			}
			c.close();			
		}
		catch(Exception e){
		}
		db.close();		

	}

	public void getEzanTable(){

		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri",null);
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					c.moveToNext();			
				}
			}
			c.close();			
		}
		catch(Exception e){
		}
		db.close();		
	}


}
