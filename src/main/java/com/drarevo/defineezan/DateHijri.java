/*
 * Turns today's date, moved by the stored day offset, into a Hijri day, month name, year and month
 * number by arithmetic on the count of local days since the epoch. No calendar table is read. A
 * DateHijri must be constructed before HicriTarihYaz runs, because the prefs are read through the
 * static context.
 */
package com.drarevo.defineezan;

import android.content.Context;

import com.drarevo.defineezan.objects.SharedPrefs;

import java.util.Calendar;

/**
 * Today's Hijri date, shifted by the offset in days that Settings stores under "sapma". The
 * constructor only keeps the context (MainActivity builds this in a field initialiser), and the
 * static HicriTarihYaz reads the prefs through it.
 */
public class DateHijri {
	
	/**
	 * Shared by every instance, so the last DateHijri constructed decides which context
	 * HicriTarihYaz uses.
	 */
	private static Context context;
	
	public DateHijri(Context context) {
		DateHijri.context = context;
	}
	
     public static String[] HicriTarihYaz(){
		
		final String[] ay_adi={"Muharrem","Safer","Rebi\u00fclevvel","Rebi\u00fclahir",
    			"Cemaziyelevvel","Cemaziyelahir","Recep","\u015eaban","Ramazan","\u015eevval",
    			"Zilkade","Zilhicce"};
		
		Calendar bugun_tarih=Calendar.getInstance();
		bugun_tarih.add(Calendar.DAY_OF_MONTH, new SharedPrefs(context).loadData("sapma"));
		
		// Days by the local date: the zone's offset is added before dividing
		long t_gunler = Math.round((bugun_tarih.getTimeInMillis()+bugun_tarih.get(Calendar.ZONE_OFFSET)
				+bugun_tarih.get(Calendar.DST_OFFSET))/86400000L);
		// The years are rounded rather than truncated, so kalan can come out negative; the month
		// and day steps below absorb that.
		long h_yil = Math.round(t_gunler/354.37419);
		double kalan = t_gunler-(h_yil*354.37419);
		double h_aylar = Math.round(kalan/29.531182);
		double h_gunler = kalan-(h_aylar*29.531182);
		
		h_yil = h_yil+1389;
		h_aylar = h_aylar+10;
		h_gunler = h_gunler+23;
		
		// Example: a day value of 31.0 rounds to 31, so the month goes up by one and the day
		// becomes round(1.47) = 1. A value of 30.2 rounds to 30 and stays day 30.
		if(h_gunler>29.531188 && Math.round(h_gunler)!=30){
			h_aylar = h_aylar+1;
			h_gunler = Math.round(h_gunler-29.531182);
		} else {
			h_gunler = Math.round(h_gunler);
		}
		
		if(h_aylar>12){
			h_aylar  = h_aylar-12;
			h_yil = h_yil+1;
		}
		
	    // Slot 3 holds the month as a double's string, for example "9.0".
	    String[] hicriTarih = {String.valueOf((int)h_gunler),
	    		ay_adi[(int)h_aylar-1],
	    		String.valueOf(h_yil),
	    		String.valueOf(h_aylar)};
		
		return hicriTarih;
		
	}
    

}
