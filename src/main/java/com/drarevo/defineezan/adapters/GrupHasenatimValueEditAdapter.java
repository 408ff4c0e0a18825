/*
 * Renders each PersonTask as a name and an editable value. Editing is enabled only when the row's
 * p_id matches the saved person id. Every change is written both into the PersonTask and into the
 * shared preferences.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.PersonTask;

import java.util.ArrayList;

/**
 * One member's tasks with today's value each. Only the member edits them: every edit goes to the
 * "GrupHasenatState" preferences under "gruphasenat_" + (position + 1), which
 * FragmentGrupRaporAl reads on commit.
 */
public class GrupHasenatimValueEditAdapter extends BaseAdapter {
	private ArrayList<PersonTask> data;
	private FragmentActivity context;
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public GrupHasenatimValueEditAdapter(FragmentActivity context, ArrayList<PersonTask> data) {
		this.context = context;
		// Copied because FragmentGrupRaporAl clears the list it passes before each load.
		this.data = new ArrayList<PersonTask>(data);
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
		View view = inflater.inflate(R.layout.grup_hasenatim_value_edit_row, null);
		// The copied list holds the same PersonTask objects as the caller's list, so the
		// setTask_state call below is seen by anyone still holding them.
		final PersonTask task = data.get(position);

		TextView gorev_adi = (TextView) view.findViewById(R.id.grup_gorev_adi_tv);
		gorev_adi.setText(task.getName());
		gorev_adi.setTypeface(tf);
		gorev_adi.setTextSize(16);
		gorev_adi.setTextColor(Color.BLACK);

		EditText deger = (EditText) view.findViewById(R.id.grup_gorev_deger_edt);
		// The field is filled before the watcher is added, so showing the stored value does not
		// trigger a save.
		deger.setText(task.getTask_state());
		deger.setTypeface(tf);
		deger.setTextColor(Color.BLACK);
		// The saved id is an int turned into a String. For example, id 7 enables only rows whose
		// p_id is "7"; with no id saved, "0" is compared.
		deger.setEnabled(String.valueOf(loadPersonID()).equals(task.getP_id()));
		deger.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field is stored as "0".
				String value = s.toString().equals("") ? "0" : s.toString();
				task.setTask_state(value);
				SharedPreferences.Editor editor = context.getSharedPreferences("GrupHasenatState", Context.MODE_PRIVATE).edit();
				// Keys count from 1, so row 0 goes to "gruphasenat_1". commit writes before it
				// returns.
				editor.putString("gruphasenat_" + (position + 1), value);
				editor.commit();
			}
		});
		return view;
	}

	public int loadPersonID() {
		// Returns 0 when no id has been saved.
		return context.getSharedPreferences("person_id", Context.MODE_PRIVATE).getInt("state", 0);
	}
}
