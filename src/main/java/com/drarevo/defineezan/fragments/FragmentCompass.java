/*
 * Turns the device heading from the orientation sensor into three rotating compass views, one of
 * which points toward the fixed coordinate held in latQibla and lngQibla. onCreateView themes the
 * arrow, computes the great-circle bearing from the current GPS position once, and shows a hint
 * toast. onResume and onPause attach and detach the sensor listener, and each reading in
 * onSensorChanged animates every view from its last angle to the new one. shakeAlert, its helpers
 * and showDialog share the acceleration fields and the dialogClosed flag.
 */
package com.drarevo.defineezan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.QiblaMap;
import com.drarevo.defineezan.objects.GPSTracker;

public class FragmentCompass extends Fragment implements SensorEventListener{

	private AQuery aq;
	private SensorManager mSensorManager;
	/**
	 * Target point in degrees; setAngleInDegree converts both values to radians before use.
	 */
	private final Double latQibla=21.423333;
	private final Double lngQibla=39.823333;
	/**
	 * Bearing from the device to the target in degrees, -180 to 180; null until setAngleInDegree
	 * runs in onCreateView, which comes before onResume starts the sensor readings that use it.
	 */
	private Double angleInDegrees;
	private Dialog dialog;
	/**
	 * End angles of the last animation for each view, used as the start of the next one so a view
	 * turns on from where it stopped instead of jumping back to 0.
	 */
	private float currentTargetDegree=0f; 
	private float currentArrowDegree=0f;
	private float currentCircleDegree=0f;
	private float xAccel, yAccel, zAccel;
	private float xPreviousAccel, yPreviousAccel, zPreviousAccel;
	/**
	 * True until the first acceleration reading, which updateAccelParameters then uses as its own
	 * previous value.
	 */
	private boolean firstUpdate=true;
	private final float shakeThreshold=1.5f;
	private boolean shakeInitiated = false;
	/**
	 * Starts false, so executeShakeAction cannot run until a dialog from showDialog has closed.
	 */
	private boolean dialogClosed=false;
	@Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_compass_layout, container, false);

		aq=new AQuery(root);

		aq.id(R.id.compass_target).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(getActivity(),QiblaMap.class);
				startActivity(i);

			}
		});
		SharedPreferences themePrefs=getActivity().getSharedPreferences("define",Context.MODE_PRIVATE);
		// Values outside 0 to 3 leave the arrow with its layout background; with no saved theme
		// the default 0 picks the first drawable.
		int theme=themePrefs.getInt("theme", 0);
		switch (theme) {
		case 0:
			aq.id(R.id.compass_arrow).background(R.drawable.bg_home_indicator_t);
			break;
		case 1:
			aq.id(R.id.compass_arrow).background(R.drawable.bg_home_indicator_b);	
			break;
		case 2:
			aq.id(R.id.compass_arrow).background(R.drawable.bg_home_indicator_k);
			break;
		case 3:
			aq.id(R.id.compass_arrow).background(R.drawable.bg_home_indicator_m);
			break;
		default:
			break;
		}

		mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		// The bearing is computed only here, from the position at view creation.
		setAngleInDegree();
		
		// Any exception while building or showing the toast, such as from a null container, is
		// ignored so the view is still returned.
		try {
			toast("Lütfen sağlıklı sonuç almak için herhangi bir parazit kaynağından uzaklaşın veya cihazınızı 8 şeklinde hareket ettirin.",container);

		}
		catch (Exception exc)
		{
		}
		return root;
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		// Registering here and unregistering in onPause means readings arrive only while the
		// fragment is resumed.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(
				Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		mSensorManager.unregisterListener(this);
	}
	@Override
	public void onSensorChanged(SensorEvent event) 
	{


		// For the orientation sensor values[0] is the azimuth in degrees clockwise from north,
		// rounded here to whole degrees.
		float targetDegree = Math.round(event.values[0]);

		// Heading minus bearing; rotating by its negative leaves the arrow at bearing minus
		// heading. With heading 100 and bearing 151.6 the arrow ends 51.6 degrees clockwise,
		// toward the target relative to the top of the device.
		float arrowDegree=(float)(Math.round(event.values[0])-angleInDegrees);


		float circleDegree=Math.round(event.values[0])+10;	 


		// Each view rotates about its own centre, from its last end angle to the negated new
		// value, so it turns against the device heading.
		RotateAnimation targetRotation = new RotateAnimation(
				currentTargetDegree, 
				-targetDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,
				0.5f);
		RotateAnimation arrowRotation = new RotateAnimation(
				currentArrowDegree, 
				-arrowDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,
				0.5f);

		RotateAnimation circleRotation = new RotateAnimation(
				currentCircleDegree, 
				-circleDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,
				0.5f);
		targetRotation.setDuration(1000); 
		arrowRotation.setDuration(1000);
		circleRotation.setDuration(1000);
		// Fill-after keeps each view at its end angle once the one-second animation finishes
		// instead of snapping back.
		targetRotation.setFillAfter(true);
		arrowRotation.setFillAfter(true);
		circleRotation.setFillAfter(true);
		aq.id(R.id.compass_target).animate(targetRotation);
		aq.id(R.id.compass_arrow).animate(arrowRotation);
		aq.id(R.id.compass_circle).animate(circleRotation);

		// The next reading starts its animations from these end angles.
		currentTargetDegree = -targetDegree;
		currentArrowDegree=-arrowDegree;
		currentCircleDegree=-circleDegree;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}

	/**
	 * Two-step check: the first changed reading arms it, a second consecutive changed reading runs
	 * the action only while dialogClosed is true, and a quiet reading disarms it.
	 */
	public void shakeAlert(SensorEvent event){
		// The update must run first so isAccelerationChanged compares this reading with the one
		// before it.
		updateAccelParameters(event.values[0], event.values[1], event.values[2]);
		if((!shakeInitiated) && isAccelerationChanged()){
			shakeInitiated = true;
		}else if(shakeInitiated && isAccelerationChanged()){
			if(shakeInitiated&&dialogClosed)
			{
			   executeShakeAction();
			}	
		}
		else if(shakeInitiated && !isAccelerationChanged()){
			shakeInitiated = false;
		}
		
	}


	private void updateAccelParameters(float xNewAccel, float yNewAccel, float zNewAccel) {
		// On the first reading previous and current are equal, so its deltas are 0 and it can
		// never count as a change.
		if(firstUpdate){
			xPreviousAccel = xNewAccel;
			yPreviousAccel = yNewAccel;
			zPreviousAccel = zNewAccel;
			firstUpdate = false;
		}
		else{
			xPreviousAccel = xAccel;
			yPreviousAccel = yAccel;
			zPreviousAccel = zAccel;
		}
		xAccel = xNewAccel;
		yAccel = yNewAccel;
		zAccel = zNewAccel;
	}

	/** 
	 * Calculates if the acceleration difference between the current and previous values of 
	 * at least two axis are bigger than the threshold 
	 * 
	 * @return 
	 * 		true 	If yes
	 * 	    false 	If no
	 */
	private boolean isAccelerationChanged() {
		// Example with threshold 1.5: deltas 2.0, 1.6 and 0.3 give true through x and y; 2.0, 0.2
		// and 0.3 give false since only one axis exceeds it.
		float deltaX = Math.abs(xPreviousAccel - xAccel);
		float deltaY = Math.abs(yPreviousAccel - yAccel);
		float deltaZ = Math.abs(zPreviousAccel - zAccel);
		return (deltaX > shakeThreshold && deltaY > shakeThreshold) ||
				(deltaX > shakeThreshold && deltaZ > shakeThreshold) ||
				(deltaY > shakeThreshold && deltaZ > shakeThreshold);
	}

	private void executeShakeAction() {
	}


	/**
	 * The initial bearing of the great circle to the qibla: atan2 of its east and north parts gives
	 * degrees clockwise from north, from -180 to 180. From Istanbul it is about 151.6, from New York
	 * about 58.5.
	 */
	private void setAngleInDegree()
	{
		GPSTracker gps=new GPSTracker(getActivity());
		Double lat=Math.toRadians(gps.getLatitude());
		Double lng=Math.toRadians(gps.getLongitude());
		// xcord is the north part and ycord the east part of the direction to the target, so
		// atan2(ycord, xcord) measures clockwise from north.
		Double xcord=Math.cos(lat)*Math.sin(Math.toRadians(latQibla))-Math.sin(lat)*Math.cos(Math.toRadians(latQibla))*Math.cos(Math.toRadians(lngQibla)-lng);
		Double ycord=Math.sin(Math.toRadians(lngQibla)-lng)*Math.cos(Math.toRadians(latQibla));
		angleInDegrees=(180/Math.PI)*Math.atan2(ycord, xcord);
		
	}
	public void showDialog() 
	{
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle("Pusula");


		TextView text = (TextView) dialog.findViewById(R.id.dialog_tv);
		text.setText("Lütfen sağlıklı sonuç almak için herhangi bir parazit kaynağından uzaklaşın veya cihazınızı 8 şeklinde hareket ettirin.");


		dialog.show();
		// dialogClosed stays false until the dialog closes 2000 ms later, which blocks executeShakeAction
		// while the dialog is shown.
		dialogClosed=false;
		// new Handler() binds to the calling thread's looper, so the closing runnable runs on that
		// thread after 2000 ms.
		final android.os.Handler handler = new android.os.Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				try
				{
					// If closing throws, the exception is ignored and dialogClosed stays false.
					dialog.cancel();
					dialog.dismiss();
					dialogClosed=true;
				}
				catch (Exception exc)
				{

				}
			}};
			handler.postDelayed(runnable, 2000);

	}
	public void toast(String val,ViewGroup vi)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// vi is searched for toast_layout_root, which becomes the inflation root; a null vi throws
		// here.
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) vi.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
