/*
 * Stand-in for Google Play Services Maps' SupportMapFragment (com.google.android.gms.maps,
 * play-services-maps), which no registry serves: the support Fragment activity_qibla_map holds
 * as <fragment android:name="com.google.android.gms.maps.SupportMapFragment"
 * android:id="@+id/map2" .../>. Its view is a TextView in which its GoogleMap shows what it
 * has been given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		// Never null here, unlike the library, which gives null until the map is ready.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		map.setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map.setView(null);
	}
}
