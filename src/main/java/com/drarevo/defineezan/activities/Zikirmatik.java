/*
 * Shows the counter screen: it adds FragmentZikirmatik to the container and shows the current
 * dhikr name and count, which it polls from shared preferences. initUI sets up fonts and colours
 * and then calls loadCounterFragment, which starts the polling loop before the fragment is added.
 * With nothing saved, the count reads 0 and the name reads "YENİ ZİKİR". onDestroy ends the loop,
 * and back_state decides whether back reopens the Zikirler list.
 */
package com.drarevo.defineezan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.fragments.FragmentZikirmatik;

public class Zikirmatik extends FragmentActivity{
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private AQuery aq;
	private Typeface tf, tf2;
	/**
	 * Starts empty so that, without extras, the equals check on back is false. If the extras lack
	 * the key, getString gives null, the equals throws into the empty catch, and back only
	 * finishes the activity.
	 */
	private String back_state = "";
	/**
	 * Created on the main thread with the activity, so the polling runnable runs on the main
	 * thread and may touch views.
	 */
	private final Handler timer = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zikirmatik);
		initUI();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			try{
				back_state = bundle.getString("back_state");
			}catch(Exception e){}
		}
	}
	
	
	public void initUI(){
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		aq = new AQuery(this);
		aq.id(R.id.zikirmatik_navbar_tv).text(R.string.zikirmatik_str).textSize(20).textColor(Color.WHITE).typeface(tf);
		aq.id(R.id.zikir_img).image(R.drawable.icon_maticdhikr_t);
		aq.id(R.id.cizgi1).backgroundColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.cizgi2).backgroundColor(Color.parseColor("#36C6D1"));
		
		loadCounterFragment();
		
	}
	
	public int loadCountState() {
        final String PREFS_NAME = "ZikirmatikCounter";
        final String STATE = "state";

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt(STATE, 0);
    }
	
	// re-reads the counter and name from preferences every 10 ms
	public void refreshState(){
		// The runnable reposts itself until onDestroy removes it, so every call adds another
		// loop on the main thread. Call it once.
		timer.postDelayed(new Runnable() {
			 
		    @Override
		    public void run() {
		    	 aq.id(R.id.zikir_count).text(String.valueOf(loadCountState())).textColor(Color.parseColor("#36C6D1")).typeface(tf2).textSize(35);
		    	 aq.id(R.id.zikir_adi).text(loadZikirName()).textSize(20).textColor(Color.BLACK).typeface(tf2);
		         timer.postDelayed(this, 10);
		    }
		}, 0);
	}
	
	
	public void loadCounterFragment(){
		// The first run is posted with zero delay, so it runs only after onCreate returns and the
		// views exist.
		refreshState();
    	FragmentZikirmatik fragmentZikirmatik = new FragmentZikirmatik();
    	fragmentManager = getSupportFragmentManager();
    	fragmentTransaction =  fragmentManager.beginTransaction();
    	fragmentTransaction.add(R.id.zikirmatik_container, fragmentZikirmatik);
    	fragmentTransaction.commit();
	}
	
	public String loadZikirName() {
        final String PREFS_NAME = "ZikirmatikName";
        final String STATE = "state";
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getString(STATE, "YENİ ZİKİR");
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending post, which stops the self-reposting runnable.
		timer.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; when it was opened from the list, the list is
		// started again.
		super.onBackPressed();
		try{
			if(back_state.equals("return")){
				finish();
				Intent i = new Intent(Zikirmatik.this, Zikirler.class);
				startActivity(i);
			}
		}catch(Exception e){}
	}

}
