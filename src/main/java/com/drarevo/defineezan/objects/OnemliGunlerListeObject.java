/*
 * Mutable holder for four string values, set by the constructor and changed through setters, with
 * nothing checked or converted.
 */
package com.drarevo.defineezan.objects;

public class OnemliGunlerListeObject {

	private String id;
	/**
	 * The date is kept as plain text, so sorting or comparing it as a date needs parsing by the
	 * caller.
	 */
	private String date;
	private String gun;
	private String onem;

	public OnemliGunlerListeObject(String id, String date, String gun, String onem) {
		this.id = id;
		this.date = date;
		this.gun = gun;
		this.onem = onem;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGun() {
		return gun;
	}

	public void setGun(String gun) {
		this.gun = gun;
	}

	public String getOnem() {
		return onem;
	}

	public void setOnem(String onem) {
		this.onem = onem;
	}
}
