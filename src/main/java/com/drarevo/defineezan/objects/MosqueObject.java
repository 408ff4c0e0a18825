/*
 * Holds a name, a numeric distance and a vicinity string, fixed at construction. Distance is
 * already a double, so callers can sort by it without parsing.
 */
package com.drarevo.defineezan.objects;

/**
 * One mosque near the device; distance is in km.
 */
public class MosqueObject {

	private String name;
	private double distance;
	private String vicinity;

	public MosqueObject(String name, double distance, String vicinity) {
		this.name = name;
		this.distance = distance;
		this.vicinity = vicinity;
	}

	public String getName() {
		return name;
	}

	public double getDistance() {
		return distance;
	}

	public String getVicinity() {
		return vicinity;
	}
}
