/*
 * Keeps the ten values of one row as strings, unparsed, and only reads them back. Because tarih
 * uses the 'yyyy-MM-dd' form, comparing two tarih strings as text orders them by date.
 */
package com.drarevo.defineezan.objects;

/**
 * One day of prayer times for one city, as stored in ezanvakitleri. tarih is 'yyyy-MM-dd'.
 */
public class ImsakiyeObject {

	private String id;
	private String tarih;
	private String imsak;
	private String gunes;
	private String ogle;
	private String ikindi;
	private String aksam;
	private String yatsi;
	private String sehir_id;
	private String sehir_adi;

	/**
	 * Every parameter is a String, so swapped arguments still compile. Callers must keep this
	 * exact order: id, tarih, the six times from imsak to yatsi, sehir_id, then sehir_adi.
	 */
	public ImsakiyeObject(String id, String tarih, String imsak, String gunes, String ogle, String ikindi, String aksam, String yatsi, String sehir_id, String sehir_adi) {
		this.id = id;
		this.tarih = tarih;
		this.imsak = imsak;
		this.gunes = gunes;
		this.ogle = ogle;
		this.ikindi = ikindi;
		this.aksam = aksam;
		this.yatsi = yatsi;
		this.sehir_id = sehir_id;
		this.sehir_adi = sehir_adi;
	}

	public String getId() {
		return id;
	}

	public String getTarih() {
		return tarih;
	}

	public String getImsak() {
		return imsak;
	}

	public String getGunes() {
		return gunes;
	}

	public String getOgle() {
		return ogle;
	}

	public String getIkindi() {
		return ikindi;
	}

	public String getAksam() {
		return aksam;
	}

	public String getYatsi() {
		return yatsi;
	}

	public String getSehir_id() {
		return sehir_id;
	}

	public String getSehir_adi() {
		return sehir_adi;
	}
}
