/*
 * Shows one announcement in full: the "mesaj" extra fills the body text view and the "baslik"
 * extra becomes the navbar title. Both are put on the intent by the announcement list when a row
 * is tapped, and the same Roboto-Light typeface styles both views.
 */
package com.drarevo.defineezan.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class DuyuruDetay extends Activity{
	private AQuery aq;
	private Typeface tf;
	private String mesaj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duyuru_detay);
		aq = new AQuery(this);
		mesaj = getIntent().getExtras().getString("mesaj");
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq.id(R.id.ortak_dua_tv).typeface(tf).text(mesaj);
		aq.id(R.id.ortak_dua_navbar)
		.text(getIntent().getExtras().getString("baslik"))
		.typeface(tf).textSize(20).textColor(Color.WHITE);
	}
}
