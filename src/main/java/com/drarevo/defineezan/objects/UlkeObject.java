/*
 * Mutable holder for three string values, set by the constructor and changed one at a time through
 * setters.
 */
package com.drarevo.defineezan.objects;

public class UlkeObject {

	private String ulke_id;
	private String diyanet_id;
	private String name;

	/**
	 * Parameter order matches the fields, and no value is checked.
	 */
	public UlkeObject(String ulke_id, String diyanet_id, String name) {
		this.ulke_id = ulke_id;
		this.diyanet_id = diyanet_id;
		this.name = name;
	}

	public String getUlke_id() {
		return ulke_id;
	}

	public void setUlke_id(String ulke_id) {
		this.ulke_id = ulke_id;
	}

	public String getDiyanet_id() {
		return diyanet_id;
	}

	public void setDiyanet_id(String diyanet_id) {
		this.diyanet_id = diyanet_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
