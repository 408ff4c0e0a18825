/*
 * Adapter for a list of announcements, backed by the given list, with positions used as ids. Each
 * getView inflates a new row_duyuru view and shows only the item's title in bold at size 16.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.DuyuruObject;

import java.util.ArrayList;

public class DuyuruAdapter extends BaseAdapter {

	private ArrayList<DuyuruObject> data;
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor.
	 */
	private static LayoutInflater inflater=null;
	private Context context;
	private Typeface tf, tf2;

	public DuyuruAdapter(Context context, ArrayList<DuyuruObject> data){
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both fonts are loaded from assets on every call, and the title uses the bold one.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

		View view = inflater.inflate(R.layout.row_duyuru, null);
		ViewHolder holder = new ViewHolder();
		// In this layout the title view has the id zikir_adi.
		holder.baslik = (TextView) view.findViewById(R.id.zikir_adi);
		holder.baslik.setText(data.get(position).getBaslik());
		holder.baslik.setTextSize(16);
		holder.baslik.setTypeface(tf2);

		return view;
	}
	class ViewHolder { 
		TextView baslik;
	}

}
