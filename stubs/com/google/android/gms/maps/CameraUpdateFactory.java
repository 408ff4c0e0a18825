/*
 * Stand-in for Google Play Services Maps' CameraUpdateFactory (com.google.android.gms.maps,
 * play-services-maps), which no registry serves: the one factory method QiblaMap calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * No MapsInitializer call is needed first, unlike the library.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
