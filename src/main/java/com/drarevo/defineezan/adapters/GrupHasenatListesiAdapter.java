/*
 * Draws a list of tasks whose toggles are driven from outside. The caller tracks the selection by
 * calling addCheck and removeCheck with a row position as a String, and getView reads checks to
 * set each toggle. The adapter keeps its own copy of the list, so positions mean the same rows for
 * its whole lifetime.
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
import android.widget.ToggleButton;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.GrupHasenatlariObject;

import java.util.ArrayList;

/**
 * The server's tasks, each with a toggle. FragmentGrupOlustur flips the toggle from the row click
 * and reports it through addCheck/removeCheck, keyed by the position as a String, so a redrawn
 * row shows its choice. The toggle takes no focus or click of its own, or the row click would
 * never reach the list.
 */
public class GrupHasenatListesiAdapter extends BaseAdapter {
	private ArrayList<GrupHasenatlariObject> data;
	/**
	 * Holds positions as Strings, for example "0" for the first row, and never holds the same
	 * position twice.
	 */
	private ArrayList<String> checks = new ArrayList<String>();
	private FragmentActivity context;
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public GrupHasenatListesiAdapter(FragmentActivity context, ArrayList<GrupHasenatlariObject> data) {
		this.context = context;
		this.data = new ArrayList<GrupHasenatlariObject>(data);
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

	/**
	 * A position already present is ignored, so one removeCheck always undoes any number of adds.
	 */
	public void addCheck(String position) {
		if (!checks.contains(position)) {
			checks.add(position);
		}
	}

	public void removeCheck(String position) {
		// The String argument selects ArrayList.remove(Object), so this removes the matching
		// entry, not the element at that index. A position that is absent is ignored.
		checks.remove(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		// A new row is inflated on every call and convertView is not reused, so each redraw
		// rebuilds the toggle from checks.
		View view = inflater.inflate(R.layout.grup_hasenat_listesi_row, null);
		TextView hasenat_adi = (TextView) view.findViewById(R.id.grup_hasenat_adi_tv);
		hasenat_adi.setText(data.get(position).getName());
		hasenat_adi.setTypeface(tf);
		hasenat_adi.setTextSize(16);
		hasenat_adi.setTextColor(Color.BLACK);

		ToggleButton hasenat_btn = (ToggleButton) view.findViewById(R.id.hasenat_btn);
		hasenat_btn.setBackgroundResource(R.drawable.toggle_hasenat_ekle_t);
		hasenat_btn.setFocusable(false);
		hasenat_btn.setClickable(false);
		hasenat_btn.setChecked(checks.contains(String.valueOf(position)));
		return view;
	}
}
