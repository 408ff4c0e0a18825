/*
 * Holds id, name and admin_id as plain strings set once in the constructor. Nothing checks them,
 * so a null passes straight through to the getters.
 */
package com.drarevo.defineezan.objects;

/**
 * One hasenat group as the server lists it.
 */
public class GroupObject {

	private String id;
	private String name;
	private String admin_id;

	public GroupObject(String id, String name, String admin_id) {
		this.id = id;
		this.name = name;
		this.admin_id = admin_id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAdmin_id() {
		return admin_id;
	}
}
