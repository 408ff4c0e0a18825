/*
 * Each row shows a group's name and a join button. The button calls joinGroup with that group's
 * id, which reads the saved person id, posts both ids through AQuery and shows the reply in a
 * centred custom toast. A join never changes the list itself.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.objects.GroupObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every group, each with a join button that posts person_id and group_id to
 * Utils.group_join_url and shows the server's message.
 */
public class HasenatTumGruplarAdapter extends BaseAdapter {
	private ArrayList<GroupObject> data;
	private FragmentActivity context;
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public HasenatTumGruplarAdapter(FragmentActivity context, ArrayList<GroupObject> data) {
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
		// The font is loaded from the assets and a fresh row is inflated on each call; convertView
		// is ignored.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		View view = inflater.inflate(R.layout.hasenat_tum_gruplar_row, null);
		TextView grup_adi = (TextView) view.findViewById(R.id.tum_grup_adi_tv);
		grup_adi.setText(data.get(position).getName());
		grup_adi.setTypeface(tf);
		grup_adi.setTextSize(17);
		grup_adi.setTextColor(Color.BLACK);

		Button katil = (Button) view.findViewById(R.id.tum_grup_katil_btn);
		katil.setTypeface(tf);
		katil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is looked up when the button is tapped, from the adapter's own copy, so
				// the position still names the same group.
				joinGroup(data.get(position).getId());
			}
		});
		return view;
	}

	public void joinGroup(String group_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as the saved int turned into a String; with no id saved, this is "0".
		params.put("person_id", String.valueOf(loadPersonID()));
		params.put("group_id", group_id);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Only the message is shown and the code is not checked, so a success and a
				// refusal look the same here. A null json, as when the request fails, throws and
				// is swallowed, so nothing is shown.
				try {
					toast(json.getString("message"));
				} catch (Exception e) {
				}
			}
		};
		cb.url(Utils.group_join_url).type(JSONObject.class).params(params);
		// A new AQuery bound to the activity is made for each join.
		new AQuery(context).ajax(cb);
	}

	public int loadPersonID() {
		return context.getSharedPreferences("person_id", Context.MODE_PRIVATE).getInt("state", 0);
	}

	public void toast(String val) {
		// Uses the static inflater, so the layout is inflated through whichever context last built
		// an adapter of this class.
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
