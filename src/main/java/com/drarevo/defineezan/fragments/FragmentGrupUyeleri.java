/*
 * Shows the members of one group and their tasks. onCreateView reads the group id, name and admin
 * id from the fragment arguments, sets up the header views, and posts the group id to
 * Utils.group_person_task_list. AQuery shows a progress dialog while the request runs. The
 * callback fills shared scratch fields while it walks the JSON, builds one Person per member with
 * that member's PersonTask entries, and puts the member whose id is stored in preferences at the
 * front. It then binds person_list to GrupUyeleriAdapter. onResume empties person_list.
 */
package com.drarevo.defineezan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.GrupUyeleriAdapter;
import com.drarevo.defineezan.objects.Person;
import com.drarevo.defineezan.objects.PersonTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGrupUyeleri extends Fragment {

	private View view;
	private Typeface tf;
	private ProgressDialog barProgressDialog;
	private JSONArray persons, person_tasks;
	private JSONObject data, personObj, taskObj;
	private AQuery aq;
	/**
	 * Scratch fields written by the ajax callback while it parses; each loop iteration overwrites
	 * them, so they only hold the current member or task.
	 */
	private String code, admin_id, create_date, person_id, group_no,
			group_name, grup_id, name, task_id, task_name, task_state;
	private String TAG_data = "data", TAG_code = "code",
			TAG_persons = "persons", TAG_person_id = "person_id",
			TAG_create_date = "create_date", TAG_name = "name",
			TAG_group_id = "group_id", TAG_person_tasks = "person_tasks",
			TAG_task_id = "task_id", TAG_task_state = "task_state",
			TAG_admin_id = "admin_id";
	/**
	 * Reused buffer for one member's tasks: it is filled for a member, handed to that Person, then
	 * cleared before the next member.
	 */
	private ArrayList<PersonTask> person_task_list = new ArrayList<PersonTask>();
	/**
	 * Ordered list bound to the ListView; the current user's entry, when present, is kept at index
	 * 0.
	 */
	private ArrayList<Person> person_list = new ArrayList<Person>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_grup_uyeleri_layout,
				container, false);
		// Requires arguments carrying "group_id", "group_name" and "admin_id"; a fragment created
		// without arguments fails here with a NullPointerException.
		Bundle bundle = this.getArguments();
		group_no = bundle.getString("group_id");
		group_name = bundle.getString("group_name");
		admin_id = bundle.getString("admin_id");
		initUI();
		// The ajax request runs asynchronously and returns immediately, so the list is bound later
		// from the callback, not before this view is returned.
		async_show_members(group_no);
		return view;
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		// AQuery is bound to the inflated view, so every later aq.id(...) lookup searches this
		// fragment's layout.
		aq = new AQuery(view);
		aq.id(R.id.gruphasenatimiz_navbar_tv)
				.text(R.string.grup_hasenatim_navbar).typeface(tf)
				.textSize(20f).textColor(Color.WHITE);
		aq.id(R.id.grup_ismi_tv).text(group_name + " GRUBU").typeface(tf)
				.textSize(20f).textColor(Color.BLACK);
		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Üyeler yükleniyor, lütfen bekleyiniz...");
	}

	// Gönderdiğin grup numarısındaki indeki bütün üyeleri listelemeye yarar.
	public void async_show_members(String group_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("group_id", group_id);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// Any missing key, or a null json when the request fails, throws; the empty
					// catch below then skips setGroupListView, leaving the list unbound.
					code = json.getString(TAG_code);
					if (code.equals("200")) {

						data = json.getJSONObject(TAG_data);
						// Replaces the admin id taken from the arguments with the one in the
						// response; each PersonTask and Person built below gets this value.
						admin_id = data.getString(TAG_admin_id);
						create_date = data.getString(TAG_create_date);
						persons = data.getJSONArray(TAG_persons);

						for (int i = 0; i < persons.length(); i++) {
							personObj = persons.getJSONObject(i);
							person_id = personObj.getString(TAG_person_id);
							name = personObj.getString(TAG_name);
							grup_id = personObj.getString(TAG_group_id);
							person_tasks = personObj
									.getJSONArray(TAG_person_tasks);

							for (int j = 0; j < person_tasks.length(); j++) {
								taskObj = person_tasks.getJSONObject(j);
								task_id = taskObj.getString(TAG_task_id);
								task_name = taskObj.getString(TAG_name);
								task_state = taskObj.getString(TAG_task_state);
								PersonTask p_task = new PersonTask(task_id,
										task_name, task_state, person_id, admin_id);
								person_task_list.add(p_task);
							}
							Person p = new Person(person_id, name, grup_id,
									person_task_list, admin_id, create_date);
							// Moves the logged-in member to the front. Example: with stored id 42
							// and members 17, 42, 8 in that response order, person_list ends as
							// 42, 17, 8. A non-numeric person_id throws here and aborts the rest
							// of the parse.
							if(loadPersonID()==Integer.parseInt(person_id)){
								person_list.add(0, p);
							}else{
								person_list.add(p);
							}
							
							// Cleared so the next member's tasks start from an empty buffer.
							person_task_list.clear();
						}
					}

					// Runs for any code, not only "200"; for other codes it binds whatever
					// person_list already holds.
					setGroupListView(person_list);
				} catch (Exception e) {
				}
			}

		};
		cb.url(Utils.group_person_task_list).type(JSONObject.class)
				.params(params);
		// The progress dialog is shown while the request is in flight and dismissed when it
		// finishes.
		aq.progress(barProgressDialog).ajax(cb);
	}

	/**
	 * A new adapter is created on every call rather than updating an existing one.
	 */
	public void setGroupListView(ArrayList<Person> p_list) {
		GrupUyeleriAdapter adapter = new GrupUyeleriAdapter(getActivity(), p_list);
		aq.id(R.id.gruplar_lv).adapter(adapter);
	}
    /**
     * Reads the int stored under "state" in the "person_id" preferences file. It returns 0 when
     * nothing is stored, which matches no member unless a member's id is "0".
     */
    public int loadPersonID(){
        String key = "state";
        int personid = 0;
        SharedPreferences prefsLoad = getActivity().getSharedPreferences("person_id", Context.MODE_PRIVATE);
        personid = prefsLoad.getInt(key, 0);//0 is the default value.
        return personid;
    }
	@Override
	public void onResume() {
		super.onResume();
		// Empties the accumulated members on each resume, so a later load appends to an empty list
		// rather than after earlier entries.
		person_list.clear();
	}
}
