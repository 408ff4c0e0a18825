/*
 * Shows one group member's tasks with their states and lets the member send edited states back.
 * The fragment arguments supply the group, person, admin id and creation date. The task list for
 * that person is fetched, each state is copied into the GrupHasenatState preferences under a
 * 1-based key, and the list is bound to an edit adapter. The commit button reads those keys back
 * in the same order, pairs them with the task ids and posts them. The report button opens the
 * report screen on the back stack. The stored person id decides which buttons are shown.
 */
package com.drarevo.defineezan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.drarevo.defineezan.adapters.GrupHasenatimValueEditAdapter;
import com.drarevo.defineezan.objects.PersonTask;
import com.drarevo.defineezan.objects.RaporEditObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGrupRaporAl extends Fragment {

	private JSONArray persons;

	private JSONArray person_tasks;

	private JSONObject data;

	/**
	 * Apart from the four argument ids, most of these are scratch values overwritten for each
	 * person and task while a reply is parsed.
	 */
	private String g_id, p_id, a_id, c_date, person_id, admin_id, name, grup_id, task_id, task_name, task_state, code;

	private AQuery aq;

	private View view;

	private Typeface tf;

	private JSONObject c, c2;

	private String TAG_data = "data";

	private String TAG_code = "code";

	private String TAG_persons = "persons";

	private String TAG_person_id = "person_id";

	private String TAG_name = "name";

	private String TAG_group_id = "group_id";

	private String TAG_person_tasks = "person_tasks";

	private String TAG_task_id = "task_id";

	private String TAG_task_state = "task_state";

	private String TAG_admin_id = "admin_id";

	private ProgressDialog barProgressDialog;

	private ProgressDialog editProgressDialog;

	/**
	 * Tasks of person p_id in reply order; index i here matches preference key i+1.
	 */
	private ArrayList<PersonTask> person_task_list = new ArrayList<PersonTask>();

	/**
	 * Rebuilt on each commit from person_task_list and the stored states.
	 */
	private ArrayList<RaporEditObject> rapor_edit_list = new ArrayList<RaporEditObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_grup_rapor_al_layout, container, false);

		// initUI parses p_id with Integer.parseInt, so these arguments must be read before it
		// runs.
		Bundle extras = getArguments();

		if (extras != null) {
			g_id = extras.getString("group_id");
			p_id = extras.getString("person_id");
			a_id = extras.getString("admin_id");
			c_date = extras.getString("create_date");
		}

		initUI();

		// Runs after initUI, which creates aq.
		async_show_tasks(g_id, p_id);

		aq.id(R.id.commit_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				// Cleared first so a second press does not add to the previous entries.
				rapor_edit_list.clear();

				try {
					for (int i = 0; i < person_task_list.size(); i++) {
						// Task i's state comes from key i+1, where async_show_tasks stored task j
						// under j+1; the first task uses "gruphasenat_1", giving whatever value is
						// stored there now, else "0".
						RaporEditObject r_obj = new RaporEditObject(person_task_list.get(i).getTask_id(), loadGrupHasenat(i + 1));
						// add(i, …) on a freshly cleared list in ascending i puts each object at
						// the end.
						rapor_edit_list.add(i, r_obj);
					}
				} catch (Exception e) {
				}
				// Sent even when the loop stopped early, with the entries built so far.
				async_edit_values(g_id, p_id, container);
				}catch(Exception e){}
			}
		});

		aq.id(R.id.rapor_al_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				FragmentGrupHasenatimRaporAl rapor_al = new FragmentGrupHasenatimRaporAl();
				bundle.putString("person_id", p_id);
				bundle.putString("group_id", g_id);
				bundle.putString("create_date", c_date);
				rapor_al.setArguments(bundle);

				// A non-null back puts the report screen on the back stack, so Back returns here.
				switchContent(rapor_al, 7, "rapor_al", "grup_uyeleri");
			}
		});

		return view;
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

		aq = new AQuery(view);

		aq.id(R.id.rapor_al_navbar_tv).text(R.string.rapor_al_navbar).typeface(tf).textSize(20).textColor(Color.WHITE);

		aq.id(R.id.hasenat_tv).text(R.string.hasenat_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.sayfalar_tv).text(R.string.sayfalar_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));

		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Hasenatlar yükleniyor, lütfen bekleyiniz...");

		editProgressDialog = new ProgressDialog(getActivity());
		editProgressDialog.setTitle("Hasenat değerleri değiştiriliyor, lütfen bekleyiniz...");

		// only the owner of the tasks may commit changes
		if (loadPersonID() != Integer.parseInt(p_id)) {
			aq.id(R.id.commit_btn).visibility(View.GONE);
		}
		
		// The report button is shown to the task owner or to the admin id from the arguments,
		// compared as decimal strings.
		if(p_id.equals(String.valueOf(loadPersonID())) || String.valueOf(loadPersonID()).equals(a_id)){
			aq.id(R.id.rapor_al_btn).text(R.string.rapor_al).textSize(15).textColor(Color.WHITE).visibility(View.VISIBLE);
		}
	}

	public void async_show_tasks(String group_id, final String p_id) {

		// Cleared when the request starts, so the list holds only this reply's tasks.
		person_task_list.clear();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("group_id", group_id);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.i("response", String.valueOf(json));
				try {
					// A null reply or a missing key throws; the empty catch then leaves the list
					// view without a new adapter.
					code = json.getString(TAG_code);
					data = json.getJSONObject(TAG_data);

					// This admin_id comes from the reply and is stored in each PersonTask; it is
					// separate from the a_id argument.
					admin_id = data.getString(TAG_admin_id);

					persons = data.getJSONArray(TAG_persons);

					for (int i = 0; i < persons.length(); i++) {

						c = persons.getJSONObject(i);

						person_id = c.getString(TAG_person_id);
						name = c.getString(TAG_name);
						grup_id = c.getString(TAG_group_id);

						person_tasks = c.getJSONArray(TAG_person_tasks);

						// Every person is parsed, but only the entry whose person_id string equals
						// p_id adds tasks.
						if (person_id.equals(p_id)) {

							for (int j = 0; j < person_tasks.length(); j++) {

								c2 = person_tasks.getJSONObject(j);

								task_id = c2.getString(TAG_task_id);
								task_name = c2.getString(TAG_name);

								task_state = c2.getString(TAG_task_state);

								Log.i("task_id_", task_id);

								PersonTask p_task = new PersonTask(task_id, task_name, task_state, p_id, admin_id);
								person_task_list.add(p_task);
								// The state is stored under a 1-based key, so the third task's
								// state goes to "gruphasenat_3"; keys past this person's task
								// count keep whatever was stored before.
								saveGrupHasenat(j + 1, task_state);
							}
						}

					}

					GrupHasenatimValueEditAdapter adapter = new GrupHasenatimValueEditAdapter(getActivity(), person_task_list);
					aq.id(R.id.rapor_listesi).adapter(adapter);

				} catch (Exception e) {
				}
			}
		};

		cb.url(Utils.group_person_task_list).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);

	}

	/**
	 * Builds [{"task_id":…, "task_state":…}, …] from rapor_edit_list, wraps it with person_id and
	 * group_id, and posts the object as the "data" form parameter.
	 */
	public void async_edit_values(String group_id, String person_id, final ViewGroup con) {

		JSONArray tasksArr = new JSONArray();

		for (int i = 0; i < rapor_edit_list.size(); i++) {

			JSONObject task = new JSONObject();

			try {
				task.put("task_id", rapor_edit_list.get(i).getTask_id());
				Log.i("task_id", rapor_edit_list.get(i).getTask_id());
				task.put("task_state", rapor_edit_list.get(i).getTask_value());
				Log.i("task_state", rapor_edit_list.get(i).getTask_value());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			tasksArr.put(task);
		}

		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("person_id", person_id);
			userInfo.put("group_id", group_id);
			userInfo.put("tasks", tasksArr);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("data", userInfo.toString());

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.i("response", String.valueOf(json));
				// Said only once the server has stored the values.
				if (json != null && json.optString(TAG_code).equals("200")) {
					toast("Görev eklendi.", con);
				}
			}
		};

		cb.url(Utils.rapor_edit_url).type(JSONObject.class).params(params);
		aq.progress(editProgressDialog).ajax(cb);
	}

	/**
	 * Reads the int "state" from the "person_id" preferences file; returns 0 when none has been
	 * stored.
	 */
	public int loadPersonID() {
		String state = "state";
		SharedPreferences prefs = getActivity().getSharedPreferences("person_id", Context.MODE_PRIVATE);
		int personid = prefs.getInt(state, 0);
		return personid;
	}

	/**
	 * With back null, it calls popBackStack once per current back-stack entry and replaces the
	 * container without recording it; otherwise the replace is added to the back stack under tag.
	 */
	public void switchContent(Fragment fragment, int mfragment_position, String tag, String back) {

		if (back == null) {

			for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {

				getActivity().getSupportFragmentManager().popBackStack();
			}
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
			return;
		}

		getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(tag).replace(R.id.fragment_container, fragment, tag)
				.commit();
	}

	/**
	 * Inflates custom_toast with the activity's inflater against the toast_layout_root found in vi
	 * and shows val centred for a short time.
	 */
	public void toast(String val, ViewGroup vi) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) vi.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * commit() writes synchronously, so each state is saved before the next task is parsed.
	 */
	public void saveGrupHasenat(int pos, String value) {
		String key = "gruphasenat_";
		SharedPreferences prefs = getActivity().getSharedPreferences("GrupHasenatState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key + pos, value);
		editor.commit();
	}

	/**
	 * The default "0" covers positions that were never saved.
	 */
	public String loadGrupHasenat(int pos) {
		String key = "gruphasenat_";
		SharedPreferences prefs = getActivity().getSharedPreferences("GrupHasenatState", Context.MODE_PRIVATE);
		String stat = prefs.getString(key + pos, "0");
		return stat;
	}
}
