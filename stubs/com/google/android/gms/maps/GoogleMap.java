/*
 * Stand-in for Google Play Services Maps' GoogleMap (com.google.android.gms.maps,
 * play-services-maps), which no registry serves. There are no map tiles here: the map keeps
 * what it is given (lines, camera target, the my-location setting) and shows it as plain text
 * in its SupportMapFragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private TextView view;

	GoogleMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		show();
	}

	/**
	 * Returns nothing here, unlike the library, which returns the Polyline it drew so that it can
	 * be changed or removed later.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		show();
	}

	/** Moves the camera at once. */
	public void animateCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	/** The fragment hands in its view, or null when the view goes. */
	void setView(TextView view) {
		this.view = view;
		show();
	}

	private void show() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (PolylineOptions line : polylines) {
			text.append("Line:");
			for (int i = 0; i < line.getPoints().size(); i++) {
				text.append(i == 0 ? " " : " -> ").append(line.getPoints().get(i));
			}
			text.append(String.format(" (width %s, color #%08X%s)\n", line.getWidth(), line.getColor(),
					line.isGeodesic() ? ", geodesic" : ""));
		}
		if (camera != null) {
			text.append("Camera: ").append(camera.target).append(", zoom ").append(camera.zoom).append('\n');
		}
		text.append("My location: ").append(myLocationEnabled ? "on" : "off");
		view.setText(text);
	}
}
