/*
 * Shows the settings help page. onCreate sets the layout, styles every text in initUI, records the
 * hint as shown, and then wires the close button. aq is created inside initUI, so initUI must run
 * before the close button can be reached through it. The state is written on every open, not on
 * close, so the page counts as seen however the user leaves it.
 */
package com.drarevo.defineezan.hints;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

/**
 * Help page for Settings, laid out like ProfilimHint. Settings opens it until prefs
 * SettingsHintState/state hold 1, which this page writes when it is shown.
 */
public class AyarlarHint extends Activity {
	private Typeface tf;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_ayarlar);
		initUI();
		saveHintState(1);

		aq.id(R.id.quit_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Lays out a navbar, an intro, and two numbered items, each with a badge, a title and an extra
	 * line. Text sizes step down 20, 18, 17 and 15 from the navbar to the extra lines. Only the
	 * navbar and the badges are white.
	 */
	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.ayarlar_hint_navbar).text(R.string.ayarlar_str).typeface(tf)
				.textSize(20).textColor(Color.WHITE);

		aq.id(R.id.ayarlar_hakkinda_tv).text(R.string.ayarlar_hint_hakkinda).typeface(tf)
				.textSize(18).textColor(Color.BLACK);

		aq.id(R.id.num1).text("1").typeface(tf)
				.textSize(18).textColor(Color.WHITE);

		aq.id(R.id.content_num1).text(R.string.ayarlar_hint_sehirler).typeface(tf)
				.textSize(17).textColor(Color.BLACK);

		aq.id(R.id.content_num1_extra).text(R.string.ayarlar_hint_sehirler2).typeface(tf)
				.textSize(15).textColor(Color.BLACK);

		aq.id(R.id.num2).text("2").typeface(tf)
				.textSize(18).textColor(Color.WHITE);

		aq.id(R.id.content_num2).text(R.string.ayarlar_hint_bildirimler).typeface(tf)
				.textSize(17).textColor(Color.BLACK);

		aq.id(R.id.content_num2_extra).text(R.string.ayarlar_hint_bildirimler2).typeface(tf)
				.textSize(15).textColor(Color.BLACK);
	}

	/**
	 * Only 1 is ever passed from this class. commit writes the value before returning, so a reader
	 * right after onCreate already sees it.
	 */
	public void saveHintState(int value) {
		SharedPreferences.Editor editor = getSharedPreferences("SettingsHintState", MODE_PRIVATE).edit();
		editor.putInt("state", value);
		editor.commit();
	}
}
