/*
 * Shows the help page for prayer notifications. onCreate inflates the layout, styles its texts
 * through AQuery in initUI, marks the hint as seen, and then attaches the close handler. The close
 * handler goes through aq, which initUI creates, so that call order must hold. Writing the flag in
 * onCreate rather than on close means a single display is enough for EzanBildirimleri to stop
 * opening the page.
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
 * Help page for EzanBildirimleri, laid out like ProfilimHint. EzanBildirimleri closes itself and
 * opens it until prefs EzanHintState/state hold 1, which this page writes when it is shown.
 */
public class EzanBildirimleriHint extends Activity {
	private Typeface tf;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_ezan_bildirimleri);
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
	 * Same structure as the settings hint: navbar, intro, then items 1 and 2, each with a white
	 * badge, a 17-size title and a 15-size extra line.
	 */
	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.ezan_bildirimleri_hint_navbar).text(R.string.ezanbildirimleri_str).typeface(tf)
				.textSize(20).textColor(Color.WHITE);

		aq.id(R.id.ezan_bildirimleri_hakkinda_tv).text(R.string.ezan_hint_hakkinda).typeface(tf)
				.textSize(18).textColor(Color.BLACK);

		aq.id(R.id.num1).text("1").typeface(tf)
				.textSize(18).textColor(Color.WHITE);

		aq.id(R.id.content_num1).text(R.string.ezan_hint_bildirim).typeface(tf)
				.textSize(17).textColor(Color.BLACK);

		aq.id(R.id.content_num1_extra).text(R.string.ezan_hint_bildirim2).typeface(tf)
				.textSize(15).textColor(Color.BLACK);

		aq.id(R.id.num2).text("2").typeface(tf)
				.textSize(18).textColor(Color.WHITE);

		aq.id(R.id.content_num2).text(R.string.ezan_hint_ses).typeface(tf)
				.textSize(17).textColor(Color.BLACK);

		aq.id(R.id.content_num2_extra).text(R.string.ezan_hint_ses2).typeface(tf)
				.textSize(15).textColor(Color.BLACK);
	}

	/**
	 * The value goes into its own preferences file under "state". commit makes the write
	 * synchronous before this method returns.
	 */
	public void saveHintState(int value) {
		SharedPreferences.Editor editor = getSharedPreferences("EzanHintState", MODE_PRIVATE).edit();
		editor.putInt("state", value);
		editor.commit();
	}
}
