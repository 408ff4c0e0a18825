/*
 * Holds the strings mesaj, baslik and id exactly as given. There are no setters, so the fields
 * never change after construction.
 */
package com.drarevo.defineezan.objects;

/**
 * One announcement; the message comes first.
 */
public class DuyuruObject {

	private String mesaj;
	private String baslik;
	private String id;

	public DuyuruObject(String mesaj, String baslik, String id) {
		this.mesaj = mesaj;
		this.baslik = baslik;
		this.id = id;
	}

	public String getMesaj() {
		return mesaj;
	}

	public String getBaslik() {
		return baslik;
	}

	public String getId() {
		return id;
	}
}
