/*
 * Shows a report as one row per task, built in getView from the adapter's copy of the list. The
 * name is drawn in black and the sum in colour #36C6D1, both in the light font at size 16. Rows
 * are not editable and have no click handling.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.PersonTaskSumObject;

import java.util.ArrayList;

/**
 * Group report rows: each task's name and its sum. The list is copied because
 * FragmentGrupHasenatimRaporAl clears the one it passes whenever the dates change.
 */
public class GrupHasenatimRaporAdapter extends BaseAdapter {
	private ArrayList<PersonTaskSumObject> data;
	private FragmentActivity context;
	/**
	 * Static, so the last adapter built sets the inflater that every instance of this class uses.
	 */
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public GrupHasenatimRaporAdapter(FragmentActivity context, ArrayList<PersonTaskSumObject> data) {
		this.context = context;
		this.data = new ArrayList<PersonTaskSumObject>(data);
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
		TextView gorev_adi, toplam;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The typeface is loaded from the assets again for every row.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		// A fresh row is made on each call and convertView is not reused, so the ViewHolder lasts
		// only for this call.
		View view = inflater.inflate(R.layout.grup_hasenatim_rapor_row, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.gorev_adi = (TextView) view.findViewById(R.id.grup_rapor_adi_tv);
		viewHolder.toplam = (TextView) view.findViewById(R.id.grup_rapor_toplam_tv);
		viewHolder.gorev_adi.setText(data.get(position).getName());
		viewHolder.gorev_adi.setTypeface(tf);
		viewHolder.gorev_adi.setTextSize(16);
		viewHolder.gorev_adi.setTextColor(Color.BLACK);
		viewHolder.toplam.setText(data.get(position).getSum());
		viewHolder.toplam.setTypeface(tf);
		viewHolder.toplam.setTextSize(16);
		viewHolder.toplam.setTextColor(Color.parseColor("#36C6D1"));
		return view;
	}
}
