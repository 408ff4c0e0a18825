/*
 * Mutable holder for one int id and two string values, all set by the constructor and changed
 * through setters.
 */
package com.drarevo.defineezan.objects;

public class ZikirObject {

	private int zikir_id;
	private String zikir_adi;
	/**
	 * Kept as a string, so a caller that compares it as a number must parse it and handle bad
	 * text.
	 */
	private String esik_degeri;

	public ZikirObject(int zikir_id, String zikir_adi, String esik_degeri) {
		this.zikir_id = zikir_id;
		this.zikir_adi = zikir_adi;
		this.esik_degeri = esik_degeri;
	}

	public int getZikir_id() {
		return zikir_id;
	}

	public void setZikir_id(int zikir_id) {
		this.zikir_id = zikir_id;
	}

	public String getZikir_adi() {
		return zikir_adi;
	}

	public void setZikir_adi(String zikir_adi) {
		this.zikir_adi = zikir_adi;
	}

	public String getEsik_degeri() {
		return esik_degeri;
	}

	public void setEsik_degeri(String esik_degeri) {
		this.esik_degeri = esik_degeri;
	}
}
