/*
 * getView chooses each row's button and POST parameters by comparing the saved person id with the
 * row's person_id and admin_id. The button hands a question, a URL, the parameters and a success
 * action to confirmAndPost. That method shows a yes/no dialog, sends the request through AQuery
 * and runs the action only on success. Tapping the row instead pushes that member's report
 * fragment.
 */
package com.drarevo.defineezan.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.drarevo.defineezan.fragments.FragmentGrupRaporAl;
import com.drarevo.defineezan.objects.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The members of one group. A tap opens that member's tasks. On the user's own row a member can
 * leave the group and the admin can delete it; on the other rows the admin can remove the member.
 * Each action asks first, posts to the server and shows its message; on code "200" a leave or a
 * delete goes back to "my groups" and a removal drops the row.
 */
public class GrupUyeleriAdapter extends BaseAdapter {
	private ArrayList<Person> data;
	private FragmentActivity context;
	private static LayoutInflater inflater = null;
	private Typeface tf;

	public GrupUyeleriAdapter(FragmentActivity context, ArrayList<Person> data) {
		this.context = context;
		// Copied because FragmentGrupUyeleri clears the list it passes on every resume.
		this.data = new ArrayList<Person>(data);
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
		View view = inflater.inflate(R.layout.grup_uyeleri_row, null);
		final Person p = data.get(position);
		// Made a String so it can be compared with the Person's String ids; with no id saved, this
		// is "0".
		String my_id = String.valueOf(loadPersonID());
		// Every Person carries its group's admin_id, so any row can tell whether the user is the
		// admin.
		boolean is_admin = my_id.equals(p.getAdmin_id());

		TextView uye_adi = (TextView) view.findViewById(R.id.grup_uye_adi_tv);
		uye_adi.setText(p.getName());
		uye_adi.setTypeface(tf);
		uye_adi.setTextSize(17);
		uye_adi.setTextColor(Color.BLACK);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("group_id", p.getGrup_id());
				bundle.putString("person_id", p.getPerson_id());
				bundle.putString("admin_id", p.getAdmin_id());
				bundle.putString("create_date", p.getCreate_date());
				FragmentGrupRaporAl rapor = new FragmentGrupRaporAl();
				rapor.setArguments(bundle);
				// The transaction is added to the back stack, so Back returns to this member list.
				context.getSupportFragmentManager().beginTransaction().addToBackStack("grup_rapor_al")
						.replace(R.id.fragment_container, rapor, "grup_rapor_al").commit();
			}
		});

		Button islem = (Button) view.findViewById(R.id.grup_uye_islem_btn);
		islem.setTypeface(tf);
		// Built once per row and captured by that row's click listener. Only group_id is common to
		// all actions; each branch below adds the rest.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("group_id", p.getGrup_id());
		final Runnable geri = new Runnable() {
			public void run() {
				// Pops the top back-stack entry. While this list is shown, that entry is the
				// member list, so the screen it was pushed from returns.
				context.getSupportFragmentManager().popBackStack();
			}
		};

		// The order matters: the own-row admin case must be tested before the plain own-row case.
		// With my_id "7" and admin_id "7", row "7" gets delete and row "9" gets remove. With
		// admin_id "3", row "7" gets leave and row "9" gets no button.
		if (my_id.equals(p.getPerson_id()) && is_admin) {
			params.put("admin_id", my_id);
			islem.setText(R.string.grup_uyeleri_sil);
			islem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmAndPost(R.string.grup_uyeleri_sil_soru, Utils.admin_grup_delete_url, params, geri);
				}
			});
		} else if (my_id.equals(p.getPerson_id())) {
			params.put("person_id", my_id);
			islem.setText(R.string.grup_uyeleri_cik);
			islem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmAndPost(R.string.grup_uyeleri_cik_soru, Utils.gruptan_cik_url, params, geri);
				}
			});
		} else if (is_admin) {
			params.put("admin_id", my_id);
			params.put("person_id", p.getPerson_id());
			islem.setText(R.string.grup_uyeleri_cikar);
			islem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmAndPost(R.string.grup_uyeleri_cikar_soru, Utils.admin_grup_person_exit, params, new Runnable() {
						public void run() {
							// Only the adapter's copy changes; the caller's list still holds the
							// member until it reloads.
							data.remove(p);
							notifyDataSetChanged();
						}
					});
				}
			});
		} else {
			islem.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * The No button has no listener and only closes the dialog, so nothing is sent.
	 */
	public void confirmAndPost(int question, final String url, final Map<String, Object> params, final Runnable done) {
		new AlertDialog.Builder(context).setMessage(question)
				.setPositiveButton(R.string.grup_uyeleri_evet, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								try {
									// The server's message is shown before the code is checked,
									// whatever the code is. A null json or a missing field throws
									// here and is swallowed, so a failed request shows nothing and
									// runs no action.
									toast(json.getString("message"));
									if (json.getString("code").equals("200")) {
										done.run();
									}
								} catch (Exception e) {
								}
							}
						};
						cb.url(url).type(JSONObject.class).params(params);
						// A new AQuery bound to the activity is made for each request.
						new AQuery(context).ajax(cb);
					}
				}).setNegativeButton(R.string.grup_uyeleri_hayir, null).show();
	}

	public int loadPersonID() {
		return context.getSharedPreferences("person_id", Context.MODE_PRIVATE).getInt("state", 0);
	}

	public void toast(String val) {
		// Uses the static inflater, so the toast is inflated through whichever context last built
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
