/*
 * Mutable holder for three string values, set together by the constructor and changed one at a
 * time through setters.
 */
package com.drarevo.defineezan.objects;

public class MevcutSehirlerimObject {

	private String id;
	private String sehir_id;
	private String sehir_adi;

	/**
	 * Parameter order matches the fields, and no value is checked here.
	 */
	public MevcutSehirlerimObject(String id, String sehir_id, String sehir_adi) {
		this.id = id;
		this.sehir_id = sehir_id;
		this.sehir_adi = sehir_adi;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSehir_id() {
		return sehir_id;
	}

	public void setSehir_id(String sehir_id) {
		this.sehir_id = sehir_id;
	}

	public String getSehir_adi() {
		return sehir_adi;
	}

	public void setSehir_adi(String sehir_adi) {
		this.sehir_adi = sehir_adi;
	}
}
