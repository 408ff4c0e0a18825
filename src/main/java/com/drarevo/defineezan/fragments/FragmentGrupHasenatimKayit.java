/*
 * Registers a person from a typed name and the device's ANDROID_ID, then opens the group screen.
 * The button handler rejects an empty name with a toast; otherwise setPersonID posts name and
 * device_id to the person add URL while barProgressDialog is shown. The reply's message is
 * toasted, and on code "200" the returned id goes into the "person_id" preferences and "1" into
 * the "register" preferences before FragmentGrupHasenatim replaces this fragment, whose onResume
 * then reads that id.
 */
package com.drarevo.defineezan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentGrupHasenatimKayit extends Fragment{

	private AQuery aq;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private EditText isim_edt;
	private Button register_btn;
	private Typeface tf;
	private View view;
	private ProgressDialog barProgressDialog;
	/**
	 * Filled in setPersonID from Settings.Secure.ANDROID_ID just before each request.
	 */
	private String android_id="";
	private String TAG_person_id="person_id";
	private String TAG_message="message";
	private String person_name="";
	private int person_id;
	private String message;
	private String code;
	private String TAG_code="code";
	@Override
	public View onCreateView(LayoutInflater i, final ViewGroup vi, Bundle b) {
		view = i.inflate(R.layout.fragment_grup_vakitleri_register_layout, vi, false);
		initUI();
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
       
						person_name=isim_edt.getText().toString();
						 
						// Only the empty string is refused here, since the input filter already
						// keeps out everything but letters and digits.
						if(person_name.equals(""))
						{
							toast("Adınız boş bırakılamaz",vi);
						}
						else
						{
							setPersonID(person_name,vi);
						}
			}
		});
		return view;
	}
	public void initUI() {
		tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		aq=new AQuery(view);
		isim_edt=(EditText)view.findViewById(R.id.isim_edt);
		register_btn=(Button)view.findViewById(R.id.register_person_btn);
		
		// Allow only letters and digits in the name
		InputFilter filter = new InputFilter() { 
			 // Returning "" drops the whole inserted text if any character is not a letter or
			 // digit, and null keeps it unchanged; typing a space or pasting "Ali Veli" therefore
			 // inserts nothing.
			 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
			  for (int i = start; i < end; i++) { 
			   if (!Character.isLetterOrDigit(source.charAt(i))) { 
			    return ""; 
			   } 
			  } 
			  return null; 
			 } 
			}; 
			isim_edt.setFilters(new InputFilter[]{filter});
		
		aq.id(R.id.gruphasenatimiz_navbar_tv).text(R.string.grup_hasenatim_navbar).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.isim_tv).typeface(tf).textColor(Color.BLACK).textSize(18);
		
		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Kullanıcı sisteme kayıt ediliyor, lütfen bekleyiniz...");

	}
	public void setPersonID(String p_name,final ViewGroup vi)
	{
		// Sent as device_id alongside the name.
		android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);



		Map<String, Object> params = new HashMap<String, Object>();

		params.put("name", p_name);
		params.put("device_id", android_id);

		final AjaxCallback<JSONObject> cb= new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {

					// person_id is read first, so a reply without it, or a null reply, throws
					// before the toast and nothing is saved; the exception is ignored.
					person_id=json.getInt(TAG_person_id);
					code=json.getString(TAG_code);
					message=json.getString(TAG_message);
					toast(message,vi);
					
					// Only code "200" saves the id and leaves this screen; other codes just show
					// the message.
					if(code.equals("200"))
					{

						savePersonID(person_id);
						saveRegisterState("1");
						FragmentGrupHasenatim hasenatimiz=new FragmentGrupHasenatim();
						fragmentManager = getActivity().getSupportFragmentManager();
						fragmentTransaction = fragmentManager.beginTransaction();
						// No addToBackStack, so Back does not return to the registration form.
						fragmentTransaction.replace(R.id.fragment_container, hasenatimiz);
						fragmentTransaction.commit();

					}
				} catch (Exception e) {
				}


			}
		};
		cb.url(Utils.person_add_url).type(JSONObject.class).params(params);
		(aq.progress(barProgressDialog)).ajax(cb);
	}

	/**
	 * Writes key "state" of the "person_id" preferences, the value
	 * FragmentGrupHasenatim.loadPersonID reads back; commit writes synchronously.
	 */
	public void savePersonID(int value)
	{
		String state = "state";
		SharedPreferences prefs = getActivity().getSharedPreferences("person_id",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(state, value);
		editor.commit();

	}
	/**
	 * Stores the flag under the same key "state" but in the separate "register" preferences.
	 */
	public void saveRegisterState(String value)
	{
		String state = "state";
		SharedPreferences prefs = getActivity().getSharedPreferences("register",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(state, value);
		editor.commit();

	}

	public void toast(String val,ViewGroup vi)
	{
		// Same custom toast as FragmentCompass.toast, with the inflater taken from the system
		// service; a null vi throws on the next line.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) vi.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

}
