/*
 * The constructor reads every hasenat row once. It keeps each _id in ids and splits the ids into
 * arr and arr_remove by the state column. getView binds each toggle to those lists. The caller
 * later passes arr and arr_remove to saveStates and saveStatesToRemove to keep the choice. Nothing
 * is written to the database here.
 */
package com.drarevo.defineezan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.EkstraHasenatAyarla;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.util.ArrayList;

/**
 * One row per hasenat row, with a toggle showing whether it is chosen (hasenat.state = 1). arr
 * holds the chosen hasenat._id values and arr_remove the others; saveStates and
 * saveStatesToRemove store them in the "HasenatState" preferences as ArrayList.toString() gives
 * them, e.g. "[3, 5]", the form KisiselHasenat and KisiselHasenatEkle split on "," and strip of
 * "[", "]" and spaces.
 */
public class HasenatEkleAdapter extends BaseAdapter {

	/**
	 * Rows from this _id on are the user's own extra items, which can be renamed.
	 */
	private static final int EKSTRA_ILK_ID = 11;

	private Activity context;
	private ArrayList<String> data;
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private static LayoutInflater inflater = null;
	private Typeface tf;
	public ArrayList<Integer> arr = new ArrayList<Integer>();
	public ArrayList<Integer> arr_remove = new ArrayList<Integer>();

	public HasenatEkleAdapter(Activity context, ArrayList<String> data) {
		this.context = context;
		// Unlike the other adapters, this one does not copy its list. The caller's list is used as
		// given and must stay in step with ids.
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Same query and order as the caller's name list, so position i is row i of both.
		MyDataBaseHelper myDbHelper = new MyDataBaseHelper(context);
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		try {
			// Column 0 is read as the _id and column 2 as the state. A failing query is swallowed,
			// leaving ids, arr and arr_remove empty or only partly filled.
			Cursor c = db.rawQuery("SELECT * FROM hasenat", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					ids.add(c.getInt(0));
					if (c.getInt(2) == 1) {
						arr.add(c.getInt(0));
					} else {
						arr_remove.add(c.getInt(0));
					}
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		// The database is closed whether or not the query worked.
		db.close();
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
		TextView hasenat_adi;
		ToggleButton secim;
		Button duzenle;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		View view = inflater.inflate(R.layout.hasenat_ekle_row, null);
		final ViewHolder holder = new ViewHolder();
		holder.hasenat_adi = (TextView) view.findViewById(R.id.hasenat_ekle_adi_tv);
		holder.secim = (ToggleButton) view.findViewById(R.id.hasenat_ekle_tb);
		holder.duzenle = (Button) view.findViewById(R.id.hasenat_ekle_duzenle_btn);

		holder.hasenat_adi.setText(data.get(position));
		holder.hasenat_adi.setTypeface(tf);
		holder.hasenat_adi.setTextSize(16);
		holder.hasenat_adi.setTextColor(Color.BLACK);

		// ids.get(position) relies on data having no more rows than the table.
		final Integer id = ids.get(position);
		holder.secim.setBackgroundResource(R.drawable.toggle_hasenat_ekle_t);
		holder.secim.setChecked(arr.contains(id));
		holder.secim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its state before the click listener runs, so isChecked
				// already gives the new choice.
				if (holder.secim.isChecked()) {
					arr.add(id);
					// id is an Integer, so remove takes the remove(Object) overload and drops that
					// id; an int would remove by index instead.
					arr_remove.remove(id);
				} else {
					arr.remove(id);
					arr_remove.add(id);
				}
			}
		});

		// For example, an id of 11 or above shows the edit button. For lower ids, the button's
		// visibility is left as the layout sets it.
		if (id >= EKSTRA_ILK_ID) {
			holder.duzenle.setVisibility(View.VISIBLE);
			holder.duzenle.setTypeface(tf);
			holder.duzenle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, EkstraHasenatAyarla.class);
					i.putExtra("id", id.intValue());
					context.startActivity(i);
				}
			});
		}
		return view;
	}

	/**
	 * The parameter shadows the field, so the list the caller passes is the one saved.
	 */
	public void saveStates(ArrayList<Integer> arr) {
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("HasenatState", Context.MODE_PRIVATE).edit();
		editor.putString("state", arr.toString());
		// commit writes synchronously, so a screen opened right after reads the new list.
		editor.commit();
	}

	public void saveStatesToRemove(ArrayList<Integer> arr_remove) {
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("HasenatState", Context.MODE_PRIVATE).edit();
		// Saved under "remove" in the same file, next to "state".
		editor.putString("remove", arr_remove.toString());
		editor.commit();
	}
}
