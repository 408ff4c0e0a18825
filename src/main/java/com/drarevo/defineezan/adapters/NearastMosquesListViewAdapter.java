/*
 * Binds a list of MosqueObject results to ListView rows, each showing the mosque's name, its
 * distance in km and its vicinity, all in Roboto Light. getView reuses recycled rows through a
 * RecordHolder kept in each row view's tag, and reads the list held in the static field.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.MosqueObject;

import java.util.ArrayList;

public class NearastMosquesListViewAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter shares one list, and each constructor call
	 * replaces it.
	 */
	private static ArrayList<MosqueObject> mosques;
	private static Context context;
	
	private Typeface tf;

	private LayoutInflater mInflater;

	public NearastMosquesListViewAdapter(Context context, ArrayList<MosqueObject> results) {
		setContext(context);
		mosques = results;
		mInflater = LayoutInflater.from(context);	
		// The typeface is loaded once here and reused for every row.
		tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;

		// Only a freshly inflated row looks up its three TextViews. A recycled row gets them back
		// from its tag, so findViewById is not called again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_nearest_mosque_lv, null);
			holder = new RecordHolder();
			holder.cami_ismi  = (TextView) convertView.findViewById(R.id.cami_ismi);
			holder.distance   = (TextView) convertView.findViewById(R.id.distance);			
			holder.adres= (TextView) convertView.findViewById(R.id.adres);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		
		AQuery aq = new AQuery(convertView);		
		aq.id(holder.cami_ismi).text(mosques.get(position).getName()).textSize(18).textColor(Color.parseColor("#36C6D1")).typeface(tf);		
		// The distance double is shown in String.valueOf form with " km" appended; for example,
		// 1.5 becomes "1.5 km".
		aq.id(holder.distance).text(String.valueOf(mosques.get(position).getDistance())+" km").textSize(20).textColor(Color.BLACK).typeface(tf);		
		aq.id(holder.adres).text(mosques.get(position).getVicinity()).textSize(14).textColor(Color.BLACK).typeface(tf);
		return convertView;
	}

	public int getCount() {
		int count = 0;
		// If mosques is null, the exception is caught and the count stays 0, so the list shows no
		// rows.
		try {
			count = mosques.size();
		} catch (Exception ex) {
		}
		return count;
	}

	public Object getItem(int position) {
		return mosques.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place in the list, not the
		// mosque.
		return position;
	}

	static class RecordHolder {
		TextView cami_ismi;
		TextView distance;
		TextView adres;
	}
	
	public static Context getContext() {
		return context;
	}

	public void setContext(Context context) {		
	}
	public void getRoute(double lat1 ,double lng1, double lat2, double lng2  ) {		
	}
}
