/*
 * Downloads announcements as JSON from Utils.duyuru_list_url and lists them; tapping a row opens
 * DuyuruDetay with that row's id, message and title. The callback runs after the request, with the
 * progress dialog shown meanwhile. It fills duyuru_list, records the first announcement's id and
 * an empty count in preferences, then attaches a new adapter.
 */
package com.drarevo.defineezan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.DuyuruAdapter;
import com.drarevo.defineezan.objects.DuyuruObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Duyurular extends FragmentActivity{
	private AQuery aq;
	private Typeface tf;
	private ListView duyuruListView;
	private ArrayList<DuyuruObject> duyuru_list = new ArrayList<DuyuruObject>();
	private ProgressDialog barProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duyurular);
		initUI();
		async_get_duyurular();
	}
	public void initUI(){
		aq = new AQuery(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		duyuruListView = aq.id(R.id.sehir_sec_lv).getListView();
		// Positions match duyuru_list because the adapter is built from that same list.
		duyuruListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent i = new Intent(Duyurular.this, DuyuruDetay.class);
				i.putExtra("id", duyuru_list.get(position).getId());
				i.putExtra("mesaj", duyuru_list.get(position).getMesaj());
				i.putExtra("baslik", duyuru_list.get(position).getBaslik());
				startActivity(i);
			}
		});
		aq.id(R.id.duyuru_navbar_tv).text(R.string.fazlasi_duyuru_str)
		.typeface(tf).textSize(20).textColor(Color.WHITE);

		barProgressDialog = new ProgressDialog(Duyurular.this);

		// This dialog is passed to aq.progress below so it shows while the request runs.
		barProgressDialog.setTitle("Duyurular yükleniyor, lütfen bekleyiniz...");

	}
	public void async_get_duyurular(){
		// Cleared before each request so a repeated call does not keep the old rows.
		duyuru_list.clear();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.i("response", String.valueOf(json));
				try{
					// A null json or a missing key throws inside the try, so no adapter is set. A
					// code other than "200" still sets an adapter, over an empty list.
					if(json.getString("code").equals("200")){
						JSONArray data = json.getJSONArray("data");
						for(int i=0; i<data.length(); i++){
							JSONObject c = data.getJSONObject(i);
							duyuru_list.add(new DuyuruObject(c.getString("mesaj"),c.getString("baslik"),c.getString("id")));
							// Only the entry at index 0 is stored as the latest seen id, and the
							// count is reset to an empty string at the same moment.
							if(i==0){
								saveDuyuruID(duyuru_list.get(0).getId());
								saveDuyuruCount("");
							}

						}
					}
					DuyuruAdapter adapter = new DuyuruAdapter(Duyurular.this, duyuru_list);
					duyuruListView.setAdapter(adapter);
				}catch(Exception e){}
			}	
		};
		cb.url(Utils.duyuru_list_url).type(JSONObject.class);
		aq.progress(barProgressDialog).ajax(cb);
	}

	/**
	 * Stores the value under key "state" in the "DuyuruID" preferences, written synchronously with
	 * commit.
	 */
	public void saveDuyuruID(String value){
		String state="state";
		SharedPreferences prefs = getSharedPreferences("DuyuruID",MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString(state,value);
		editor.commit();
	}
	
	/**
	 * Same layout as saveDuyuruID, but in the "DuyuruCount" preferences.
	 */
	public void saveDuyuruCount(String value){
		String state="state";
		SharedPreferences prefs = getSharedPreferences("DuyuruCount",MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString(state,value);
		editor.commit();
	}
}
