/*
 * Builds a menu screen of six entries, each pairing a label, an icon view and a rounded button,
 * and each opening another activity when released. initUI styles every label through one AQuery
 * instance, then gives each button a touch listener that swaps its icon and background on press,
 * cancel and release. All listeners reach the views through the shared aq field. The announcement
 * entry also shows a count badge read from shared preferences, refreshed both at creation and in
 * onResume.
 */
package com.drarevo.defineezan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class Fazlasi extends FragmentActivity {

	/**
	 * Created in initUI and captured by every touch listener; each id() call retargets it to one
	 * view before the chained setters apply.
	 */
	private AQuery aq ;
	/**
	 * tf (light) styles the navbar and five labels; tf2 (bold) is used only for the announcement
	 * label.
	 */
	private Typeface tf , tf2 ;
	
	/**
	 * Button references are kept only to attach touch listeners; their look is changed through aq
	 * by id.
	 */
	private Button aylik_ezan_btn ;
	private Button zikirler_btn ;
	private Button ezan_videosu_btn ;
	private Button sesli_dualar_btn ;
	private Button zikirmatik_btn ;
	private Button duyuru_btn ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fazlasi);
        
        // Must run after setContentView, since every aq.id and findViewById lookup searches the
        // inflated layout.
        initUI() ;

    }
    
    public void initUI()
    {
    	tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
    	
    	aq = new AQuery(this) ;
    	aq.id(R.id.fazlasi_navbar_tv).text(R.string.fazlasi_navbar_str).typeface(tf).textSize(20).textColor(Color.WHITE) ;
    	aq.id(R.id.aylik_ezan_tv).text(R.string.fazlasi_aylik_ezan_str).typeface(tf).textColor(Color.WHITE).textSize(17) ;
    	aq.id(R.id.zikirler_tv).text(R.string.fazlasi_zikirler_str).typeface(tf).textColor(Color.WHITE).textSize(17) ;
    	aq.id(R.id.ezan_videosu_tv).text(R.string.fazlasi_ezanvideosu_str).typeface(tf).textColor(Color.WHITE).textSize(17) ;
    	aq.id(R.id.sesli_dualar_tv).text(R.string.fazlasi_sesli_dualar_str).typeface(tf).textColor(Color.WHITE).textSize(17) ;
    	aq.id(R.id.zikirmatik_tv).text(R.string.fazlasi_zikirmatik_str).typeface(tf).textColor(Color.WHITE).textSize(17) ;
    	aq.id(R.id.duyuru_tv).text(R.string.fazlasi_duyuru_str).typeface(tf2).textColor(Color.WHITE).textSize(17) ;
    	
    	
    	// Before any touch the entry shows the *_pressed icon and rounded_corner_pressed; after
    	// the first release it settles on the plain icon and rounded_corner_yesil instead.
    	aq.id(R.id.aylik_img).background(R.drawable.fazlasi_aylik_ezan_vakitleri_pressed_t) ;
    	aq.id(R.id.aylik_ezan_btn).background(R.drawable.rounded_corner_pressed) ;
    	aylik_ezan_btn = (Button) findViewById(R.id.aylik_ezan_btn);
		aylik_ezan_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN, UP and CANCEL carry no pointer-index bits, so comparing the raw action
				// against them works; other actions such as MOVE fall through to return false.
				int motion = event.getAction();
				
				// Returning true on DOWN consumes the gesture, which is what makes the view
				// deliver the later UP or CANCEL to this listener.
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.aylik_img).background(R.drawable.icon_more_monthlyprayer_selected_t) ;
			    	aq.id(R.id.aylik_ezan_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.aylik_img).background(R.drawable.icon_more_monthlyprayer_t) ;
			    	aq.id(R.id.aylik_ezan_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.aylik_img).background(R.drawable.icon_more_monthlyprayer_t) ;
			    	aq.id(R.id.aylik_ezan_btn).background(R.drawable.rounded_corner_yesil) ;
			    	Intent i = new Intent(Fazlasi.this, EzanVakitleri.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				// Other actions are left to the Button's default touch handling.
				return false;
			}
		});
		
    	// Same press, cancel and release pattern as the monthly entry, using the dhikr icons and
    	// opening Zikirler.
    	aq.id(R.id.zikirler_img).background(R.drawable.fazlasi_zikirler_pressed_t) ;
    	aq.id(R.id.zikirler_btn).background(R.drawable.rounded_corner_pressed) ;
    	zikirler_btn = (Button) findViewById(R.id.zikirler_btn);
    	zikirler_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.zikirler_img).background(R.drawable.icon_more_dhikr_selected_t) ;
			    	aq.id(R.id.zikirler_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.zikirler_img).background(R.drawable.icon_more_dhikr_t) ;
			    	aq.id(R.id.zikirler_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.zikirler_img).background(R.drawable.icon_more_dhikr_t) ;
			    	aq.id(R.id.zikirler_btn).background(R.drawable.rounded_corner_yesil) ;
			    	Intent i = new Intent(Fazlasi.this, Zikirler.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				return false;
			}
		});
    	
    	// Same pattern again, with prayer video icons, opening EzanVideolari.
    	aq.id(R.id.ezan_videosu_img).background(R.drawable.fazlasi_ezan_videosu_pressed_t) ;
    	aq.id(R.id.ezan_videosu_btn).background(R.drawable.rounded_corner_pressed) ;
    	ezan_videosu_btn = (Button) findViewById(R.id.ezan_videosu_btn);
    	ezan_videosu_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.ezan_videosu_img).background(R.drawable.icon_more_prayervideo_selected_t) ;
			    	aq.id(R.id.ezan_videosu_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.ezan_videosu_img).background(R.drawable.icon_more_prayervideo_t) ;
			    	aq.id(R.id.ezan_videosu_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.ezan_videosu_img).background(R.drawable.icon_more_prayervideo_t) ;
			    	aq.id(R.id.ezan_videosu_btn).background(R.drawable.rounded_corner_yesil) ;
			    	Intent i = new Intent(Fazlasi.this, EzanVideolari.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				return false;
			}
		});
    	
    	// Same pattern, with audible prayer icons, opening SesliDualar.
    	aq.id(R.id.sesli_dualar_img).background(R.drawable.fazlasi_sesli_dualar_pressed_t) ;
    	aq.id(R.id.sesli_dualar_btn).background(R.drawable.rounded_corner_pressed) ;
    	sesli_dualar_btn = (Button) findViewById(R.id.sesli_dualar_btn);
    	sesli_dualar_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.sesli_dualar_img).background(R.drawable.icon_more_audibleprayer_selected_t) ;
			    	aq.id(R.id.sesli_dualar_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.sesli_dualar_img).background(R.drawable.icon_more_audibleprayer_t) ;
			    	aq.id(R.id.sesli_dualar_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.sesli_dualar_img).background(R.drawable.icon_more_audibleprayer_t) ;
			    	aq.id(R.id.sesli_dualar_btn).background(R.drawable.rounded_corner_yesil) ;
			    	Intent i = new Intent(Fazlasi.this, SesliDualar.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				return false;
			}
		});
    	
    	// Same pattern, with counter icons, opening Zikirmatik.
    	aq.id(R.id.zikirmatik_img).background(R.drawable.fazlasi_zikirmatik_pressed_t) ;
    	aq.id(R.id.zikirmatik_btn).background(R.drawable.rounded_corner_pressed) ;
    	zikirmatik_btn = (Button) findViewById(R.id.zikirmatik_btn);
    	zikirmatik_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.zikirmatik_img).background(R.drawable.icon_more_maticdhikr_selected_t) ;
			    	aq.id(R.id.zikirmatik_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.zikirmatik_img).background(R.drawable.icon_more_maticdhikr_t) ;
			    	aq.id(R.id.zikirmatik_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.zikirmatik_img).background(R.drawable.icon_more_maticdhikr_t) ;
			    	aq.id(R.id.zikirmatik_btn).background(R.drawable.rounded_corner_yesil) ;
			    	
			    	Intent i = new Intent(Fazlasi.this, Zikirmatik.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				return false;
			}
		});
    	
		// Unlike the other entries, the announcement icon starts on its plain drawable rather than
		// a pressed variant.
		aq.id(R.id.duyuru_img).background(R.drawable.icon_settings_push_t);
	
    		// An empty string is loadDuyuruCount's default for a missing value, so the badge is
    		// removed from layout with gone(); any other value, even "0", is shown as it is.
    		String count = loadDuyuruCount() ;
    		
    		if(!count.equals(""))
    		{
    			aq.id(R.id.duyuru_count).visible().text(count);
    		}
    		else
    		{
    			aq.id(R.id.duyuru_count).gone();
    		}
    	
    	
    	// Same touch pattern as the other entries, with the settings push icons, opening
    	// Duyurular.
    	aq.id(R.id.duyuru_btn).background(R.drawable.rounded_corner_pressed) ;
    	duyuru_btn = (Button) findViewById(R.id.duyuru_btn);
    	duyuru_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				
				if(motion == MotionEvent.ACTION_DOWN){
					aq.id(R.id.duyuru_img).background(R.drawable.icon_settings_push_t_selected) ;
			    	aq.id(R.id.duyuru_btn).background(R.drawable.rounded_corner_gri) ;
					return true;
				}else if(motion == MotionEvent.ACTION_CANCEL){
					aq.id(R.id.duyuru_img).background(R.drawable.icon_settings_push_t) ;
			    	aq.id(R.id.duyuru_btn).background(R.drawable.rounded_corner_yesil) ;
					return true;
				}else if(motion == MotionEvent.ACTION_UP){					
			    	aq.id(R.id.duyuru_img).background(R.drawable.icon_settings_push_t) ;
			    	aq.id(R.id.duyuru_btn).background(R.drawable.rounded_corner_yesil) ;
			    	
			    	Intent i = new Intent(Fazlasi.this, Duyurular.class) ;
			    	startActivity(i) ;
					return true;
				}
				
				return false;
			}
		});
    	
    	
    	
    	
    }
    
    /**
     * Reads key "state" from the private "DuyuruCount" preferences file, returning "" when the key
     * has never been written.
     */
    public String loadDuyuruCount() {
		SharedPreferences sp = getSharedPreferences("DuyuruCount",
				MODE_PRIVATE);
		return sp.getString("state", "");
	}
    
    @Override
	protected void onResume() {
    	
		super.onResume();

		// Repeats the badge logic from initUI so a count stored while another activity was in
		// front shows on return; onResume also runs right after onCreate, so at launch the badge
		// is set twice with the same value.
		String count = loadDuyuruCount() ;
		
		if(!count.equals(""))
		{
			aq.id(R.id.duyuru_count).visible().text(count);
		}
		else
		{
			aq.id(R.id.duyuru_count).gone();
		}
	}
    
    
}
