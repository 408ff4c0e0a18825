/*
 * Adapter for a monthly prayer-time table, one row per ImsakiyeObject. Each getView inflates a new
 * row, fills a holder with eight text views, and writes the day number, the Turkish month name and
 * six prayer times in black. The day and month both come from the object's date text: the month
 * from characters at index 3 and 4, and the day from index 0 and 1.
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
import com.drarevo.defineezan.objects.ImsakiyeObject;

import java.util.ArrayList;

public class AylikVakitCizelgesiAdapter extends BaseAdapter {
	
	private ArrayList<ImsakiyeObject> data;
	/**
	 * Static, so it is shared by all instances and set again by each constructor.
	 */
	private static LayoutInflater inflater=null;
	private Context context;
	private AQuery aq;
	private Typeface tf;
	private int month;
	
	/**
	 * The list is kept by reference, so count and items follow later changes to it.
	 */
	public AylikVakitCizelgesiAdapter(Context context, ArrayList<ImsakiyeObject> data){
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ImsakiyeObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The light font is loaded from assets on every call and applied to all columns except the
		// bold day number.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    	View view = inflater.inflate(R.layout.row_aylik_vakit_cizelgesi, null);
    	ViewHolder holder = new ViewHolder();
    	holder.gun = (TextView) view.findViewById(R.id.gun_tv);
    	holder.gun2 = (TextView) view.findViewById(R.id.gun_tv2);
    	holder.imsak = (TextView) view.findViewById(R.id.imsak_tv);
    	holder.gunes = (TextView) view.findViewById(R.id.gunes_tv);
    	holder.ogle = (TextView) view.findViewById(R.id.ogle_tv);
    	holder.ikindi = (TextView) view.findViewById(R.id.ikindi_tv);
    	holder.aksam = (TextView) view.findViewById(R.id.aksam_tv);
    	holder.yatsi = (TextView) view.findViewById(R.id.yatsi_tv);
    	view.setTag(holder);
    	aq = new AQuery(view);  
    	aq.id(holder.gun).text(setMonthOfDate(data.get(position).getTarih())).typeface(tf).textColor(Color.BLACK);
    	// The day column is bold at 16 while the others keep the layout's size.
    	aq.id(holder.gun2).text(setDayOfDate(data.get(position).getTarih())).typeface(Typeface.DEFAULT_BOLD).textColor(Color.BLACK).textSize(16);
        aq.id(holder.imsak).text(data.get(position).getImsak()).typeface(tf).textColor(Color.BLACK);
        aq.id(holder.gunes).text(data.get(position).getGunes()).typeface(tf).textColor(Color.BLACK);
        aq.id(holder.ogle).text(data.get(position).getOgle()).typeface(tf).textColor(Color.BLACK);
        aq.id(holder.ikindi).text(data.get(position).getIkindi()).typeface(tf).textColor(Color.BLACK);
        aq.id(holder.aksam).text(data.get(position).getAksam()).typeface(tf).textColor(Color.BLACK);
        aq.id(holder.yatsi).text(data.get(position).getYatsi()).typeface(tf).textColor(Color.BLACK);
        return view;

	}
	
	// date is expected as dd?MM..., month name taken from characters 3-5
	public String setMonthOfDate(String date){
		String month = "";
		// A date shorter than 5 characters makes substring throw. Two characters other than "01"
		// to "12", such as "13", fall through every branch and give an empty month.
		if(date.substring(3, 5).equals("01")){
			month = "Ocak";
		}else if(date.substring(3, 5).equals("02")){
			month = "Şubat";
		}else if(date.substring(3, 5).equals("03")){
			month = "Mart";
		}else if(date.substring(3, 5).equals("04")){
			month = "Nisan";
		}else if(date.substring(3, 5).equals("05")){
			month = "Mayıs";
		}else if(date.substring(3, 5).equals("06")){
			month = "Haziran";
		}else if(date.substring(3, 5).equals("07")){
			month = "Temmuz";
		}else if(date.substring(3, 5).equals("08")){
			month = "Ağustos";
		}else if(date.substring(3, 5).equals("09")){
			month = "Eylül";
		}else if(date.substring(3, 5).equals("10")){
			month = "Ekim";
		}else if(date.substring(3, 5).equals("11")){
			month = "Kasım";
		}else if(date.substring(3, 5).equals("12")){
			month = "Aralık";
		}
		
		return month;
	}
	
	public String setDayOfDate(String date){
		// The two leading characters are kept as they are, so "07" stays "07" with its zero.
		return date.substring(0, 2);
	}
	
	/**
	 * Groups the eight text views of one row; it is set as the row's tag.
	 */
	class ViewHolder { 
        TextView gun, 
        gun2, 
        imsak, 
        gunes,
        ogle,
        ikindi,
        aksam,
        yatsi ;
    }
 
}
