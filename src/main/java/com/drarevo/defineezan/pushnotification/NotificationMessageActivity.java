/*
 * Shows a pushed message on its own screen. onCreate inflates the layout, initUI builds the AQuery
 * helper and the light font and styles the white navbar label, and then the intent's "message" and
 * "title" extras are written into their text views.
 */
package com.drarevo.defineezan.pushnotification;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class NotificationMessageActivity extends Activity {

	private String message;
	private String title;
	private AQuery aq;
	private Typeface tf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message);
		
		// This must run before the extras are handled, because aq and tf stay null until initUI
		// assigns them.
		initUI();
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
		    message = extras.getString("message");
		    title = extras.getString("title");
		    
		    aq.id(R.id.message_tv).text(message).textSize(18).typeface(tf);
		    aq.id(R.id.title_tv).text(title).textSize(20).typeface(Typeface.DEFAULT_BOLD);
		}
	}
	
	public void initUI() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);
		aq.id(R.id.bildirim_navbar_tv).text(R.string.push_message_navbar).textColor(Color.WHITE).textSize(20).typeface(tf);
	}
}
