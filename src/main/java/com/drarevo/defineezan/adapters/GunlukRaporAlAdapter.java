/*
 * getView builds a fresh two-part row for each item from the adapter's copy of the list. The name
 * is drawn in black and the value in colour #36C6D1. Rows do not respond to clicks.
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
import com.drarevo.defineezan.objects.RaporObject;

import java.util.ArrayList;

/**
 * Report rows: the hasenat name and its value for one day, or its sum over a range (RaporAl puts
 * the sum in the value field). The list is copied because RaporAl clears the one it passes.
 */
public class GunlukRaporAlAdapter extends BaseAdapter {
	private ArrayList<RaporObject> data;
	private Context context;
	/**
	 * Static and replaced by each new adapter, so every instance inflates through the last context
	 * given.
	 */
	private static LayoutInflater inflater = null;
	private Typeface tf;

	/**
	 * Needs only a plain Context, because rows open nothing and no fragment manager is used.
	 */
	public GunlukRaporAlAdapter(Context context, ArrayList<RaporObject> data) {
		this.context = context;
		this.data = new ArrayList<RaporObject>(data);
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
		TextView hasenat_adi, deger;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The font is loaded from the assets on every call and convertView is ignored, so each
		// scroll rebuilds the row.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		View view = inflater.inflate(R.layout.gunluk_rapor_al_row, null);
		// The holder exists only for this call and is not stored as the view's tag.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.hasenat_adi = (TextView) view.findViewById(R.id.gunluk_rapor_adi_tv);
		viewHolder.deger = (TextView) view.findViewById(R.id.gunluk_rapor_deger_tv);
		viewHolder.hasenat_adi.setText(data.get(position).getName());
		viewHolder.hasenat_adi.setTypeface(tf);
		viewHolder.hasenat_adi.setTextSize(16);
		viewHolder.hasenat_adi.setTextColor(Color.BLACK);
		viewHolder.deger.setText(data.get(position).getValue());
		viewHolder.deger.setTypeface(tf);
		viewHolder.deger.setTextSize(16);
		viewHolder.deger.setTextColor(Color.parseColor("#36C6D1"));
		return view;
	}
}
