/*
 * Mutable holder for four string values that are set together by the constructor and then read or
 * replaced one at a time through the accessors; no value is checked, so any may be null.
 */
package com.drarevo.defineezan.objects;

public class EyaletObject {

	private String id;
	private String diyanet_eyalet_id;
	private String name;
	private String ulke_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiyanet_eyalet_id() {
		return diyanet_eyalet_id;
	}

	public void setDiyanet_eyalet_id(String diyanet_eyalet_id) {
		this.diyanet_eyalet_id = diyanet_eyalet_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUlke_id() {
		return ulke_id;
	}

	public void setUlke_id(String ulke_id) {
		this.ulke_id = ulke_id;
	}

	/**
	 * Arguments follow the field declaration order, and all four are strings, so the compiler will
	 * not catch two swapped arguments.
	 */
	public EyaletObject(String id, String diyanet_eyalet_id, String name, String ulke_id) {
		this.id = id;
		this.diyanet_eyalet_id = diyanet_eyalet_id;
		this.name = name;
		this.ulke_id = ulke_id;
	}
}
