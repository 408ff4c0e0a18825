/*
 * Shows one row per UlkeObject, each with a name, a hidden id and a toggle. Checking a toggle
 * unchecks every other toggle and starts SehirSec with the row's id as the "id" extra. It then
 * finishes the hosting activity.
 */
package com.drarevo.defineezan.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.SehirSec;
import com.drarevo.defineezan.objects.UlkeObject;

import java.util.ArrayList;

/** Ulke listesi icin adapter class */
public class UlkeSecAdapter extends ArrayAdapter<UlkeObject>{

	private final Context context;
	private final ArrayList<UlkeObject> values;
	private static LayoutInflater inflater=null;
	private String id_str;
	/**
	 * Each getView call appends its toggle, so the list grows with every row drawn and also keeps
	 * toggles of rows no longer shown.
	 */
	private ArrayList<ToggleButton> arrBtn =new ArrayList<ToggleButton>();
	private Typeface tf;
	private AQuery aq;
	private View vi;

	public UlkeSecAdapter(Context context, ArrayList<UlkeObject> values) {
		super(context, R.layout.row_ulke_sec, values);
		this.context = context;
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return values.size();
	}

	public long getItemId(int position) {
		return position;
	}

	static class UlkeHolder
	{				
		TextView ulkeName,id;
		ToggleButton checkButton;
	}

	@Override
    @SuppressLint("CutPasteId")
	public View getView(final int position, View convertView, ViewGroup parent) {

			tf=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
			// Every call inflates a new row and ignores convertView, so no toggle is ever reused
			// for another position.
			View view = inflater.inflate(R.layout.row_ulke_sec, null);
			UlkeHolder viewHolder = new UlkeHolder();
			viewHolder.ulkeName = (TextView) view.findViewById(R.id.ulke_tv);	
			viewHolder.id=(TextView) view.findViewById(R.id.id);
			viewHolder.checkButton=(ToggleButton) view.findViewById(R.id.ulke_btn);
			
			arrBtn.add(viewHolder.checkButton);
			
			view.setTag(viewHolder);
			AQuery aq = new AQuery(view);
			aq.id(viewHolder.ulkeName).text(values.get(position).getName()).typeface(tf).textColor(Color.BLACK).textSize(16);
			aq.id(viewHolder.id).text(values.get(position).getUlke_id());
			
			viewHolder.checkButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					/* Secili buton sehir listesi activity acsin */
					if (isChecked) 
					{	
						
						// This row's own toggle is in the list too, so the loop unchecks it, and
						// the next line checks it again.
						for(int i=0;i<arrBtn.size();i++)
						{
							arrBtn.get(i).setChecked(false);
						}	
						buttonView.setChecked(true);
						
						// Reads the id back from this row's hidden TextView, through the AQuery
						// local to this getView call.
						id_str=aq.id(viewHolder.id).getText().toString();						
						Intent i = new Intent(getContext(), SehirSec.class);
						i.putExtra("id", id_str);
						// The context must be an Activity, because the cast throws for any other
						// Context.
						context.startActivity(i);						
						((Activity)context).finish();
						
	
					}
					
				}
			});
			
			return view;
	  }
}
