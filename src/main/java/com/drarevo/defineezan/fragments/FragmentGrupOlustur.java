/*
 * Lets the user choose tasks from a list fetched from the server and create a named group from
 * them. When the view is created, the task list is requested and bound to the list view. Row taps
 * flip the row's toggle and add or remove the row position in pos_list and through the adapter's
 * addCheck/removeCheck. The add button, once a name and a task are present, posts the group and
 * then polls the shared code field on a Handler every 1200 ms. If the reply carries "200", it
 * switches to the group screen.
 */
package com.drarevo.defineezan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.GrupHasenatListesiAdapter;
import com.drarevo.defineezan.objects.GrupHasenatlariObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGrupOlustur extends Fragment {

	/**
	 * Raw "data" array of the task-list reply; c, id and name below are scratch values overwritten
	 * for each element while it is parsed.
	 */
	private JSONArray data;

	private AQuery aq;

	private View view;

	private Typeface tf;

	private JSONObject c;

	/**
	 * code holds the "code" string of the most recent reply from either request, and the add
	 * button's polling reads it.
	 */
	private String id, name, message, android_id, code;

	private String TAG_code = "code";

	private String TAG_id = "id";

	private String TAG_name = "name";

	private String TAG_data = "data";

	private String TAG_message = "message";

	private ProgressDialog barProgressDialog;

	private ProgressDialog createProgressDialog;

	private GrupHasenatListesiAdapter adapter;

	/**
	 * Tasks in reply order; a row's position in the list view is its index here.
	 */
	private ArrayList<GrupHasenatlariObject> list = new ArrayList<GrupHasenatlariObject>();

	/**
	 * Positions of checked rows as decimal strings in tap order, e.g. tapping rows 3 then 0 gives
	 * ["3", "0"].
	 */
	private ArrayList<String> pos_list = new ArrayList<String>();

	/**
	 * Created with the fragment, so the polling Runnable runs on the thread that built the
	 * fragment.
	 */
	private Handler timer = new Handler();

	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_grup_olustur_layout, container, false);

		initUI();

		// container is kept so toast can find its root layout in it.
		getAllTasks(container);

		aq.id(R.id.add_tasks_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A checked task and a non-empty name are both needed; otherwise one of the
				// messages below is shown and nothing is sent.
				if(pos_list.size() > 0 && !getGroupName().equals(""))
				{							
					createGroup();
					
					// checks the create response code after a fixed delay
					timer.postDelayed(new Runnable() {

						@Override
						public void run() {

							// createGroup cleared code, so only the create reply's code counts; until
							// that reply has come, the check runs again.
							if (code.equals("200")) {
								try {
									FragmentGrupHasenatim hasenatim;
									hasenatim = new FragmentGrupHasenatim();
									// null back clears the back stack instead of adding this
									// screen to it.
									switchContent(hasenatim, 8, "hasenatim", null);
									toast("Grup oluşturuldu.", container);
								} catch (Exception e) {
								}
							} else if (code.equals("") && isAdded()) {
								// isAdded ends polling once the fragment has left its activity;
								// any other code, such as the "-" set for a failed reply, also
								// ends it with no message.
								timer.postDelayed(this, 1200);
							}
						}
					}, 1200);
				}
				
				else if(getGroupName().equals(""))
					toast("Lütfen grup ismini giriniz.", container);
				
				else if(pos_list.size() <= 0)
					toast("Lütfen bir görev seçiniz.", container);					
				
			}
		});
		
		lv = (ListView) view.findViewById(R.id.hasenat_listesi_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View row, final int position, long rowId) {
				// The toggle in the tapped row holds the checked state; the row click flips it by
				// hand.
				final ToggleButton tb = (ToggleButton) row.findViewById(R.id.hasenat_btn);
				
				if(tb.isChecked()){
					tb.setChecked(false);
					// remove(Object) on a String list drops the first equal entry, not the element
					// at that index.
					pos_list.remove(String.valueOf(position));
					adapter.removeCheck(String.valueOf(position));
				}
				else{
					tb.setChecked(true);
					pos_list.add(String.valueOf(position));
					adapter.addCheck(String.valueOf(position));
				}
				
			}
		});

		return view;
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

		aq = new AQuery(view);

		// The navbar gets its title, the loaded font, size 20 and white text.
		aq.id(R.id.grup_olustur_navbar_tv).text(R.string.grup_olustur_navbar).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.grup_ismi_edt).typeface(tf);
		
		
		EditText grup_ismi_edt = (EditText) view.findViewById(R.id.grup_ismi_edt);
		
		// group name accepts only letters and digits
		InputFilter filter = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		        for (int i = start; i < end; i++) {
		            // Returning "" rejects the whole inserted chunk if any character is not a
		            // letter or digit, so pasting "ab c" inserts nothing; returning null keeps the
		            // input as typed.
		            if (!Character.isLetterOrDigit(source.charAt(i))) {
		                return "";
		            }
		        }
		        return null;
		    }
		};

		grup_ismi_edt.setFilters(new InputFilter[]{filter});

		// Both dialogs are handed to aq.progress, which shows them while their request runs.
		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Hasenatlar yükleniyor, lütfen bekleyiniz...");

		createProgressDialog = new ProgressDialog(getActivity());
		createProgressDialog.setTitle("Grup oluşturuluyor, lütfen bekleyiniz...");

	}

	public void getAllTasks(final ViewGroup container) {

		// The task list is requested with no parameters.
		Map<String, Object> params = new HashMap<String, Object>();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				try {
					// A null reply or a missing key throws inside the try, and the empty catch
					// then leaves the list view without a new adapter.
					code = json.getString(TAG_code);
					
					if (code.equals("200")) {
						data = json.getJSONArray(TAG_data);
						for (int i = 0; i < data.length(); i++) {

							c = data.getJSONObject(i);

							id = c.getString(TAG_id);
							name = c.getString(TAG_name);

							GrupHasenatlariObject g_obj = new GrupHasenatlariObject(id, name);

							// Appends to the field list, which this method does not clear.
							list.add(g_obj);

						}
					} else {
						toast("Hasenat listesine erişilemiyor.", container);
					}

					// The adapter is built after a non-200 reply too, so the list view then shows
					// whatever list holds.
					adapter = new GrupHasenatListesiAdapter(getActivity(), list);
					aq.id(R.id.hasenat_listesi_lv).adapter(adapter);

				} catch (Exception e) {
				}				
			}
		};

		cb.url(Utils.group_task_list).type(JSONObject.class).params(params);
		aq.progress(barProgressDialog).ajax(cb);
	}
	
	/**
	 * Read from the EditText on each call, so the check and the request see the current text.
	 */
	public String getGroupName() {
		return aq.id(R.id.grup_ismi_edt).getText().toString();
	}
	
	public void createGroup() {

		// Cleared so that the task-list reply's "200" is not taken for the create reply's.
		code = "";
		android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		JSONArray tasksArr = new JSONArray();
		JSONObject task = new JSONObject();
	
		try{
			for(int i=0; i<pos_list.size(); i++)
			{			
				// Keys run a0, a1, … in tap order, and values are 1-based positions: pos_list
				// ["0","3"] gives a0="1", a1="4".
				task.put("a"+i, String.valueOf(Integer.parseInt(pos_list.get(i))+1));
				Log.i("index", String.valueOf(Integer.parseInt(pos_list.get(i))+1));
				tasksArr.put(task);
			}
		}catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		JSONObject taskInfo = new JSONObject();
		try {
			taskInfo.put("device_id", android_id);
			taskInfo.put("grup_adi", getGroupName());
			taskInfo.put("tasks", tasksArr);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();

		// The whole payload travels as one JSON string in the form parameter "data", holding
		// device_id, grup_adi and tasks.
		params.put("data", taskInfo.toString());

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {

				// Set on every reply, a failed one too, so the check above stops waiting.
				code = "-";
				try {
					// If the reply lacks "code", getString throws and code keeps "-".
					code = json.getString(TAG_code);
					message = json.getString(TAG_message);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		cb.url(Utils.create_group_url).type(JSONObject.class).params(params);
		aq.progress(createProgressDialog).ajax(cb);
	}
	
	/**
	 * With back null, it calls popBackStack once per current back-stack entry and replaces the
	 * container without recording it; otherwise the replace is added to the back stack under tag,
	 * so Back returns here.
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
	 * Inflates custom_toast against the toast_layout_root found in vi, writes val into its text
	 * view and shows it centred for a short time.
	 */
	public void toast(String val, ViewGroup vi) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) vi.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
}
