/*
 * Shows a grid of library books, fetched from the server when the device has a connection and read
 * from the local kitaplar table otherwise. onCreate prepares the database and the table, then
 * initUI builds the AQuery helper and the progress dialog that the request uses. The JSON callback
 * turns each entry into a KutuphaneObject, shows the list, starts one cover download per book and
 * rewrites the table when the newest stored name differs from the last fetched one. Each database
 * helper method reassigns the shared db field from myDbHelper and closes it before returning.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.KutuphaneAdapter;
import com.drarevo.defineezan.objects.KutuphaneObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kutuphane extends FragmentActivity{
	private AQuery aq;	
	private MyDataBaseHelper myDbHelper;
	private ProgressDialog barProgressDialog;	
	private String m_code;
	private String m_id;
	private String m_name;
	private String m_cover;
	private String m_pdf;
	private String m_store_link;
	private String m_size;

	private String TAG_code = "code";
	private String TAG_id = "id";
	private String TAG_name = "name";
	private String TAG_cover = "cover";
	private String TAG_pdf = "pdf";	
	private String TAG_store_link = "store_link";
	private String TAG_size = "size";

	private JSONArray data;
	private JSONObject c;

	private String TAG_data = "data";
	private Typeface tf;
	/**
	 * Books parsed from the server response, in response order; the same list feeds the adapter
	 * and insertBooksToDB.
	 */
	private ArrayList<KutuphaneObject> values = new ArrayList<KutuphaneObject>();
	private SQLiteDatabase db;	
	/**
	 * Set by getLastBookName; it starts empty and keeps its previous value when the query returns
	 * no row.
	 */
	private String name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kutuphane);

		//Sqlite
		myDbHelper = new MyDataBaseHelper(Kutuphane.this);
		// A failure here is ignored so that openDataBase is still tried on whatever database
		// already exists.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();		
			db = myDbHelper.getWritableDatabase();
			// IF NOT EXISTS lets every start run this statement without touching rows stored
			// earlier.
			String CREATE_BOOK_TABLE = "CREATE TABLE IF NOT EXISTS kitaplar(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,path TEXT );";
			db.execSQL(CREATE_BOOK_TABLE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		initUI();

		// With no connection the grid is filled straight from the table, so no request or progress
		// dialog is used.
		if(isOnline()){
			async_kutuphane_post();	
		}
		else{
			KutuphaneAdapter adapter = new KutuphaneAdapter(Kutuphane.this, getOfflineList());
			aq.id(R.id.kutuphane_gv).adapter(adapter);
		}

	}

	public void initUI(){
		//Change Typeface
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		//Initilazing AQuery object
		aq = new AQuery(Kutuphane.this);

		aq.id(R.id.kutuphane_navbar_tv)
		.text(R.string.kutuphane_str)
		.textSize(20)
		.textColor(Color.WHITE)
		.typeface(tf);

		//Set init content, in this case we will use ProgressDialog
		barProgressDialog = new ProgressDialog(Kutuphane.this);
		barProgressDialog.setTitle("Kitaplar y\u00fckleniyor, l\u00fctfen bekleyiniz...");
	}


	public void async_kutuphane_post(){	

		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as the request parameters, so the body carries device=android.
		params.put("device", "android");

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {			
				try {
					m_code = json.getString(TAG_code);

					// Any other code leaves values as it was, and the adapter below is still built
					// from it.
					if(m_code.equals("200")){

						data = json.getJSONArray(TAG_data);

						for(int i=0;i<data.length();i++){

							c = data.getJSONObject(i);
							m_id = c.getString(TAG_id);
							m_name = c.getString(TAG_name);
							m_cover = c.getString(TAG_cover);
							m_pdf = c.getString(TAG_pdf);
							m_store_link = c.getString(TAG_store_link);
							m_size = c.getString(TAG_size);

							KutuphaneObject kitap = new KutuphaneObject(m_id, m_name, m_cover, m_pdf, m_store_link, m_size);
							values.add(kitap);
							
							// The cover URL and the book name go to the task, which saves the
							// image as that name plus .jpg in the pdf folder.
							new DownloadImageFromURL().execute(values.get(i).getCover(),values.get(i).getName());
						}						
					}
					KutuphaneAdapter adapter = new KutuphaneAdapter(Kutuphane.this, values);
					aq.id(R.id.kutuphane_gv).adapter(adapter);
					
					// The table is rewritten only when its newest row (highest id) has a different
					// name from the last fetched book; an empty values list makes get throw, which
					// the catch below takes without changing the grid.
					if(isOnline() && !getLastBookName().equals(values.get(values.size()-1).getName())){				
						deleteAllBooks();
						insertBooksToDB(values);
					}
				} 
				catch (Exception e) {					
					// A null json (the request failed): the books stored in the table, as offline.
					if (json == null)
						aq.id(R.id.kutuphane_gv).adapter(new KutuphaneAdapter(Kutuphane.this, getOfflineList()));
				}
			}
		};
		// The response is parsed as a JSONObject; a failed request gives the callback a null json.
		cb.url(Utils.kutuphane_url).type(JSONObject.class).params(params);		

		// The progress dialog is shown while the request runs.
		aq.progress(barProgressDialog).ajax(cb);		

	}

	public void insertBooksToDB( ArrayList<KutuphaneObject> kitap_list){

		db = myDbHelper.getWritableDatabase();
		// All inserts run in one transaction, so they are stored together or, when endTransaction
		// runs without setTransactionSuccessful, not at all.
		db.beginTransaction();
		try {
			for (int i = 0; i<kitap_list.size();i++) {
				ContentValues insertValues = new ContentValues();			
				insertValues.put("name", values.get(i).getName());		
				// The stored path is built from the name: a book named Kitap gives the external
				// storage root plus /defineezan/data/pdf/Kitap.pdf.
				insertValues.put("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/defineezan/data/pdf/" + values.get(i).getName() +".pdf" );
				db.insert("kitaplar", null, insertValues);					
			}

			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
		}
		finally {		
			db.endTransaction();
			db.close();
		}
	}

	public String getLastBookName(){
		db = myDbHelper.getReadableDatabase();
		try{ 
			// Highest id first with limit 1 yields the most recently inserted name.
			String query = "SELECT name from kitaplar order by id DESC limit 1";		
			Cursor c = db.rawQuery(query, null );
			if( c != null && c.moveToFirst()){
				name= c.getString(0);			
			}
			c.close();
			db.setTransactionSuccessful();
		}
		catch(Exception e){
		}
		db.close();
		return name;
	}

	public void deleteAllBooks(){
		db = myDbHelper.getWritableDatabase();
		try{
			// A null where clause removes every row from kitaplar.
			db.delete("kitaplar", null, null);
		}
		catch (SQLException e) {
		}
		catch (Exception e) {
		}
		db.close();
	}

	public ArrayList<KutuphaneObject> getOfflineList(){

		ArrayList<KutuphaneObject> kutuphane_list = new ArrayList<KutuphaneObject>();
		db = myDbHelper.getReadableDatabase();
		try{
			Cursor c = db.rawQuery("SELECT * FROM kitaplar",null);
			if(c.moveToFirst()){
				while(!c.isAfterLast()){
					
					// Offline objects carry the row id as text, the name and the stored path in
					// the pdf slot; cover, store link and size are empty strings.
					final KutuphaneObject kutuphane_obj = new KutuphaneObject(String.valueOf(c.getInt(0)),c.getString(1),"",c.getString(2),"","");	
					kutuphane_list.add(kutuphane_obj);
					Log.i("i", kutuphane_obj.getName());
					c.moveToNext();			
				}
			}
			c.close();			
		}
		catch(Exception e){
		}
		db.close();		
		return kutuphane_list;
	}

	/** Returns whether a network connection is available or being established */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	
	class DownloadImageFromURL extends AsyncTask<String, String, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mkdirs creates the whole folder chain before any download writes into it.
            File FileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/defineezan/data/pdf/");
            FileDirectory.mkdirs();
			
        }
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				String name = f_url[1];
				File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/defineezan/data/pdf/");
				File target = new File(baseDir, name + ".jpg");
				// Resolving both paths rejects a name that would leave the folder, such as one
				// beginning with ../, before any connection is opened.
				if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
					Log.e("Error: ", "Invalid file name: " + name);
					return null;
				}
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();
				// Bytes are copied through a 1024-byte buffer until read returns -1, so the whole
				// image is written to the target file.
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				OutputStream output = new FileOutputStream(target);
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				
				
			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {
		}

	}

}
