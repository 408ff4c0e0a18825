/*
 * Lists the app's notification tones for picking. Every public field of R.raw, one for each raw
 * resource, is read by reflection and handed to PushBildirimSesleriAdapter, which backs the list
 * view. The adapter's players are released in onDestroy, which relies on setPushVoicesList having
 * run in onCreate.
 */
package com.drarevo.defineezan.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.PushBildirimSesleriAdapter;

import java.lang.reflect.Field;

public class BildirimTonuSecim extends FragmentActivity {
	private AQuery aq;
	private Typeface tf;
	private Field[] fields;
	private PushBildirimSesleriAdapter push_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bildirim_tonu);
		initUI();
		setPushVoicesList();
	}
	public void initUI(){
		aq = new AQuery(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq.id(R.id.bildirim_tonu_navbar_tv).text(R.string.bildirim_navbar)
		.textSize(20).typeface(tf).textColor(Color.WHITE);
		aq.id(R.id.bildirim_tv).text(R.string.bildirim1_str)
		.textSize(20).typeface(tf).textColor(Color.BLACK);
		aq.id(R.id.bildirim_tv2).text(R.string.bildirim2_str)
		.textSize(20).typeface(tf).textColor(Color.BLACK);
	}
	public void setPushVoicesList(){
		// Each field names one raw resource, so adding a file under res/raw adds a row to the
		// list.
		fields = R.raw.class.getFields();
		push_adapter = new PushBildirimSesleriAdapter(this, fields);

		aq.id(R.id.bildirim_tonu_lv).adapter(push_adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tones' players are released with the screen
		push_adapter.releasePlayers();
	}

}
