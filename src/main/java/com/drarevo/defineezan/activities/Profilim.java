/*
 * A profile screen whose three buttons start other activities: personal tasks, group tasks and a
 * hint screen. initUI must run before the listeners are attached because it creates the AQuery
 * instance they use. The group button checks isOnline first, and with no active connection it
 * shows a custom toast instead of opening the screen.
 */
package com.drarevo.defineezan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.hints.ProfilimHint;

public class Profilim extends FragmentActivity {

	private AQuery aq;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilim);

		initUI();

		aq.id(R.id.kisisel_gorev_btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Profilim.this, KisiselHasenat.class);
				startActivity(i);
			}
		});

		aq.id(R.id.grup_gorev_btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the group screen needs a connection; the personal and hint screens open
				// offline.
				if (isOnline()) {
					Intent i = new Intent(Profilim.this, GrupHasenatim.class);
					startActivity(i);
				} else {
					toast("Lütfen bu sekmeye girebilmek için internet bağlantınızı aktif hale getiriniz.");
				}
			}
		});
		
		aq.id(R.id.info_btn).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Profilim.this, ProfilimHint.class);
				startActivity(i);
			}
		});
	}

	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		// Only the navbar and the two task buttons get the font and colors, and info_btn keeps its
		// layout styling.
		aq.id(R.id.profilim_navbar).text(R.string.profilim_str).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.kisisel_gorev_btn).text(R.string.profilim_kisisel_gorevlerim_str).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.grup_gorev_btn).text(R.string.profilim_grup_gorevlerim_str).typeface(tf).textSize(20).textColor(Color.WHITE);
	}

	/**
	 * Returns false when getActiveNetworkInfo gives null, as it does with no active network. A
	 * network that is still connecting counts as online, so the group screen can open before the
	 * link is fully up.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Inflates custom_toast under toast_layout_root, sets val as its text and shows it centered
	 * for the short duration.
	 */
	public void toast(String val) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	

}
