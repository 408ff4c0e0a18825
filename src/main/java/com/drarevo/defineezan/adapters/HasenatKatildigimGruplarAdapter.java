/*
 * getView builds each row from the adapter's copy of the groups. Tapping a row hands that group's
 * id, name and admin id to FragmentGrupUyeleri, which replaces the current fragment in
 * R.id.fragment_container.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.fragments.FragmentGrupUyeleri;
import com.drarevo.defineezan.objects.GroupObject;

import java.util.ArrayList;

/**
 * The groups the user belongs to. A tap opens the group's members. The list is copied because
 * FragmentGrupHasenatim clears the one it passes on every resume.
 */
public class HasenatKatildigimGruplarAdapter extends BaseAdapter {
	private ArrayList<GroupObject> data;
	private FragmentActivity context;
	/**
	 * Static, so each new adapter replaces the inflater that every instance of this class uses.
	 */
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public HasenatKatildigimGruplarAdapter(FragmentActivity context, ArrayList<GroupObject> data) {
		this.context = context;
		this.data = new ArrayList<GroupObject>(data);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		// convertView is not reused, so each call makes a new row and a new click listener.
		View view = inflater.inflate(R.layout.hasenat_katildigim_gruplar_row, null);
		TextView grup_adi = (TextView) view.findViewById(R.id.katildigim_grup_adi_tv);
		grup_adi.setText(data.get(position).getName());
		grup_adi.setTypeface(tf);
		grup_adi.setTextSize(17);
		grup_adi.setTextColor(Color.BLACK);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The group is looked up by position when the row is clicked. The copy never
				// changes, so the position still names the same group.
				bundle.putString("group_id", data.get(position).getId());
				bundle.putString("group_name", data.get(position).getName());
				bundle.putString("admin_id", data.get(position).getAdmin_id());
				FragmentGrupUyeleri uyeler = new FragmentGrupUyeleri();
				uyeler.setArguments(bundle);
				// The fragment is pushed onto the back stack with the tag "grup_uyeleri", so Back
				// returns to this list, and GrupUyeleriAdapter's popBackStack lands here too.
				context.getSupportFragmentManager().beginTransaction().addToBackStack("grup_uyeleri")
						.replace(R.id.fragment_container, uyeler, "grup_uyeleri").commit();
			}
		});
		return view;
	}
}
