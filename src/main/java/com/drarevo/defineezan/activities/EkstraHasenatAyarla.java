/*
 * Renames one row of the hasenat table. The "id" int extra picks the row, and the button handler
 * writes the typed name into that row's name column inside a transaction, then closes the database
 * and finishes the screen. onCreate creates and opens the database, ignoring errors, before the
 * click listener can use it.
 */
package com.drarevo.defineezan.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

public class EkstraHasenatAyarla extends Activity{
	private Bundle b = new Bundle();
	private MyDataBaseHelper myDbHelper;
	private AQuery aq;
	private SQLiteDatabase db;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_hasenatekstra);
		b = getIntent().getExtras();
		// getInt gives 0 when the extra is missing, so the update would then target _id 0.
		id = b.getInt("id");
		aq = new AQuery(this);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		aq.id(R.id.ekstra_hasenat_name).typeface(tf);
		myDbHelper = new MyDataBaseHelper(this);
		  try {
			  myDbHelper.createDataBase();
		  } catch (Exception e) { }
		  try {
			  myDbHelper.openDataBase();
		  } catch (Exception e) { }
		aq.id(R.id.btn_commit_ekstra_name).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String hasenat_adi = aq.id(R.id.ekstra_hasenat_name).getText().toString();
				// A blank or all-space name does nothing and keeps the screen open; a non-blank
				// name is stored as typed, without trimming.
				if(!hasenat_adi.trim().equals("")){
					db = myDbHelper.getWritableDatabase();
					db.beginTransaction();
	
		            try {
		            	ContentValues updateValues = new ContentValues();
		            	updateValues.put("name", hasenat_adi);
				        db.update("hasenat",updateValues, "_id='"+id+"'",null);
				        // Without this mark, endTransaction rolls the update back.
				        db.setTransactionSuccessful();
		            } catch (SQLException e) {
		
		            } finally {
		                // Runs whether or not the update threw, so the screen closes after every
		                // non-blank submit.
		                db.endTransaction();
		                db.close();
		                finish();
		            }
				}
			}
		});
	}
}
