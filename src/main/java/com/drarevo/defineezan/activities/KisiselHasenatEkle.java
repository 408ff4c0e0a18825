/*
 * Lists every hasenat name for selection and, on commit, records which are chosen. onCreate opens
 * the database, fills list from the hasenat table and, in initUI, binds a HasenatEkleAdapter over
 * that same list. The commit button calls the adapter's saveStates and saveStatesToRemove with its
 * arr and arr_remove, reads the "state" and "remove" strings from "HasenatState", splits them on
 * commas, and applies them: setValuesToRaporTable adds and deletes today's rapor rows,
 * setInformationToHasenat sets the state flags, then the screen finishes. Any exception in this
 * chain also ends in finish.
 */
package com.drarevo.defineezan.activities;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.HasenatEkleAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class KisiselHasenatEkle extends FragmentActivity {
	/**
	 * The adapter holds this same ArrayList, so refilling it in place and notifying the adapter
	 * updates the view.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private SQLiteDatabase db;
	private AQuery aq;
	private SharedPreferences prefs;
	private Typeface tf;
	private MyDataBaseHelper myDbHelper;
	private String[] SetArray;
	private String[] RemoveArray;
	private HasenatEkleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kisisel_hasenat_ekle);

		myDbHelper = new MyDataBaseHelper(this);

		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}

		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {

		}

		setListFromHasenatTable();

		initUI();

		aq.id(R.id.commit_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					prefs = getApplicationContext().getSharedPreferences(
							"HasenatState", MODE_PRIVATE);
					
					adapter.saveStates(adapter.arr);
					adapter.saveStatesToRemove(adapter.arr_remove);
					String get_set = prefs.getString("state", null);
					String remove_set = prefs.getString("remove", null);


					if(get_set != null){
						SetArray = get_set.split(",");
					}
					if(remove_set != null){
						RemoveArray = remove_set.split(",");
					}
							
					setValuesToRaporTable(SetArray, RemoveArray);

					// If no "state" string was ever read, SetArray stays null, arr.length throws,
					// and the catch below still finishes.
					setInformationToHasenat(SetArray);
		
					getInformationsFromRaporTable();


					finish();

				} catch (Exception e) {
					finish();
				}

			}

		});
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		aq = new AQuery(this);

		aq.id(R.id.kisisel_hasenat_ekle_navbar_tv)
				.text(R.string.kisisel_hasenat_ekle_str).typeface(tf)
				.textSize(20).textColor(Color.WHITE);
		
		adapter = new HasenatEkleAdapter(KisiselHasenatEkle.this, list);
		aq.id(R.id.hasenat_lv).adapter(adapter);

	}

	public void setListFromHasenatTable() {
		
		list.clear();
		
		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("SELECT * FROM hasenat", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					list.add(c.getString(1));
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {

		}
		db.close();

	}

	/**
	 * Resets state to 0 on all hasenat rows and then sets 1 for each listed id, inside one
	 * transaction, so a committed run leaves exactly the listed existing ids at 1.
	 */
	public void setInformationToHasenat(String arr[]) {

		String strSQL, strSQL2;

		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			strSQL = "UPDATE hasenat SET state = 0 ";
			db.execSQL(strSQL);

			// Entries are stripped of "[", "]" and spaces as setValuesToRaporTable does; one that
			// still doesn't parse (the "[]" of an empty choice) is skipped.
			for (int i = 0; i < arr.length; i++) {
				try{
					strSQL2 = "UPDATE hasenat SET state = 1 WHERE _id = "+ Integer.parseInt(arr[i].replace("[", "").replace("]","").trim());
					db.execSQL(strSQL2);
				}catch(java.lang.NumberFormatException e){
				}
			}

			db.setTransactionSuccessful();

		} catch (SQLException e) {

		} finally {
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Works like the method of the same name in KisiselHasenat: stripped ids, an insert with value
	 * 0 only when today has no row, then deletes, all in one transaction.
	 */
	public void setValuesToRaporTable(String arr[],String remove_arr[]) {

		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues insertValues = new ContentValues();
			
			if(arr != null){
				for (int i = 0; i < arr.length; i++) {
	
					try{
						
							Cursor c = db.rawQuery("SELECT * FROM rapor WHERE date= '"+ getDateTime() + "' AND hasenat_id=" + Integer.parseInt(arr[i].replace("[", "").replace("]","").trim()),null);
								if (!c.moveToFirst()) {
									insertValues.put("hasenat_id",Integer.parseInt(arr[i].replace("[", "").replace("]","").trim()));
									insertValues.put("date", getDateTime());
									insertValues.put("value", 0);
		
									db.insert("rapor", null, insertValues);
								}
							
						c.close();
					}catch(java.lang.NumberFormatException e){
						
					}				
				}
			}
			
			if(remove_arr != null){
				for (int i = 0; i < remove_arr.length; i++) {
					
						try{
							db.delete("rapor", "date = '"+getDateTime()+"' AND hasenat_id = "+Integer.parseInt(remove_arr[i].replace("[", "").replace("]","").trim()), null);
						}catch(java.lang.NumberFormatException e){
						
						}
											
				}		
			}
			
			db.setTransactionSuccessful();

		} catch (SQLException e) {

		} finally {
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Steps a cursor through every rapor row without reading any column, then closes it; nothing
	 * is kept.
	 */
	public void getInformationsFromRaporTable() {
		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("SELECT * FROM rapor", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {

		}
		db.close();

	}

	/**
	 * Counts all rapor rows through the db field as it stands, without asking the helper for a
	 * database.
	 */
	public int getRowCountRaporTable() {
		Cursor c = db.rawQuery("select * from rapor", null);
		return c.getCount();
	}

	/**
	 * Uses the same "dd-MM-yyyy" format as KisiselHasenat, so the rows written here match its date
	 * filter.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the hasenat names whenever the screen returns to the foreground, e.g. after a
		// rename in EkstraHasenatAyarla.
		setListFromHasenatTable();
		// list was refilled in place, so notifying the existing adapter is enough.
		adapter.notifyDataSetChanged();

	}
}
