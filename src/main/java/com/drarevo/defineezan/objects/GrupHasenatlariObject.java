/*
 * Pairs an id string with a name string, both set in the constructor and never changed.
 */
package com.drarevo.defineezan.objects;

/**
 * One task a new group can choose.
 */
public class GrupHasenatlariObject {

	private String id;
	private String name;

	public GrupHasenatlariObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
