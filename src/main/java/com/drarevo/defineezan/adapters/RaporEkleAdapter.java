/*
 * Shows one RaporObject in each row, with its name, an editable value and its hasenat id, and
 * hides the divider image on the last row. Each getView call inflates a fresh row, so the
 * TextWatcher added to its EditText is the only one on it. Edits are written straight into the
 * matching RaporObject, so the caller can read the entered values from the list it passed in.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.RaporObject;

import java.util.ArrayList;

public class RaporEkleAdapter extends ArrayAdapter<RaporObject> {

	private final Context context;
	private final ArrayList<RaporObject> values;
	/**
	 * Static, so each constructor call replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;
	private AQuery aq;
	private View vi;
	private Typeface tf;
	private MyDataBaseHelper myDbHelper;
	private SQLiteDatabase db;

	public RaporEkleAdapter(Context context, ArrayList<RaporObject> values) {
		super(context, R.layout.row_rapor_ekle, values);
		this.context = context;		
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override 
	public int getCount() { 
		return values.size();  
	} 

	@Override  
	public long getItemId(int position) {
		return position;   
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The typeface is loaded from assets again on every getView call.
		tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Roboto-Light.ttf");

		// convertView is never reused, so every call builds a new row, and the holder stored as
		// the tag is never read back.
		vi = inflater.inflate(R.layout.row_rapor_ekle, null);
		SehirHolder holder;
		holder = new SehirHolder();
		holder.hasenat_adi = (TextView) vi.findViewById(R.id.hasenat_adi);
		holder.value=(EditText)vi.findViewById(R.id.value_edt);
		holder.hasenat_id=(TextView)vi.findViewById(R.id.hasenat_id);
		holder.cizgi=(ImageView)vi.findViewById(R.id.cizgi_img);
		

		vi.setTag(holder);
		
		aq=new AQuery(vi);
		
		// With five items, only position 4 hides its divider, so no line shows below the last row.
		if (position==values.size()-1) {
			aq.id(holder.cizgi).visibility(View.GONE);
		}
		
		aq.id(holder.hasenat_adi).text(values.get(position).getName()).typeface(tf).textColor(Color.BLACK).textSize(16);
		
		// The EditText is filled from getValue, and each edit is written back into values, so a row
		// scrolled out of view keeps it. An empty field counts as 0.
		aq.id(holder.value).text(values.get(position).getValue()).typeface(tf).textColor(Color.BLACK).textSize(12);
		// Held as final so the anonymous watcher writes to this row's object.
		final RaporObject item = values.get(position);
		// The watcher is added after the initial text is set, so filling the field does not write
		// back into the object.
		holder.value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				item.setValue(s.length() == 0 ? "0" : s.toString());
			}
		});
		
		aq.id(holder.hasenat_id).text(values.get(position).getHasenat_id());
		return vi; 

	}
	

	static class SehirHolder {		
		TextView hasenat_adi;
		EditText value;
		TextView hasenat_id;
		ImageView cizgi;

	}
}
