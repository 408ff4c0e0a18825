/*
 * Lists every group returned by Utils.group_list_url and lets the user filter the list by typing.
 * initUI has to run before search_groups, because it assigns the search box that search_groups
 * attaches its watcher to. show_all_groups empties list and requests all groups with no
 * parameters. Its callback turns each entry into a GroupObject and binds the list view. The text
 * watcher filters that same list by name without changing it.
 */
package com.drarevo.defineezan.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.HasenatTumGruplarAdapter;
import com.drarevo.defineezan.objects.GroupObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTumGruplar extends Fragment {
	private View view;
	private Typeface tf;
	private ProgressDialog barProgressDialog;
	private EditText search_group;
	private AQuery aq;
	/**
	 * Scratch fields overwritten for each group while the response is parsed.
	 */
	private String id, name, admin_id, code, person_id;
	private JSONObject groupJson;
	private String TAG_id = "id", TAG_code = "code", TAG_name = "name",
			TAG_admin_id = "admin_id", TAG_data = "data";
	private JSONArray data;
	/**
	 * The full group list as last loaded; the filter reads it but never changes it.
	 */
	private ArrayList<GroupObject> list = new ArrayList<GroupObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tum_gruplar_layout,
				container, false);
		initUI();
		search_groups();
		show_all_groups();
		return view;
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		aq = new AQuery(view);
		aq.id(R.id.search_grup_edt).typeface(tf).textSize(16f)
				.textColor(Color.BLACK);
		aq.id(R.id.gruphasenatimiz_navbar_tv)
				.text(R.string.tum_gruplar_navbar).typeface(tf).textSize(20f)
				.textColor(Color.WHITE);
		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Gruplar yükleniyor, lütfen bekleyiniz...");
		search_group = (EditText) view.findViewById(R.id.search_grup_edt);
	}

	public void show_all_groups() {
		// Cleared before the request so a repeated load does not keep entries from an earlier one.
		list.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null response or missing key throws and is silently swallowed, leaving the
				// list view as it was.
				try {
					code = json.getString(TAG_code);

					if (code.equals("200")) {
						data = json.getJSONArray(TAG_data);
						for (int i = 0; i < data.length(); i++) {
							groupJson = data.getJSONObject(i);
							id = groupJson.getString(TAG_id);
							name = groupJson.getString(TAG_name);
							admin_id = groupJson.getString(TAG_admin_id);
							GroupObject groupobj = new GroupObject(id, name,
									admin_id);
							list.add(groupobj);
							// A new adapter is bound after each group is added, so the one left at
							// the end holds every group. With zero groups the list view is never
							// bound.
							HasenatTumGruplarAdapter adapter = new HasenatTumGruplarAdapter(
									getActivity(), list);
							aq.id(R.id.grup_sec_lv).adapter(adapter);
						}
					}
				} catch (Exception e) {
				}
			}

		};
		// The params map is empty; the request carries no filters.
		cb.url(Utils.group_list_url).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
	}

	public void search_groups() {
		search_group.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence txt, int start, int before,
					int count) {
				// Uppercases both the keyword and each name in the default locale, so matching
				// ignores case. An empty keyword matches every group, because every string
				// contains "".
				String given_keyword = txt.toString().toUpperCase();
				// A fresh filtered list is built on each keystroke from the full list, so deleting
				// characters brings back the groups hidden earlier.
				ArrayList<GroupObject> tempList = new ArrayList<GroupObject>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getName().toUpperCase()
							.contains(given_keyword)) {
						tempList.add(list.get(i));
					}
				}
				HasenatTumGruplarAdapter adapter = new HasenatTumGruplarAdapter(
						getActivity(), tempList);
				// Typing before the request finishes filters only the groups loaded so far; the
				// callback later rebinds the full list.
				aq.id(R.id.grup_sec_lv).adapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
