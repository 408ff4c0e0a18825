/*
 * Shows a fixed screen of three time slots, each a teal heading above the same black three-line
 * caption, with teal dividers and a teal top bar; all texts and colours are set in code, with only
 * the navbar title taken from resources.
 */
package com.drarevo.defineezan.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;

public class KerahetVakti extends FragmentActivity {

	private AQuery aq ;
	private Typeface tf ;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kerahetvakti);
        
        initUI() ;
    }
    
    public void initUI() {
    	tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	aq = new AQuery(this) ;
    	
    	aq.id(R.id.kerahet_navbar_tv).text(R.string.kerahet_str).textSize(20).textColor(Color.WHITE).typeface(tf) ;
    	
        // image() sets the shape picture as the view's content, unlike the backgrounds set on
        // other views.
        aq.id(R.id.kerahat_img).image(R.drawable.image_kerahet_shape_t);
       
        // Headings, both dividers and the top bar share #36C6D1; headings use text size 14 against
        // the captions' 13.
        aq.id(R.id.top_1).typeface(tf).text("Akşam Keraheti").textSize(14).textColor(Color.parseColor("#36C6D1")) ;
        aq.id(R.id.top_2).typeface(tf).text("Öğle Keraheti").textSize(14).textColor(Color.parseColor("#36C6D1")) ;
        aq.id(R.id.top_3).typeface(tf).text("Sabah Keraheti").textSize(14).textColor(Color.parseColor("#36C6D1")) ;
        
        aq.id(R.id.center_1).typeface(tf).text("40-45 dakika\nhiçbir namaz\nkılınmaz").textSize(13).textColor(Color.BLACK) ;
        aq.id(R.id.center_2).typeface(tf).text("40-45 dakika\nhiçbir namaz\nkılınmaz").textSize(13).textColor(Color.BLACK) ;
        aq.id(R.id.center_3).typeface(tf).text("40-45 dakika\nhiçbir namaz\nkılınmaz").textSize(13).textColor(Color.BLACK) ;
        
        aq.id(R.id.dikey_1).backgroundColor(Color.parseColor("#36C6D1")) ;
        aq.id(R.id.dikey_2).backgroundColor(Color.parseColor("#36C6D1")) ;
        
        
        aq.id(R.id.top_bar).backgroundColor(Color.parseColor("#36C6D1")) ;
      }
    
    
}
