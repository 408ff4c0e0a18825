/*
 * Lists audio prayers. When a network is active it fetches them from a JSON web service; otherwise
 * it reads them from the ezanseslidualar table. On the online path the AQuery callback parses the
 * response into sesli_dua_list and binds it. It then rewrites the table when the last stored name
 * differs from the last received one, so the table serves as the offline copy. Each database
 * method opens the shared db field from the helper and closes it before returning, and a progress
 * dialog is shown while the request runs.
 */
package com.drarevo.defineezan.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.SesliDualarAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SesliDualarObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SesliDualar extends FragmentActivity {

	private AQuery aq;
	private Typeface tf,tf2;
	/**
	 * Hold the values of the item being parsed; after the loop they keep the last item's values.
	 */
	private String m_code, m_id, m_name, m_url;
	private JSONArray data = null;
	private JSONObject c;
	/**
	 * Returned by getLastVoiceName when no row is found; being a field, it also keeps any name
	 * read by an earlier call.
	 */
	private String name = "";
	private ProgressDialog barProgressDialog;

	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	
	/**
	 * The callback only appends to this list and never clears it.
	 */
	private ArrayList<SesliDualarObject> sesli_dua_list = new ArrayList<SesliDualarObject>();
	
	/**
	 * Keys read from the JSON response and from each of its data items.
	 */
	private String TAG_code = "code";
	private String TAG_id = "id";
	private String TAG_name = "name";
	private String TAG_url = "url";
	private String TAG_data = "data";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sesli_dualar);

		myDbHelper = new MyDataBaseHelper(SesliDualar.this);

		try {
			myDbHelper.createDataBase();
		} catch (Exception ioe) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception sqle) {
		}

		initUI();
		// isOnline only checks for an active connection, so the request can still fail; the
		// callback's catch covers a null response.
		if (isOnline()) {
			async_ezan_sesleri_post();
		} else {
			SesliDualarAdapter adapter = new SesliDualarAdapter(SesliDualar.this, getOfflineList());
			aq.id(R.id.dualar_lv).adapter(adapter);
		}

	}

	public void listRaw(){
		Field[] fields=R.raw.class.getFields();
		for(int count=0; count < fields.length; count++){
		}
	}
	
	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.sesli_dualar_navbar_tv)
			.text(R.string.sesli_dualar_str)
			.typeface(tf).textSize(20)
			.textColor(Color.WHITE);
		aq.id(R.id.sesli_dua_icon).background(R.drawable.icon_more_audibleprayer_t);
		aq.id(R.id.dua_tv)
			.text(R.string.dua_str)
			.typeface(tf)
			.textSize(20)
			.textColor(Color.BLACK);
		aq.id(R.id.dinle_tv)
			.text(R.string.dinle_str)
			.typeface(tf)
			.textSize(20)
			.textColor(Color.BLACK);
		aq.id(R.id.sesli_cizgi_line).backgroundColor(Color.parseColor("#36C6D1"));
		// Passed to aq.progress, which shows it for the length of the request.
		barProgressDialog = new ProgressDialog(SesliDualar.this);
	        
	    barProgressDialog.setTitle("Dualar yükleniyor, lütfen bekleyiniz..."); 
	}
	
	public void async_ezan_sesleri_post() {
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					m_code = json.getString(TAG_code);
					// Items are added only when code is "200". The adapter below is bound even
					// when no items were added. A null json (the request failed) throws, and the
					// catch binds the stored list; a missing key throws and nothing is bound.
					if (m_code.equals("200")) {
						data = json.getJSONArray(TAG_data);
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);
							m_id = c.getString(TAG_id);
							m_name = c.getString(TAG_name);
							m_url = c.getString(TAG_url);

							SesliDualarObject dua_obj = new SesliDualarObject(m_id,m_name,m_url);
							sesli_dua_list.add(dua_obj);
						}
					}
					SesliDualarAdapter adapter = new SesliDualarAdapter(SesliDualar.this, sesli_dua_list);
					aq.id(R.id.dualar_lv).adapter(adapter);
					// Compares only last items; if the list ends with "X" and the newest stored
					// row is also "X", the table is left as is. An empty list makes get(-1) throw,
					// and the catch binds nothing because json is not null.
					if (isOnline()) {
						if (getLastVoiceName().equals(sesli_dua_list.get(sesli_dua_list.size() - 1).getName())) {
						
						} else {
							// Deleting before inserting leaves the table holding exactly the
							// received entries.
							deleteAllVoices();
							insertVoicesToDB(sesli_dua_list);
						}
					}
				} catch (Exception e) {
					if (json == null)
						aq.id(R.id.dualar_lv).adapter(new SesliDualarAdapter(SesliDualar.this, getOfflineList()));
				}
			}
		};
		cb.url(Utils.ezan_sesli_dualar_url).type(JSONObject.class)
				.params(params);
		aq.progress(barProgressDialog).ajax(cb);
	}
	
	public void insertVoicesToDB(ArrayList<SesliDualarObject> sesli_list) {
		// All inserts share one transaction, committed only if the loop finishes. Each row's path
		// is the external storage directory plus "/defineezan/data/seslidua/" plus the name plus
		// ".mp3", so a name "a" gives ".../defineezan/data/seslidua/a.mp3".
		db = myDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < sesli_list.size(); i++) {
				ContentValues insertValues = new ContentValues();
				insertValues.put("name", sesli_dua_list.get(i).getName());
				insertValues.put("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/defineezan/data/seslidua/" + sesli_dua_list.get(i).getName() + ".mp3");
				db.insert("ezanseslidualar", null, insertValues);
				
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls back every insert made in the
			// loop.
			db.endTransaction();
			db.close();
		}

	}

	public String getLastVoiceName() {
		db = myDbHelper.getReadableDatabase();
		try {
			// The row with the highest id is taken as the newest.
			String selectQuery = "SELECT name from ezanseslidualar order by id DESC limit 1";
			Cursor c = db.rawQuery(selectQuery, null);

			if (c != null && c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {}
		db.close();

		return name;

	}
	
	public void deleteAllVoices() {
		db = myDbHelper.getWritableDatabase();
		try {
			// A null where clause removes every row.
			db.delete("ezanseslidualar", null, null);
		} catch (SQLException sqle) {
		} catch (Exception e) {
		}
		db.close();

	}
	
	public ArrayList<SesliDualarObject> getOfflineList(){
		 ArrayList<SesliDualarObject> dua_list = new ArrayList<SesliDualarObject>();
		 db = myDbHelper.getReadableDatabase();
		 try{
			 String query = "SELECT * FROM ezanseslidualar";
			 Cursor c = db.rawQuery(query, null);
			 if (c.moveToFirst()) {
				 while (!c.isAfterLast()) {
					 // Column 0 is read as an int id and turned into a string; columns 1 and 2 are
					 // the name and the path.
					 SesliDualarObject dua_obj = new SesliDualarObject(String.valueOf(c.getInt(0)),c.getString(1),c.getString(2));
					 dua_list.add(dua_obj);
					 c.moveToNext();
				 }
			 }
			 c.close();
		 }
		 catch (Exception e){
			 
		 }
		 db.close();
		// On any failure the method returns whatever was read before it, possibly an empty list.
		return dua_list;
		
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a connection that is still being set up as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
