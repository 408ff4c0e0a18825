/*
 * Mutable holder for four string values, with the same shape as EyaletObject except that its
 * second field is diyanet_sehir_id.
 */
package com.drarevo.defineezan.objects;

public class SehirObject {

	private String id;
	private String diyanet_sehir_id;
	private String name;
	private String ulke_id;

	/**
	 * Arguments follow the field order, and nothing is checked, so null or empty values are stored
	 * as given.
	 */
	public SehirObject(String id, String diyanet_sehir_id, String name, String ulke_id) {
		this.id = id;
		this.diyanet_sehir_id = diyanet_sehir_id;
		this.name = name;
		this.ulke_id = ulke_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiyanet_sehir_id() {
		return diyanet_sehir_id;
	}

	public void setDiyanet_sehir_id(String diyanet_sehir_id) {
		this.diyanet_sehir_id = diyanet_sehir_id;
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
}
