/*
 * Shows OnemliGunlerListeObject entries as rows, each holding the entry's onem text and a date
 * line made of the day, the Turkish month name, the year and the gun text. getView inflates a new
 * row on every call and parses the entry's date string with setDayOfDate and setMonthOfDate. These
 * expect the month in the first one or two characters, a slash after it, and the year in the last
 * four characters.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.OnemliGunlerListeObject;

import java.util.ArrayList;

public class OnemliGunlerListeAdapter extends ArrayAdapter<OnemliGunlerListeObject> {

	private final Context context;
	private final ArrayList<OnemliGunlerListeObject> values;
	/**
	 * Static, so each constructor call replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;
	private AQuery aq;
	private View vi;
	private Typeface tf;



	public OnemliGunlerListeAdapter(Context context, ArrayList<OnemliGunlerListeObject> values) {
		super(context, R.layout.row_onemli_gunler_liste, values);
		this.context = context;		
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override 
	public int getCount() { 
		return values.size();  
	} 

	@Override  
	public long getItemId(int position) {
		return position;   
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The typeface is loaded from assets again on every getView call.
		tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Roboto-Light.ttf");

		// convertView is never reused, so every call builds a new row. The holder stored as the
		// tag is never read back.
		vi = inflater.inflate(R.layout.row_onemli_gunler_liste, null);
		SehirHolder holder;
		holder = new SehirHolder();
		holder.onem=(TextView)vi.findViewById(R.id.onem_tv);
		holder.gun=(TextView)vi.findViewById(R.id.gun_tv);
		holder.img=(ImageView)vi.findViewById(R.id.cizgi);


		vi.setTag(holder);

		aq = new AQuery(vi);

		aq.id(holder.onem).typeface(tf).text(values.get(position).getOnem()).textSize(18);


		// The year is the date's last four characters. For example, "10/15/2020" with gun text G
		// gives "15 Ekim 2020, G".
		aq.id(holder.gun).typeface(tf).text(setDayOfDate(values.get(position).getDate())+" "+
				setMonthOfDate(values.get(position).getDate())+" "+
				values.get(position).getDate().substring(values.get(position).getDate().length() - 4)+", "+
				values.get(position).getGun()
				).textSize(16);
		
		// Logs the same display string under the tag "gun".
		Log.i("gun",setDayOfDate(values.get(position).getDate())+" "+
				setMonthOfDate(values.get(position).getDate())+" "+
				values.get(position).getDate().substring(values.get(position).getDate().length() - 4)+", "+
				values.get(position).getGun());

		return vi; 

	}


	/**
	 * Months 10 to 12 are checked before the one-digit months, so "10" is not read as "1" (Ocak).
	 * A month with a leading zero, such as "05", matches no case and gives an empty string.
	 */
	public String setMonthOfDate(String date) {
		String month = "";
		if (date.substring(0, 2).equals("10")) {
			month = "Ekim";
		} else if (date.substring(0, 2).equals("11")) {
			month = "Kasım";
		} else if (date.substring(0, 2).equals("12")) {
			month = "Aralık";
		}  else if (date.substring(0, 1).equals("1")) {
			month = "Ocak";
		} else if (date.substring(0, 1).equals("2")) {
			month = "Şubat";
		} else if (date.substring(0, 1).equals("3")) {
			month = "Mart";
		} else if (date.substring(0, 1).equals("4")) {
			month = "Nisan";
		} else if (date.substring(0, 1).equals("5")) {
			month = "Mayıs";
		} else if (date.substring(0, 1).equals("6")) {
			month = "Haziran";
		} else if (date.substring(0, 1).equals("7")) {
			month = "Temmuz";
		} else if (date.substring(0, 1).equals("8")) {
			month = "Ağustos";
		} else if (date.substring(0, 1).equals("9")) {
			month = "Eylül";
		}
		return month;
	}

	/**
	 * Takes the characters after the month and strips slashes. For "10/15/2020", charAt(2) is '/',
	 * so substring(2,5) is "/15", which gives "15". For "1/5/2020", substring(2,4) is "5/", which
	 * gives "5".
	 */
	public String setDayOfDate(String date) {
		String day = "";
		if (date.charAt(2) == '/') {
			day = date.substring(2,5);
		} else {
			day = date.substring(2, 4);			
		}
		if (day.contains("/")) {
			day = day.replace("/", "");
		}
		return day;
	}


	static class SehirHolder {		
		TextView onem,gun;
		ImageView img;
	}

}
