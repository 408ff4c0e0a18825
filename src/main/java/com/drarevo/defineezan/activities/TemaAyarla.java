/*
 * Lets the user pick one of four themes. Each button stores its index, 0 to 3, under "theme" in
 * the "define" preferences, commits it and closes the screen. The one editor is created once and
 * shared by all four click listeners.
 */
package com.drarevo.defineezan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class TemaAyarla extends Activity {

	private AQuery aq;
	private Typeface tf;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tema_ayarla);

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.tema_ayar_navbar_tv)
			.text(getString(R.string.tema_ayarlari_str))
			.typeface(tf).textSize(20)
			.textColor(Color.WHITE);

		SharedPreferences prefs = getSharedPreferences("define", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();

		
		aq.id(R.id.turkuaz).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				edit.putInt("theme", 0);
				// commit writes the value before finish runs, so the screen reading "theme" after
				// this one closes sees the new index.
				edit.commit();
				finish();
			}
		});
		aq.id(R.id.bordo).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				edit.putInt("theme", 1);
				edit.commit();
				finish();
			}
		});
		aq.id(R.id.kahve).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				edit.putInt("theme", 2);
				edit.commit();
				finish();
			}
		});
		aq.id(R.id.mavi).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				edit.putInt("theme", 3);
				edit.commit();
				finish();
			}
		});
	}
}
