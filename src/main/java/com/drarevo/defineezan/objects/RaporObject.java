/*
 * Holds four strings, and only value can change later. id, hasenat_id and name stay as built.
 */
package com.drarevo.defineezan.objects;

/**
 * One rapor row joined with its hasenat name.
 */
public class RaporObject {

	private String id;
	private String hasenat_id;
	private String name;
	private String value;

	public RaporObject(String id, String hasenat_id, String name, String value) {
		this.id = id;
		this.hasenat_id = hasenat_id;
		this.name = name;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getHasenat_id() {
		return hasenat_id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Replaces the value in place, so every list or holder that references this object sees the
	 * new value.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
