/*
 * Lists the dhikr entries from the zikirler table, adds new ones through a dialog, deletes
 * user-added ones on a long press and opens the counter for a tapped entry. onCreate prepares the
 * database through the helper and then calls initUI and setZikirList in that order. setZikirList
 * reloads the whole table into zikir_list and rebinds the adapter and both listeners, and the
 * insert and delete paths both call it again to refresh the screen. A chosen entry is handed on by
 * writing its name, its threshold and a zero counter into three private preference files, and
 * Zikirmatik reads the name and counter files back.
 */
package com.drarevo.defineezan.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.ZikirlerAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.ZikirObject;

import java.util.ArrayList;

public class Zikirler extends FragmentActivity {
	
	private ListView zikirListView;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	/**
	 * Positions from the list view index straight into this list, so it must be rebuilt in the
	 * same order the adapter receives it.
	 */
	private ArrayList<ZikirObject> zikir_list = new ArrayList<ZikirObject>();
	private AQuery aq;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zikirler);
		myDbHelper = new MyDataBaseHelper(this);
		 
        // Failures from both helper calls are swallowed, so the screen is still built; if the
        // table cannot be read, the query error is caught in setZikirList and the list stays
        // empty.
        try {
        	myDbHelper.createDataBase();
 		} catch (Exception ioe) {
 		}
 		
 		try {
 			myDbHelper.openDataBase();
 		}catch(Exception sqle){
 		}
 		initUI();
 		setZikirList();
	}
	
	/**
	 * Must run before setZikirList, because that method uses zikirListView, which is only assigned
	 * here.
	 */
	public void initUI(){
		aq = new AQuery(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		zikirListView = aq.id(R.id.zikir_lv).getListView();
		aq.id(R.id.zikirler_navbar_tv).text(R.string.zikirler_str).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.zikir_edelim_tv).typeface(tf).textSize(18);
		aq.id(R.id.add_zikir).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addZikir();
				
			}
		});
	}
	
	public void setZikirList(){
		// Every reload opens the database again and closes it at the end, so callers need not keep
		// a handle open.
		db = myDbHelper.getReadableDatabase();
		zikir_list.clear();
		try{
			Cursor cursor = db.rawQuery("SELECT * FROM zikirler", null);
			// On an empty table moveToFirst is false, nothing is added and the adapter shows an
			// empty list.
			if(cursor.moveToFirst()){
				 while (!cursor.isAfterLast()) {
					// Columns are read by position from SELECT *, so this relies on the table's
					// column order: the first three columns go to ZikirObject, and the id, name
					// and threshold getters are used later.
					ZikirObject zikir = new ZikirObject(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
					zikir_list.add(zikir);
					cursor.moveToNext();
				 }
			}
			cursor.close();
		}catch(Exception e){}
		db.close();
		// A new adapter and new listeners are installed on each reload, which replaces the
		// previous ones.
		ZikirlerAdapter adapter = new ZikirlerAdapter(this, zikir_list);
		zikirListView.setAdapter(adapter);
		zikirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// The selection reaches Zikirmatik only through shared preferences. A threshold
				// that is not integer text, such as an empty one saved by the add dialog, is
				// saved as 0, no threshold.
				saveZikirName(zikir_list.get(position).getZikir_adi());
				int esik = 0;
				try {
					esik = Integer.parseInt(zikir_list.get(position).getEsik_degeri());
				} catch (NumberFormatException e) {
				}
				saveUyariEsigi(esik);
				Intent i = new Intent(Zikirler.this, Zikirmatik.class);
				// The "return" extra makes Zikirmatik reopen this list when back is pressed.
				i.putExtra("back_state", "return");
				startActivity(i);
				// commit writes synchronously, so the counter is already 0 when Zikirmatik, which
				// re-reads it every 10 ms, first shows it.
				saveCountState(0);
				finish();
				
				
			}

		});
		zikirListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				// only user-added entries (id above the built-in ones) may be deleted
				if(zikir_list.get(position).getZikir_id()>15){
					new AlertDialog.Builder(Zikirler.this).setTitle("Zikir Sil").setMessage("Bu Zikiri silmek istediğinizden emin misiniz?")
					.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							db = myDbHelper.getReadableDatabase();
							// The int id is joined into the SQL, for example id 17 gives "DELETE
							// FROM zikirler WHERE id == 17"; SQLite treats == as equality.
							String sql = "DELETE FROM zikirler WHERE id == " + zikir_list.get(position).getZikir_id();
							db.execSQL(sql);
							setZikirList();
						}
					}).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
						
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
					
				}else{
					Toast.makeText(Zikirler.this, "Bu Zikir silinemez.", Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}

		});
	}
	
	/**
	 * Both fields are stored as raw text, and either may be empty; the threshold stays text in the
	 * table and is only parsed when an entry is chosen.
	 */
	private void addZikir(){
		final View addZikir = LayoutInflater.from(Zikirler.this).inflate(R.layout.add_zikir_dialog, null);
		final EditText zikir_name = (EditText) addZikir.findViewById(R.id.zikir_adi_edt);
		final EditText zikir_sayi = (EditText) addZikir.findViewById(R.id.uyari_esigi_edt);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(Zikirler.this);
		alert.setTitle("Zikir Ekle");
		alert.setView(addZikir);
		alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  db = myDbHelper.getReadableDatabase();
			  ContentValues values = new ContentValues();
			  values.put("zikir_adi", zikir_name.getText().toString());
			  values.put("zikir_esigi", zikir_sayi.getText().toString());
			  db.insert("zikirler", null, values);
			  db.close();
			  // Reloading after the insert shows the new row.
			  setZikirList();
	      }
		});

		alert.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // Cancel only closes the dialog; nothing is written.
			  dialog.cancel();
		  }
		});
		alert.show();
	}
	
	/**
	 * Each of the three save methods uses its own preference file under the same key "state";
	 * commit returns only after the value is written.
	 */
	public void saveZikirName(String value) {
        final String PREFS_NAME = "ZikirmatikName";
        final String STATE = "state";

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STATE, value);
        editor.commit();
    }
	
	public void saveUyariEsigi(int value) {
        final String PREFS_NAME = "ZikirmatikEsik";
        final String STATE = "state";

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STATE, value);
        editor.commit();
    }
	
	public void saveCountState(int value) {
        final String PREFS_NAME = "ZikirmatikCounter";
        final String STATE = "state";

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STATE, value);
        editor.commit();
    }

}
