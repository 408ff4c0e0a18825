package com.drarevo.defineezan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.LocalPushObject;

import java.util.ArrayList;

/**
 * Rows are grouped by getName(). The group header is set for the first row and whenever the name
 * differs from the row above.
 */
public class LocalPushAdapter extends ArrayAdapter<LocalPushObject> {

	private int layoutResourceId;
	private Context mContext;
	private ArrayList<LocalPushObject> data;
	private AQuery aQ;
	private Typeface tf;
	/**
	 * Group name of the row above the one being bound ("" for the first row), so the result does
	 * not depend on the order rows are requested.
	 */
	private String previousName = "";

	public LocalPushAdapter(Context context, int textViewResourceId,
			ArrayList<LocalPushObject> data) {
		super(context, textViewResourceId, data);
		this.layoutResourceId = textViewResourceId;
		this.mContext = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// mContext must be an Activity; otherwise this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);

		}
		tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto-Light.ttf");

		aQ = new AQuery(convertView);
		// A row of the same group as the row above shows no header, also when its view is recycled.
		aQ.id(R.id.grup_id_tv).gone();
		previousName = position > 0 ? data.get(position - 1).getName() : "";

		/* İlk girişte textlerin assignlenmesi. */
		if (position == 0) {
			previousName = data.get(position).getName();
			aQ.id(R.id.grup_id_tv).text(data.get(position).getName())
					.typeface(tf).visibility(View.VISIBLE).textColor(Color.WHITE);
		}

		/* Önceki ve şimdiki satırda aynı isimler yoksa text değişecek. */
		if (!previousName.equals(data.get(position).getName())) {
			aQ.id(R.id.grup_id_tv).text(data.get(position).getName())
					.typeface(tf).visibility(View.VISIBLE).textColor(Color.WHITE);
			previousName = data.get(position).getName();
		}

		aQ.id(R.id.name_tv).text(data.get(position).getName_inside())
				.typeface(tf);
		aQ.id(R.id.person_tasks_tv).text(data.get(position).getSum())
				.typeface(tf);
		return convertView;

	}
}
