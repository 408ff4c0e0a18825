/*
 * Shows one row per ZikirObject, with its two fields as text. getZikir_adi is shown in Roboto-Bold
 * and getEsik_degeri in Roboto-Light, colored #36C6D1.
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

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.ZikirObject;

import java.util.ArrayList;

public class ZikirlerAdapter extends BaseAdapter {
	private ArrayList<ZikirObject> data = new ArrayList<ZikirObject>();
	private Context context;
	private static LayoutInflater inflater = null;
	private Typeface tf;
	private Typeface tf2;

	public ZikirlerAdapter(Context context, ArrayList<ZikirObject> data) {
		this.context=context;
		this.data=data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {		
		TextView zikir_adi,esik_degeri;
	}
	
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Both typefaces are loaded from assets on every call.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");		
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		// A new row is inflated each time and convertView is ignored. The holder is never set as a
		// tag, so it only groups the two views for this call.
		View view = inflater.inflate(R.layout.row_zikirler, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.zikir_adi = (TextView) view.findViewById(R.id.zikir_adi);
		viewHolder.esik_degeri = (TextView) view.findViewById(R.id.esik_degeri);
		viewHolder.zikir_adi.setText(data.get(position).getZikir_adi());
		viewHolder.zikir_adi.setTextSize(16);
		viewHolder.zikir_adi.setTypeface(tf2);
		
		viewHolder.esik_degeri.setText(data.get(position).getEsik_degeri());
		viewHolder.esik_degeri.setTextSize(16);
		viewHolder.esik_degeri.setTypeface(tf);
		viewHolder.esik_degeri.setTextColor(Color.parseColor("#36C6D1"));
		return view;
	}
}
