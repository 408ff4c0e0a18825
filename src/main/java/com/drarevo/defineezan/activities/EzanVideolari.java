/*
 * Lists ezan audio entries, fetched as JSON from Utils.ezan_videolari_url when a network is
 * active, otherwise read from the local ezanvideo table. The ajax callback turns each element of
 * the response's "data" array into a SesliDualarObject and shows the list. When the newest stored
 * name differs from the last fetched name, it empties the table and writes every entry again. Each
 * entry is stored with a path under external storage made from its name plus ".mp3". Each database
 * method opens and closes its own handle.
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
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.SesliDualarAdapter;
import com.drarevo.defineezan.objects.EzanVideoObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.SesliDualarObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EzanVideolari extends FragmentActivity {
	private String m_code;
	private String m_id;
	private String m_name; 
	private String m_url;
	/**
	 * JSON keys read from the response and from each element of its "data" array.
	 */
	private String TAG_code = "code", TAG_id = "id", TAG_name = "name", TAG_url = "url";
	private String TAG_data = "data";
	private JSONArray data;
	private JSONObject c;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;
	private ArrayList<EzanVideoObject> video_list = new ArrayList<EzanVideoObject>();
	/**
	 * Kept across calls, so getLastVideoName returns the previous value, initially "", when the
	 * table is empty.
	 */
	private String name = "";
	private AQuery aq;
	private Typeface tf;
	private ProgressDialog barProgressDialog;
	/**
	 * Appended to by the ajax callback; log lines index it by loop position, which lines up only
	 * because it starts empty.
	 */
	private ArrayList<SesliDualarObject> sesli_dua_list = new ArrayList<SesliDualarObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezan_videosu);
		
		//create database
		myDbHelper = new MyDataBaseHelper(this);
		// Exceptions from creating or opening the database are ignored.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {}
		
		// Must precede the online check, because both branches use aq and the request uses the
		// progress dialog.
		initUI();
		
	    /* get ezan video list from server, or from database when offline */
		if(isOnline())
			async_ezan_video_post();
		else{
			// Offline, the list is built from the stored rows, whose third value is the local file
			// path.
			SesliDualarAdapter adapter = new SesliDualarAdapter(this, getOfflineList());
			aq.id(R.id.ezan_video_lv).adapter(adapter);
		}
			

	}
    public void initUI(){
    	  //set fonts
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    
	    aq = new AQuery(this);
	    
	    aq.id(R.id.ezanvideosu_navbar_tv).text(R.string.ezanvideosu_str).typeface(tf).textSize(20).textColor(Color.WHITE);
	    aq.id(R.id.izle_tv).typeface(tf).textSize(20).textColor(Color.BLACK);
	    
       
        //init the progress dialog
        barProgressDialog = new ProgressDialog(EzanVideolari.this);
    	// The dialog is handed to aq.progress when the request is sent.
    	barProgressDialog.setTitle("Ezanlar yükleniyor, lütfen bekleyiniz...");
    	
    }
    
    
    
    public void async_ezan_video_post(){
   	 	// Sent as an empty parameter map.
   	 	Map<String, Object> params = new HashMap<String,Object>();
    	
    	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
    		
    		@Override
    		public void callback(String url, JSONObject json , AjaxStatus status) {
    			
    			Log.i("response", String.valueOf(json));
    	    	
    	    	// Parse JSON response
    	        try {
					// A null response (the request failed) throws here; the catch shows the stored list.
					m_code = json.getString(TAG_code);
					
					// Only code "200" fills the list. Any other code leaves it empty, so the
					// last-element lookup below throws into the catch, and the empty adapter stays
					// in place.
					if(m_code.equals("200")){
        	    		
        	    		data = json.getJSONArray(TAG_data);
        	    		
        	    		for(int i = 0; i < data.length(); i++){
        	    			c = data.getJSONObject(i);
        	    			
        	    			m_id = c.getString(TAG_id);
        	    			m_name = c.getString(TAG_name);
        	    			m_url = c.getString(TAG_url);
        	    			
        	    			SesliDualarObject dua_obj = new SesliDualarObject(m_id, m_name, m_url);
        	    			
        	    			sesli_dua_list.add(dua_obj);
        	    			
        	    			
        	    			Log.i("list", sesli_dua_list.get(i).getName());
        	    			
        	    		}
        	    				
        			}
					
					// The adapter is set before the database sync, so the fetched list is shown
					// even if storing fails.
					SesliDualarAdapter adapter = new SesliDualarAdapter(EzanVideolari.this, sesli_dua_list);
					aq.id(R.id.ezan_video_lv).adapter(adapter);
					
					//store ezan video records in the database
					if(isOnline() && !getLastVideoName().equals(sesli_dua_list.get(sesli_dua_list.size() - 1).getName())){
						//Delete all ezan video and re-set 
    					deleteAllVideos();
						
						// Rows are written one at a time, and each insertVideosToDB call runs its
						// own transaction and closes the database.
						for(int i = 0; i < sesli_dua_list.size(); i++){
							
							insertVideosToDB(sesli_dua_list.get(i).getId(), sesli_dua_list.get(i).getName()
									,Environment.getExternalStorageDirectory().getAbsolutePath() + "/defineezan/data/video/" + sesli_dua_list.get(i).getName() + ".mp3");
							
						}					
					}
					// Reopens the database to read the newest stored name after any rewrite.
					Log.i("i", getLastVideoName());
					
				} catch (Exception e) {
					// Only a null response falls back to the stored list; other parse failures
					// leave whatever adapter was already set.
					if (json == null)
						aq.id(R.id.ezan_video_lv).adapter(new SesliDualarAdapter(EzanVideolari.this, getOfflineList()));
				}
    	
    			
    			
    			
    		}
    		
    		
    	};
    	
    	// The response is parsed as a JSONObject before callback runs.
    	cb.url(Utils.ezan_videolari_url).type(JSONObject.class).params(params);
    	
    	aq.progress(barProgressDialog).ajax(cb);
    }
    
    
    // FUNC.: Insert a video to database
    public void insertVideosToDB(String id, String name, String path){
    	db = myDbHelper.getWritableDatabase();
    	// setTransactionSuccessful must come before endTransaction, otherwise endTransaction rolls
    	// the insert back.
    	db.beginTransaction();
    	
    	try {	
    		
    		ContentValues insertValues = new ContentValues();
    		insertValues.put("name", name);
    		insertValues.put("path", path);
    		
    		db.insert("ezanvideo", null, insertValues);
    		db.setTransactionSuccessful();	
		}
    	
		catch (SQLException e) {return;}
		finally{db.endTransaction();
			db.close();
			Log.i("write", "doneToEzanVideolari");
			}
    }
    
    // FUNC.: return last video name that writen to database 
    public String getLastVideoName(){
    	
    	db = myDbHelper.getReadableDatabase();
    	try {
			// The name on the highest id is taken as the most recent insert; the callback compares
			// it with the last fetched name to decide whether to rewrite the table.
			String query = "SELECT name from ezanvideo order by id DESC limit 1";
			Cursor c = db.rawQuery(query, null);
			if(c!=null && c.moveToFirst()){
				name = c.getString(0);			
			}
			c.close();
		} catch (Exception e) {}

    	
    	db.close();   	
    	return name;
    	
    }
    
    // FUNC.: Delete all videos
    public void deleteAllVideos(){
    	db = myDbHelper.getWritableDatabase();
    	try {
    		// A null where clause removes every row of ezanvideo.
    		db.delete("ezanvideo", null, null);
		} catch (SQLException e) {}
		 db.close();
		 Log.i("del", "doneDelete");
    	
    }
    
    // FUNC.: Return video list stored in database
    public ArrayList<SesliDualarObject> getOfflineList(){
    	ArrayList<SesliDualarObject> video_list = new ArrayList<SesliDualarObject>();
    	db = myDbHelper.getReadableDatabase();
    	try {
			Cursor c = db.rawQuery("SELECT * FROM ezanvideo", null);
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					// Columns are read by position, as id, name and path; id is turned into a
					// String to fit the object's constructor.
					SesliDualarObject ezan_obj = new SesliDualarObject(String.valueOf(c.getInt(0)), c.getString(1), c.getString(2));
					video_list.add(ezan_obj);
					c.moveToNext();
				}
			}
			c.close();	
		} catch (Exception e) {} 
    	
    	db.close();
    	
    	return video_list;
    	
    }
    
    
    // BOOL FUNC.: Internet check
    public boolean isOnline() {
		 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    
}
