/*
 * Shows today's rapor rows, each with its hasenat name, in a list and saves the values edited
 * there back to the rapor table for the current date. onCreate opens the database helper, styles
 * the views in initUI and wires three buttons: one opens KisiselHasenatEkle, one opens RaporAl,
 * and the update button saves. onResume rebuilds the list from getHasenatList each time the screen
 * comes back, so choices made in KisiselHasenatEkle appear. Saving, from the update button or from
 * the Yes answer of the dialog shown on back, runs editValues over the listed rows and then
 * setValuesToRaporTable with the "HasenatState" preference strings. The count field, set by
 * getHasenatList, bounds the save loops.
 */
package com.drarevo.defineezan.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.RaporEkleAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.RaporObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class KisiselHasenat extends FragmentActivity {
	private ArrayList<String> list = new ArrayList<String>();
	private AQuery aq;
	private SharedPreferences prefs;
	/**
	 * Holds the last comma split of the "state" and "remove" preference strings; an absent key
	 * leaves the earlier array in place, so that array is passed on again.
	 */
	private String[] SetArray;
	private String[] RemoveArray;
	private SQLiteDatabase db;
	private Typeface tf;
	private MyDataBaseHelper myDbHelper;
	/**
	 * Holds the number of rows the last getHasenatList query returned; if that query throws before
	 * counting, the old value stays.
	 */
	private int count;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kisisel_hasenatim);

		// Failures in createDataBase and openDataBase are swallowed; later methods still ask the
		// helper for readable or writable databases.
		myDbHelper = new MyDataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}

		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {

		}

		initUI();

		aq.id(R.id.gorev_ekle_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KisiselHasenat.this,
						KisiselHasenatEkle.class);
				startActivity(i);
			}

		});

		aq.id(R.id.rapor_al_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KisiselHasenat.this, RaporAl.class);
				startActivity(i);
			}

		});

		aq.id(R.id.update_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				try {
					// Rows are read from the list's items, positions 0 to count-1, which hold the
					// edits of rows out of view too. The first failed parse jumps to the catch, so
					// later rows are not written.
					for (int i = 0; i < count; i++) {

						ListView listview = (ListView) findViewById(R.id.rapor_lv);
						RaporObject row = (RaporObject) listview.getItemAtPosition(i);

						String contents = row.getValue();

						int hasenat_id = Integer.parseInt(row.getHasenat_id());
						
						editValues(hasenat_id, Integer.parseInt(contents), getDateTime());
					}
				} catch (Exception e) {

				}

				// count > 0 means the list had rows to save; with no rows the user is told nothing
				// has been chosen yet.
				if (count > 0) {
					toast("Seçimleriniz kayıt edildi.");

				} else {
					toast("Henüz bir seçim yapmadınız.");
				}

				// The preferences are read again on each save rather than reusing the arrays read
				// in onResume.
				prefs = getApplicationContext().getSharedPreferences(
						"HasenatState", MODE_PRIVATE);
				String get_set = prefs.getString("state", null);
				String remove_set = prefs.getString("remove", null);

				if(get_set != null){
					SetArray = get_set.split(",");
				}
				if(remove_set != null){
					RemoveArray = remove_set.split(",");
				}
						
			

				// Runs after editValues, so the values are written before rows are added or
				// removed; newly inserted rows start at value 0.
				setValuesToRaporTable(SetArray, RemoveArray);

				// A fresh query rebuilds the adapter, so inserted and deleted rows show at once;
				// the query also resets count.
				RaporEkleAdapter adapter = new RaporEkleAdapter(
						KisiselHasenat.this, getHasenatList(getDateTime()));

				aq.id(R.id.rapor_lv).adapter(adapter);

			}

		});

	}

	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		aq = new AQuery(this);

		aq.id(R.id.kisisel_hasenat_navbar_tv)
				.text(R.string.kisisel_hasenat_str).typeface(tf).textSize(20)
				.textColor(Color.WHITE);

		aq.id(R.id.gorev_ekle_tv).text(R.string.gorev_ekle_str).typeface(tf)
				.textSize(15).textColor(Color.BLACK);

		aq.id(R.id.rapor_al_tv).text(R.string.rapor_al_str).typeface(tf)
				.textSize(15).textColor(Color.BLACK);

		// Shows the same dd-MM-yyyy string that every rapor read and write uses as its date.
		aq.id(R.id.date_tv).text("< " + getDateTime() + " >").typeface(tf)
				.textSize(20).textColor(Color.BLACK);
		
		aq.id(R.id.hasenat_tv).text(R.string.hasenat_str).typeface(tf)
		.textSize(20).textColor(Color.parseColor("#36C6D1"));
		
		aq.id(R.id.sayfalar_tv).text(R.string.sayfalar_str).typeface(tf)
		.textSize(20).textColor(Color.parseColor("#36C6D1"));

		aq.id(R.id.gorev_ekle_btn).background(
				R.drawable.kisisel_hasenat_gorev_ekle_pressed_t);

		aq.id(R.id.rapor_al_btn).background(
				R.drawable.kisisel_hasenat_gorev_ekle_pressed_t);

	}

	/**
	 * Returns today as "dd-MM-yyyy" in the default locale; rows are matched to a day only by exact
	 * equality with this string, so the screen only ever reads and writes today's rows.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Joins rapor to hasenat on hasenat_id = _id for the given date, ordered by hasenat_id, and
	 * turns each row into a RaporObject of id, hasenat_id, name and value, with the integers made
	 * into strings. The IN subquery matches every hasenat_id already in rapor, so only the date
	 * and the join narrow the rows. On an exception the list returned is empty or partly filled.
	 */
	public ArrayList<RaporObject> getHasenatList(String date) {
		ArrayList<RaporObject> rapor_list = new ArrayList<RaporObject>();

		db = myDbHelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("SELECT R.id,R.hasenat_id,H.name,R.value FROM rapor R,hasenat H WHERE R.hasenat_id IN(SELECT DISTINCT hasenat_id FROM rapor ) AND R.date='" + date + "' AND R.hasenat_id=H._id order by R.hasenat_id", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					RaporObject rapor_obj = new RaporObject(String.valueOf(c.getInt(0)), String.valueOf(c.getInt(1)),c.getString(2), String.valueOf(c.getInt(3)));
					rapor_list.add(rapor_obj);
					c.moveToNext();
				}
			}
			
			// Set to the row count, so positions 0 to count-1 in the save loops match the
			// adapter's items.
			count = c.getCount();
			c.close();
		} catch (Exception e) {

		}

		db.close();
		return rapor_list;
	}


	/**
	 * Sets value on every rapor row for that hasenat_id and date inside a transaction; an
	 * SQLException leaves it uncommitted, and the database is closed either way.
	 */
	public void editValues(int hasenat_id, int value,String date) {

		db = myDbHelper.getWritableDatabase();

		db.beginTransaction();

		try {

			String where = "hasenat_id=" + hasenat_id+ " AND date='"+date+"'";

			ContentValues updateValues = new ContentValues();
			updateValues.put("value", value);

			db.update("rapor", updateValues, where, null);

			db.setTransactionSuccessful();

		} catch (SQLException e) {

		} finally {
			db.endTransaction();
			db.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The arrays read here are not used at once; the save paths read the preferences again
		// before writing.
		aq = new AQuery(KisiselHasenat.this);
		
		prefs = getApplicationContext().getSharedPreferences(
				"HasenatState", MODE_PRIVATE);
		
		String get_set = prefs.getString("state", null);
		String remove_set = prefs.getString("remove", null);

		if(get_set != null){
			SetArray = get_set.split(",");
		}
		if(remove_set != null){
			RemoveArray = remove_set.split(",");
		}
				
		// Also runs right after onCreate, so the first fill of the list happens here.
		RaporEkleAdapter adapter = new RaporEkleAdapter(KisiselHasenat.this, getHasenatList(getDateTime()));

		aq.id(R.id.rapor_lv).adapter(adapter);


	}

	/**
	 * Appends the second column of every hasenat row to list.
	 */
	public void setListFromHasenatTable() {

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
	 * Each entry loses its "[", "]" and surrounding spaces before parsing, so a split of "[3, 5]"
	 * gives "[3" → 3 and " 5]" → 5. Entries that still don't parse, such as the "[]" of an empty
	 * choice, are skipped. An id in arr gets a row with value 0 only if none exists for today, so
	 * repeated saves add no duplicates. Both loops share one transaction, so an SQLException rolls
	 * back all of it.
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
	
								// The one ContentValues is reused; each put overwrites the same
								// three keys for the next insert.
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
							// Deletes come after the inserts, so an id in both arrays ends with no
							// row for today.
							db.delete("rapor", "date = '"+getDateTime()+"' AND hasenat_id = '"+Integer.parseInt(remove_arr[i].replace("[", "").replace("]","").trim())+"'", null);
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
	 * Inflates custom_toast with the given text and shows it briefly in the screen's centre.
	 */
	public void toast(String val){
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Back doesn't leave at once; commitDialog asks whether to save first.
	 */
	@Override
	public void onBackPressed() {
		commitDialog();
	}
	
/**
 * Yes runs the same save as the update button, without the empty-list message, and then finishes;
 * No finishes without writing. Cancelling the dialog in another way calls neither branch, so the
 * screen stays open.
 */
public void commitDialog(){
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	
		        try {
					for (int i = 0; i < count; i++) {

						ListView listview = (ListView) findViewById(R.id.rapor_lv);
						RaporObject row = (RaporObject) listview.getItemAtPosition(i);

						String contents = row.getValue();

						int hasenat_id = Integer.parseInt(row.getHasenat_id());
						
						editValues(hasenat_id, Integer.parseInt(contents), getDateTime());
					}
				} catch (Exception e) {

				}

				if (count > 0) {
					toast("Seçimleriniz kayıt edildi.");

				}

				prefs = getApplicationContext().getSharedPreferences(
						"HasenatState", MODE_PRIVATE);
				String get_set = prefs.getString("state", null);
				String remove_set = prefs.getString("remove", null);

				if(get_set != null){
					SetArray = get_set.split(",");
				}
				if(remove_set != null){
					RemoveArray = remove_set.split(",");
				}
						

				setValuesToRaporTable(SetArray, RemoveArray);
				
				// Each helper closes its database before returning, so finishing here comes after
				// all writes.
				finish();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		           
		        	finish();
		            break;
		        }
		    }
		};


		new AlertDialog.Builder(this).setMessage("Değişiklikler kaydedilsin mi?").setPositiveButton("Evet", dialogClickListener)
		    .setNegativeButton("Hayır", dialogClickListener).show();
	}
}
