/*
 * Queries LocationManager once, in the constructor, and keeps only the two coordinates. The
 * getters never refresh them, so a newer fix needs a new GPSTracker.
 */
package com.drarevo.defineezan.objects;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, read once when built: the GPS provider's, else the network
 * provider's. With neither, latitude and longitude are 0.
 */
public class GPSTracker {

	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Returns a cached fix without starting any location request, or null when this provider
		// has none.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Nothing records that no fix was found; the fields simply keep their default 0.0.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
