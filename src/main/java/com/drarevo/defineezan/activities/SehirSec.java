/*
 * Shows a searchable list of entries for the country whose id arrives as the string extra "id",
 * read from a local SQLite database. onCreate reads the id first, because initUI and both loaders
 * depend on it. It then takes one of two paths. For ids 199, 200 and 293 it loads the eyalet table
 * into eyalet_list and binds EyaletSecAdapter. For any other id it loads the sehir table into
 * sehir_list and binds SehirSecAdapter. The loaded list stays the source for search, and the
 * search field's watcher rebinds the list view over filtered copies of it. Back navigation opens
 * UlkeSec.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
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
import com.drarevo.defineezan.adapters.EyaletSecAdapter;
import com.drarevo.defineezan.adapters.SehirSecAdapter;
import com.drarevo.defineezan.objects.EyaletObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SehirObject;

import java.util.ArrayList;
import java.util.Locale;

public class SehirSec extends FragmentActivity {

	/**
	 * Each loader opens this field from the helper and closes it again when its query is done.
	 */
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	private AQuery aq;
	private Typeface tf;
	private EditText search_sehir;
	/**
	 * Filled once by setNonProvinceCities and then only read by the search watcher.
	 */
	private ArrayList<SehirObject> sehir_list = new ArrayList<SehirObject>();
	private ArrayList<EyaletObject> eyalet_list = new ArrayList<EyaletObject>();
	/**
	 * Country id as a string, taken from the intent extras; it stays null when the activity starts
	 * without extras.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sehirsec);

		myDbHelper = new MyDataBaseHelper(SehirSec.this);

		// Exceptions from creating or opening the database are ignored, so onCreate goes on to the
		// queries either way.
		try {
			myDbHelper.createDataBase();
		} catch (Exception ioe) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception sqle) {
		}
		// Must run before initUI and the loaders, since all of them compare or bind id.
		getIDFromUlkeSec();
		initUI();
		// The comparison is on strings, so "199" matches but a value with leading zeros such as
		// "0199" does not.
		if (id.equals(Integer.toString(199)) || id.equals(Integer.toString(200))
				|| id.equals(Integer.toString(293))) {
			setProvinceCities();
			searchProvinceCities();
			EyaletSecAdapter adapter = new EyaletSecAdapter(this, eyalet_list);
			// This first adapter shows every loaded row; later bindings come from the search
			// watcher.
			aq.id(R.id.sehir_sec_lv).adapter(adapter);
		} else {
			setNonProvinceCities();
			searchNonProvinceCities();
			SehirSecAdapter adapter = new SehirSecAdapter(SehirSec.this,
					sehir_list);
			aq.id(R.id.sehir_sec_lv).adapter(adapter);
		}
		
	}

	public void initUI() {
		// aq is created here, so initUI must run before any adapter is bound through it.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		aq.id(R.id.search_sehir_edt).typeface(tf).textSize(16)
				.textColor(Color.BLACK);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Only 200 and 293 get the eyalatsec_str title; id 199 still loads the eyalet list but
		// shows the sehirsec_str title.
		if(id.equals(Integer.toString(200)) || id.equals(Integer.toString(293))){
			aq.id(R.id.sehir_sec_navbar_tv)
			.text(R.string.eyalatsec_str)
			.typeface(tf).textSize(20)
			.textColor(Color.WHITE);	
		}else{
			aq.id(R.id.sehir_sec_navbar_tv)
			.text(R.string.sehirsec_str)
			.typeface(tf).textSize(20)
			.textColor(Color.WHITE);
		}
	}

	// ŞEHİR LİSTELEME (EYALET YOK)
	public void searchNonProvinceCities() {
		search_sehir = (EditText) findViewById(R.id.search_sehir_edt);
		search_sehir.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence txt, int arg1, int arg2,
					int arg3) {
				// An empty keyword matches every name, so clearing the field brings back the full
				// list. sehir_list is never changed; each keystroke binds a new adapter over a
				// filtered copy. Dotless i counts as i on both sides, so Turkish and English casing
				// match alike.
				String given_keyword = txt.toString().toLowerCase().replace('\u0131', 'i');
				ArrayList<SehirObject> tempList = new ArrayList<SehirObject>();
				for (int i = 0; i < sehir_list.size(); i++) {
					if (sehir_list.get(i).getName().toLowerCase().replace('\u0131', 'i')
							.contains(given_keyword)) {
						tempList.add(sehir_list.get(i));
					}
				}
				SehirSecAdapter adapter = new SehirSecAdapter(SehirSec.this,
						tempList);
				aq.id(R.id.sehir_sec_lv).adapter(adapter);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	public void searchProvinceCities() {
		search_sehir = (EditText) findViewById(R.id.search_sehir_edt);
		search_sehir.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence txt, int arg1, int arg2,
					int arg3) {
				// An empty keyword is contained in every name, so clearing the field shows all of
				// eyalet_list again. Dotted capital I counts as I on both sides, so Turkish and
				// English casing match alike.
				String given_keyword = txt.toString().toUpperCase(
						Locale.ENGLISH).replace('\u0130', 'I');
				ArrayList<EyaletObject> tempList = new ArrayList<EyaletObject>();
				for (int i = 0; i < eyalet_list.size(); i++) {
					// Names use default-locale toUpperCase while the keyword uses English; under a
					// Turkish locale the keyword "izmir" becomes "IZMIR", and the name "İzmir"
					// becomes "İZMİR" and then "IZMIR" after the replace, so it matches.
					if (eyalet_list.get(i).getName().toUpperCase().replace('\u0130', 'I')
							.contains(given_keyword)) {
						tempList.add(eyalet_list.get(i));
					}
				}
				EyaletSecAdapter adapter = new EyaletSecAdapter(SehirSec.this,
						tempList);
				aq.id(R.id.sehir_sec_lv).adapter(adapter);
			}
		});
	}

	/**
	 * Reads the eyalet rows for id, bound as a query argument, and passes the first four columns
	 * by position to EyaletObject, so the table's column order matters. Any exception is ignored,
	 * and rows added before it stay in eyalet_list.
	 */
	public void setProvinceCities() {
		db = myDbHelper.getReadableDatabase();
		try {
			String query = "SELECT * FROM eyalet WHERE ulke_id=?";
			Cursor c = db.rawQuery(query, new String[] { id });

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					EyaletObject myEyaletObj = new EyaletObject(
							c.getString(0),
							c.getString(1),
							c.getString(2), c.getString(3));
					eyalet_list.add(myEyaletObj);
					c.moveToNext();
				}
			}
			c.close();
		}

		catch (Exception e) {
		}
		// Closing here is fine because the next getReadableDatabase call on the helper opens the
		// database again.
		db.close();
	}

	/**
	 * Same as setProvinceCities, but reads the sehir table into sehir_list through SehirObject.
	 */
	public void setNonProvinceCities() {
		db = myDbHelper.getReadableDatabase();
		try {
			String query = "SELECT * FROM sehir WHERE ulke_id=?";
			Cursor c = db.rawQuery(query, new String[] { id });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					SehirObject mySehirObj = new SehirObject(
							c.getString(0),
							c.getString(1),
							c.getString(2),c.getString(3));
					sehir_list.add(mySehirObj);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
	}

	public void getIDFromUlkeSec() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With no extras, id keeps its null value.
			id = extras.getString("id");
		}
	}
	public void onBackPressed() {
		// super finishes this screen, and then a new UlkeSec is started.
		super.onBackPressed();
		Intent i = new Intent(SehirSec.this,UlkeSec.class);
		startActivity(i);

	}
}
