/*
 * On create, the activity reads the GPS position once into lat and lng. One places request then
 * uses that position both in its query and to measure each result's distance, filling mosque_list
 * for the list view's adapter. AQuery shows the progress dialog built in initUI while the request
 * runs.
 */
package com.drarevo.defineezan.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.NearastMosquesListViewAdapter;
import com.drarevo.defineezan.objects.GPSTracker;
import com.drarevo.defineezan.objects.MosqueObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the mosques around the device's location from the places service's nearby search, ranked
 * by distance, so nearest first. The distance shown is the straight line in km.
 */
public class NearestMosques extends FragmentActivity {
	private AQuery aq;
	private Typeface tf;
	private ListView mosqueListView;
	private ArrayList<MosqueObject> mosque_list = new ArrayList<MosqueObject>();
	private ProgressDialog barProgressDialog;
	private double lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearest_mosques);
		initUI();
		GPSTracker gps = new GPSTracker(this);
		// The position is read only here, so a later call to async_get_mosques reuses it even if
		// the device has moved.
		lat = gps.getLatitude();
		lng = gps.getLongitude();
		async_get_mosques();
	}

	public void initUI() {
		aq = new AQuery(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		mosqueListView = aq.id(R.id.nearest_mosques_lv).getListView();
		aq.id(R.id.nearest_mosques_navbar_tv).text(R.string.en_yakin_camiler_str)
		.typeface(tf).textSize(20).textColor(Color.WHITE);

		barProgressDialog = new ProgressDialog(NearestMosques.this);
		barProgressDialog.setTitle(getString(R.string.camiler_yukleniyor_str));
	}

	public void async_get_mosques() {
		// The list is cleared so that a repeated call does not append to earlier results.
		mosque_list.clear();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Any failure ends the loop, such as a null json from a failed request or a result
				// without geometry. Rows added before the failure are still shown, so a failed
				// request leaves an empty list.
				try{
					JSONArray results = json.getJSONArray("results");
					for(int i=0; i<results.length(); i++){
						JSONObject c = results.getJSONObject(i);
						JSONObject location = c.getJSONObject("geometry").getJSONObject("location");
						float[] distance = new float[1];
						// distanceBetween writes metres into distance[0]. For example, 1234.5 m
						// gives round(123.45) = 123, which is shown as 1.23 km.
						Location.distanceBetween(lat, lng, location.getDouble("lat"), location.getDouble("lng"), distance);
						// metres to km, rounded to two decimals
						mosque_list.add(new MosqueObject(c.getString("name"), Math.round(distance[0] / 10) / 100.0, c.optString("vicinity")));
					}
				}catch(Exception e){}
				mosqueListView.setAdapter(new NearastMosquesListViewAdapter(NearestMosques.this, mosque_list));
			}
		};
		cb.url(Utils.nearest_mosques_url + "?location=" + lat + "," + lng + "&rankby=distance&types=mosque&key=" + Utils.places_key).type(JSONObject.class);
		// progress(...) has AQuery show the dialog while this request is running.
		aq.progress(barProgressDialog).ajax(cb);
	}
}
