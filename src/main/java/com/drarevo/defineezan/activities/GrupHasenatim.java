/*
 * Hosts one of two fragments in fragment_container, chosen on every resume from a registration
 * value kept under "state" in the private "register" preferences: with nothing stored the
 * registration fragment is shown, otherwise FragmentGrupHasenatim. switchContent performs the
 * swap.
 */
package com.drarevo.defineezan.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.fragments.FragmentGrupHasenatim;
import com.drarevo.defineezan.fragments.FragmentGrupHasenatimKayit;

public class GrupHasenatim extends FragmentActivity {
	
	private AQuery aq ;
	private Typeface tf ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grup_hasenatimiz);
        
        initUI() ;
	}
	
	private void initUI(){
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	aq = new AQuery(this) ;
    	
	}
	
	public void saveRegisterState(String state) {
		SharedPreferences the_pref = getSharedPreferences("register", MODE_PRIVATE);
		SharedPreferences.Editor the_editor = the_pref.edit();
		// commit writes synchronously; once a non-empty state is saved, the next onResume picks
		// FragmentGrupHasenatim.
		the_editor.putString("state", state);
		the_editor.commit();
	}
	
	public String loadRegisterState() {
		SharedPreferences sp = getSharedPreferences("register",
				MODE_PRIVATE);
		String reg_state = sp.getString("state", "");
		return reg_state;
	}
	
	@Override
	protected void onResume() {

	    super.onResume();
	    
	    
	    // Checked in onResume rather than onCreate, so a state saved while the screen was away
	    // changes the fragment on return.
	    if(loadRegisterState().equals(""))
	    {
	    	FragmentGrupHasenatimKayit kayit = new FragmentGrupHasenatimKayit() ;
	    	switchContent(kayit, 1, "kayit", null) ;
	    	
	    }
	    else
	    {
	    	FragmentGrupHasenatim hasenatimiz = new FragmentGrupHasenatim() ;
	    	switchContent(hasenatimiz, 2, "hasenatimiz", null);	            
	    }
	    
	}
	
    public 
    void switchContent(Fragment fragment , int mfragment_position , String tag , String back) {

    	// With back null the back stack is emptied and the fragment replaced without being
    	// recorded; popBackStack only queues, so the count stays fixed during the loop and one pop
    	// is queued per entry. A non-null back records the replacement under tag.
    	if(back==null)
		{
    		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
        	    getSupportFragmentManager().popBackStack();
        	    
    		}
        	
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container , fragment, tag).commit();
	    	
		}
		else
		{
			
	    	getSupportFragmentManager().beginTransaction().addToBackStack(tag).replace(R.id.fragment_container , fragment, tag).commit();
		}
		
    }

}
