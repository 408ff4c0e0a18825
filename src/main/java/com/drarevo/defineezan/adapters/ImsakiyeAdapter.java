/*
 * Adapts a list of ImsakiyeObject records into table rows. getView inflates or reuses a row, keeps
 * its views in a ViewHolder stored as the row's tag, then fills each field through AQuery.
 * setMonthOfDate and setDayOfDate split a record's date string into a Turkish month name and a day
 * number, and six other getters fill one TextView each. Position 0 gets a coloured background with
 * white text; every other row gets a white background with black text.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.ImsakiyeObject;

import java.util.ArrayList;

public class ImsakiyeAdapter extends BaseAdapter {

	/**
	 * Static, so one inflater is shared by every instance and is reassigned by each constructor
	 * call.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	private AQuery aq;
	private Typeface tf;
	private ArrayList<ImsakiyeObject> data;
	/**
	 * Holds the ViewHolder of the row being bound; getView reassigns it on every call before using
	 * it.
	 */
	private ViewHolder holder;
	private int color,month;

	/**
	 * The list is kept by reference, so getCount and getItem reflect later changes to it.
	 */
	public ImsakiyeAdapter(Context context, ArrayList<ImsakiyeObject> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data.size();
	}

	public ImsakiyeObject getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");

		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// per inflated row.
		if (vi == null) {
			vi = inflater.inflate(R.layout.row_aylik_vakit_cizelgesi, null);

			holder = new ViewHolder();
			holder.gun = (TextView) vi.findViewById(R.id.gun_tv);
			holder.gun2 = (TextView) vi.findViewById(R.id.gun_tv2);
			holder.imsak = (TextView) vi.findViewById(R.id.imsak_tv);
			holder.gunes = (TextView) vi.findViewById(R.id.gunes_tv);
			holder.ogle = (TextView) vi.findViewById(R.id.ogle_tv);
			holder.ikindi = (TextView) vi.findViewById(R.id.ikindi_tv);
			holder.aksam = (TextView) vi.findViewById(R.id.aksam_tv);
			holder.yatsi = (TextView) vi.findViewById(R.id.yatsi_tv);
			holder.row = (LinearLayout) vi.findViewById(R.id.row);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		aq = new AQuery(context);
		
		// Both branches set the color and the background, since a recycled view may come from the
		// other kind of row.
		if(position == 0){
			color = Color.WHITE;
			aq.id(holder.row).backgroundColor(Color.parseColor("#36C6D1"));
		}else{
			color = Color.BLACK;
			aq.id(holder.row).backgroundColor(Color.WHITE);	
		}
		// gun shows the month name and gun2 the day, so "05.03.2015" becomes "Mart" and "05".
		aq.id(holder.gun).text(setMonthOfDate(data.get(position).getTarih()))
				.typeface(tf).textColor(color);
		aq.id(holder.gun2).text(setDayOfDate(data.get(position).getTarih()))
				.typeface(Typeface.DEFAULT_BOLD).textColor(color).textSize(16);
		aq.id(holder.imsak).text(data.get(position).getImsak()).typeface(tf)
				.textColor(color);
		aq.id(holder.gunes).text(data.get(position).getGunes()).typeface(tf)
				.textColor(color);
		aq.id(holder.ogle).text(data.get(position).getOgle()).typeface(tf)
				.textColor(color);
		aq.id(holder.ikindi).text(data.get(position).getIkindi()).typeface(tf)
				.textColor(color);
		aq.id(holder.aksam).text(data.get(position).getAksam()).typeface(tf)
				.textColor(color);
		aq.id(holder.yatsi).text(data.get(position).getYatsi()).typeface(tf)
				.textColor(color);
		return vi;
	}

	/**
	 * Compares characters 3–4 with "01" to "12". Any other value returns the empty string, and a
	 * date shorter than five characters throws StringIndexOutOfBoundsException.
	 */
	public String setMonthOfDate(String date) {
		String month = "";
		if (date.substring(3, 5).equals("01")) {
			month = "Ocak";
		} else if (date.substring(3, 5).equals("02")) {
			month = "Şubat";
		} else if (date.substring(3, 5).equals("03")) {
			month = "Mart";
		} else if (date.substring(3, 5).equals("04")) {
			month = "Nisan";
		} else if (date.substring(3, 5).equals("05")) {
			month = "Mayıs";
		} else if (date.substring(3, 5).equals("06")) {
			month = "Haziran";
		} else if (date.substring(3, 5).equals("07")) {
			month = "Temmuz";
		} else if (date.substring(3, 5).equals("08")) {
			month = "Ağustos";
		} else if (date.substring(3, 5).equals("09")) {
			month = "Eylül";
		} else if (date.substring(3, 5).equals("10")) {
			month = "Ekim";
		} else if (date.substring(3, 5).equals("11")) {
			month = "Kasım";
		} else if (date.substring(3, 5).equals("12")) {
			month = "Aralık";
		}
		return month;
	}

	/**
	 * Returns the first two characters, which is the day in a date such as "05.03.2015".
	 */
	public String setDayOfDate(String date) {
		return date.substring(0, 2);
	}

	class ViewHolder {
		LinearLayout row;
		TextView gun, gun2, imsak, gunes, ogle, ikindi, aksam, yatsi;
	}

}
