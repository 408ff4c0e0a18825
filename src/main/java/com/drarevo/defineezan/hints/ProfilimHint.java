/*
 * Shows a fixed two-step help screen. initUI loads the Roboto Light font from assets, then fills
 * and styles the navigation bar, an intro text and two numbered entries, each with a main line and
 * a smaller extra line. The quit button only finishes the activity.
 */
package com.drarevo.defineezan.hints;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class ProfilimHint extends Activity {
	private Typeface tf;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_profilim);
		// This must run before the click wiring below, because initUI is what creates aq;
		// otherwise aq would still be null there.
		initUI();

		aq.id(R.id.quit_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});

	}

	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.profilim_navbar).text(R.string.profilim_str).typeface(tf)
				.textSize(20).textColor(Color.WHITE);

		aq.id(R.id.profilim_hakkinda_tv).text(R.string.hasanatim_hakkinda).typeface(tf)
				.textSize(18).textColor(Color.BLACK);

		// The numbers are white at size 18, while the body texts are black at 17 and the extra
		// lines are smaller at 15.
		aq.id(R.id.num1).text("1").typeface(tf)
				.textSize(18).textColor(Color.WHITE);
		
		aq.id(R.id.content_num1).text(R.string.hasanat_hint_ekle).typeface(tf)
				.textSize(17).textColor(Color.BLACK);
		
		aq.id(R.id.content_num1_extra).text(R.string.hasanat_hint_ekle2).typeface(tf)
		.textSize(15).textColor(Color.BLACK);

		aq.id(R.id.num2).text("2").typeface(tf)
		.textSize(18).textColor(Color.WHITE);
		
		aq.id(R.id.content_num2).text(R.string.hasanatimiz_hakkinda_str).typeface(tf)
		.textSize(17).textColor(Color.BLACK);
		
		aq.id(R.id.content_num2_extra).text(R.string.hasanat_rapor_al2).typeface(tf)
		.textSize(15).textColor(Color.BLACK);

	}

}
