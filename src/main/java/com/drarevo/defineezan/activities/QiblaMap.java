/*
 * Shows a map centered on the device's position with a red geodesic line from that position to a
 * fixed target point. onCreate gets the map from the fragment, turns on the my-location layer,
 * reads the position from GPSTracker, draws the line and zooms the camera to level 14 there. When
 * the map is null, a toast reports it and no line is drawn and the camera does not move.
 */
package com.drarevo.defineezan.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.GPSTracker;

public class QiblaMap extends  FragmentActivity{

	private AQuery aq;
	private Typeface tf;
	/**
	 * The fixed endpoint of every line, latitude then longitude in degrees.
	 */
	private final Double latQibla = 21.422537, lngQibla = 39.826136;
	private GoogleMap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		setContentView(R.layout.activity_qibla_map);
		aq	= new AQuery(this);
		aq.id(R.id.qibla_navbar_tv).text("Kıble").typeface(tf).textColor(Color.WHITE).textSize(20);
		// getMap can return null, for example when Google Play services is unavailable, so each
		// later use of map checks for null.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMap();
		if(map != null){map.setMyLocationEnabled(true);}  //  enable current location button on map view
		
		GPSTracker gps = new GPSTracker(this);
		// The position is read once here, so the line is drawn once and does not follow the device
		// as it moves.
		drawPathToQibla(gps.getLatitude(), gps.getLongitude());
		if(map != null){map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 14));}
	}
	
	public void drawPathToQibla(Double lat, Double lng){
		// Returning early after the message means addPolyline never runs on a null map.
		if(map == null){toast("Google Maps hata verdi."); return;}
		
		 // A single two-point segment in red, 5 px wide, drawn along the great circle, the way
		 // the qibla direction runs.
		 PolylineOptions line = new PolylineOptions()
		 						.add(new LatLng(lat, lng), 
		 							 new LatLng(latQibla, lngQibla))
		 							 .width(5).color(Color.RED).geodesic(true);
		 map.addPolyline(line);
	}

	/**
	 * Inflates custom_toast, sets val as its text and shows it centered for the short duration.
	 */
	public void toast(String val){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	
}
