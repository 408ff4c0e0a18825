/*
 * Shows a shared prayer passed in by the launching Intent and lets the user join it once. A tap on
 * the join button starts an asynchronous request through AQuery, shows a centered custom toast,
 * and grays out and disables the button. The request's reply is not used, so the toast shows
 * whatever the outcome.
 */
package com.drarevo.defineezan.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;

import org.json.JSONObject;

public class OrtakDua extends Activity{

	private AQuery aq;
	private String dua;
	private Typeface tf, tf1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ortak_dua);
		
		aq		= new AQuery(this);
		// The launching Intent must carry extras with a "dua" string, because getExtras returns
		// null when it has no extras.
		dua 	= getIntent().getExtras().getString("dua");
		tf	    = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf1 	= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		aq.id(R.id.ortak_dua_tv).typeface(tf).text(dua);
		aq.id(R.id.ortak_dua_title).typeface(tf1).text(R.string.ortak_dua_str);
		
		aq.id(R.id.ortakdua_katil).typeface(tf).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// request returns at once, so the toast and the disabling run before any reply
				// arrives.
				request();
				toast("Ortak Dua'ya katılımınız başarıyla gerçekleştirildi.");
				aq.id(R.id.ortakdua_katil).getButton().setBackgroundResource(R.drawable.shape_round_color_gri);
				// Disabling clicks stops a second join from this screen instance, and a new
				// instance starts enabled.
				aq.id(R.id.ortakdua_katil).getButton().setClickable(false);
			}
		});
		
	}
	
	/**
	 * Sends an asynchronous request that expects a JSON reply, and the empty callback drops both
	 * the JSON and the status.
	 */
	private void request(){
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) { }
		};

		String url = "http://api.example/restapi/service/set_ortak_count";
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}
	
	/**
	 * Inflates custom_toast with toast_layout_root as parent, puts val in its text view and shows
	 * it centered for the short duration.
	 */
	public void toast(String val){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	
}
