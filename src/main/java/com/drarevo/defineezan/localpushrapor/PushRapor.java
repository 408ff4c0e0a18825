/*
 * Fetches a per-person report from the server and lists it. onCreate styles the headers, then
 * calls asyncJson only if a network is connected or connecting; otherwise it shows a message.
 * asyncJson posts the stored person id. Its callback flattens each group's person_tasks into
 * LocalPushObject rows in arraylist and hands that list to LocalPushAdapter on the LView list. A
 * custom centered toast appears when there is no network or when no rows come back.
 */
package com.drarevo.defineezan.localpushrapor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.LocalPushAdapter;
import com.drarevo.defineezan.objects.LocalPushObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRapor extends Activity {
	/**
	 * Only the ajax callback fills this list, which is then passed as is to the adapter.
	 */
	private ArrayList<LocalPushObject> arraylist = new ArrayList<LocalPushObject>();
	private JSONArray series;
	private String TAG_data = "data";
	private String TAG_group_id = "group_id";
	private String TAG_name = "name";
	private String TAG_person_tasks = "person_tasks";
	private String TAG_ad2 = "ad2";
	private String TAG_task_id = "task_id";
	/**
	 * Same key as TAG_name, but it is read from each person_task object rather than from the
	 * group.
	 */
	private String TAG_name_inside = "name";
	private String TAG_sum = "sum";
	private Typeface tf;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_rapor);
		initUI();

		if (isOnline()) {
			asyncJson();
		} else {

			toast("Lütfen İnternet bağlantınızı kontrol ediniz.");

		}

	}

	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		
		aq.id(R.id.hasenat_tv).text(R.string.hasenat_str).typeface(tf)
		.textSize(20).textColor(Color.parseColor("#36C6D1"));
		
		aq.id(R.id.sayfalar_tv).text(R.string.sayfalar_str).typeface(tf)
		.textSize(20).textColor(Color.parseColor("#36C6D1"));

		aq.id(R.id.manevi_ekstre_navbar_tv).text(R.string.manevi_ekstre_navbar)
				.typeface(tf).textSize(20).textColor(Color.WHITE);

	

	}

	public void asyncJson() {

		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as a string, so a device with no saved id sends "0", because loadPersonID defaults
		// to 0.
		String p_id = String.valueOf(loadPersonID());

		params.put("person_id", p_id);

		aq.ajax(Utils.push_to_get_rapor, params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						// A null json skips everything: no adapter is set and no toast appears.
						if (json != null) {

							try {

								series = json.getJSONArray(TAG_data);
								// loop through all series
								for (int i = 0; i < series.length(); i++) {
									JSONObject seri = series.getJSONObject(i);
									// Storing each series items in variables
									String group_id = seri
											.getString(TAG_group_id);

									String name = seri.getString(TAG_name);

									// Groups without a person_tasks array add no rows, so a group
									// only appears through its tasks.
									if (seri.optJSONArray(TAG_person_tasks) != null) {
										JSONArray person_tasks = seri
												.getJSONArray(TAG_person_tasks);

										// loop through All person_tasks
										for (int j = 0; j < person_tasks
												.length(); j++) {
											JSONObject person_task = person_tasks
													.getJSONObject(j);
											// Storing each series items in
											// variables
											String ad2 = person_task
													.getString(TAG_ad2);

											String task_id = person_task
													.getString(TAG_task_id);

											String name_inside = person_task
													.getString(TAG_name_inside);

											String sum = person_task
													.getString(TAG_sum);

											// Each row carries its group's id and name plus the
											// group's task count; a group with 3 tasks yields 3
											// rows, each with the count "3".
											LocalPushObject SeriMember = new LocalPushObject(
													group_id, name, ad2,
													task_id, name_inside, sum,
													String.valueOf(person_tasks
															.length()));

											// adding the object to the list
											arraylist.add(SeriMember);

										}

									}

								}
							} catch (JSONException e) {
								// A JSONException stops the parse where it occurs; rows added
								// before it stay in the list and are still shown below.
								e.printStackTrace();
							}

							// Checked after the whole parse, so the message appears when no group
							// had tasks, and the empty adapter is still set.
							if (arraylist.size() == 0) {
								toast("Kayıtlı hasenatınız bulunmamaktadır.");
							}

							LocalPushAdapter adapter = new LocalPushAdapter(
									PushRapor.this, R.layout.localpush_row,
									arraylist);

							aq.id(R.id.LView).adapter(adapter);

						}

					}

				});
	}

	public int loadPersonID() {
		String state = "state";

		// Reads the int under the key "state" in the "person_id" preferences file; if it is
		// missing, the result is 0.
		SharedPreferences prefs = this.getSharedPreferences("person_id", MODE_PRIVATE);
		int personid = prefs.getInt(state, 0);

		return personid;

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online, so the request can be sent
		// before the link is up.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void toast(String val) {
		// Get your layout instance first
		LayoutInflater inflater = getLayoutInflater();
		// A new Toast has no view of its own, so this inflated layout must be set with setView
		// before show.
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		// set a message
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		// Toast...
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
