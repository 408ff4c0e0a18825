/*
 * Lists the groups of the person saved on this device and links to the screens for all groups and
 * for creating a group. On each onResume the id stored by FragmentGrupHasenatimKayit is read and
 * sent as person_id to the group list URL while barProgressDialog is shown. A reply whose code is
 * "200" is turned into GroupObject items shown in gruplar_lv. Both buttons go through
 * switchContent with a back-stack name, so Back returns here.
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
import com.drarevo.defineezan.adapters.HasenatKatildigimGruplarAdapter;
import com.drarevo.defineezan.objects.GroupObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGrupHasenatim extends Fragment{

	private AQuery aq;
	private Typeface tf;
	private View view;
	private ProgressDialog barProgressDialog;
	// JSON Node names
	private String TAG_id = "id";
	private String TAG_code = "code";
	private String TAG_name = "name";
	private String TAG_admin_id = "admin_id";
	private String TAG_data = "data";

	// groups JSONArray
	private JSONArray data = null;

	/**
	 * Scratch fields the reply callback overwrites for each item.
	 */
	private String id, code,name,admin_id;
	private String person_id;
	/**
	 * Cleared at the start of async_get_groups so a repeated onResume does not add the same groups
	 * twice.
	 */
	private ArrayList<GroupObject> list = new ArrayList<GroupObject>();

	@Override
	public View onCreateView(LayoutInflater i, final ViewGroup vi, Bundle b) {
		view = i.inflate(R.layout.fragment_grup_hasenatim_layout, vi, false);
		// Must run before the click handlers below, since it creates aq for the inflated view.
		initUI();

		aq.id(R.id.tum_gruplar_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTumGruplar tum_gruplar=new FragmentTumGruplar();
				switchContent(tum_gruplar, 3, "tum_gruplar", "hasenatimiz");
			}

		});

		aq.id(R.id.grup_olustur_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentGrupOlustur grup_olustur=new FragmentGrupOlustur();
				switchContent(grup_olustur, 4, "grup_olustur", "hasenatimiz");
			}

		});

		return view;
	}
	private JSONObject c;
	public void initUI() {
		tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		aq=new AQuery(view);

		aq.id(R.id.gruphasenatimiz_navbar_tv).text(R.string.grup_hasenatim).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.grup_olustur_tv).text(R.string.grup_olustur_str).typeface(tf).textSize(17).textColor(Color.BLACK);
		aq.id(R.id.tum_gruplar_tv).text(R.string.tum_gruplar_str).typeface(tf).textSize(17).textColor(Color.BLACK);
		aq.id(R.id.gruplarim_tv).text(R.string.gruplarim_str).typeface(tf).textSize(17).textColor(Color.parseColor("#36C6D1"));

		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Gruplar yükleniyor, lütfen bekleyiniz...");
	}


	

	public void async_get_groups(String person_id)
	{
		list.clear();
		Map<String, Object> params = new HashMap<String, Object>();


		// The id is sent as a string; with no saved id it is "0".
		params.put("person_id", person_id);

		final AjaxCallback<JSONObject> cb= new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null reply from a failed request or a missing key throws and is ignored,
				// leaving the list with whatever was parsed before.
				try {
					code=json.getString(TAG_code);
					// Any other code leaves the list empty and the adapter unchanged.
					if(code.equals("200"))
					{
						data = json.getJSONArray(TAG_data);
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);

							id = c.getString(TAG_id);
							name = c.getString(TAG_name);;
							admin_id = c.getString(TAG_admin_id);

							GroupObject groupobj=new GroupObject(id,name,admin_id);
							list.add(groupobj);

							// Each pass sets a new adapter over the shared list, so after the last
							// item gruplar_lv shows all parsed groups; an empty data array sets no
							// adapter.
							HasenatKatildigimGruplarAdapter adapter=new HasenatKatildigimGruplarAdapter(getActivity(),list);
							aq.id(R.id.gruplar_lv).adapter(adapter);
						}
					}
				} catch (Exception e) {
				}


			}
		};

		
		cb.url(Utils.group_list_url).type(JSONObject.class).params(params);
		(aq.progress(barProgressDialog)).ajax(cb);

	}

	public int loadPersonID()
	{
		// Reads key "state" of the "person_id" preferences written by
		// FragmentGrupHasenatimKayit.savePersonID; returns 0 when nothing was saved.
		String state = "state";
		SharedPreferences prefs = getActivity().getSharedPreferences("person_id",Context.MODE_PRIVATE);
		final int personid = prefs.getInt(state, 0);
		return personid;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		String person_id=String.valueOf(loadPersonID());
		async_get_groups(person_id);
	}
	public void switchContent(Fragment fragment, int mfragment_position,String tag,String back) {
		// With no back name every back-stack entry is popped and the fragment replaces the
		// container without a back entry; popBackStack is queued, so the count stays fixed and one
		// pop is queued per entry.
		if(back==null)
		{
			for(int i=0;i<getActivity().getSupportFragmentManager().getBackStackEntryCount();i++)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment,tag).commit();
		}
		else
		{
			// Otherwise the replace is recorded under tag so Back restores the previous fragment.
			getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(tag).replace(R.id.fragment_container, fragment,tag).commit();
		}
	}
}
