/*
 * Holds one member's ids, name, creation date and a list of PersonTask entries. Only the list gets
 * special handling: it is copied on the way in but returned directly on the way out.
 */
package com.drarevo.defineezan.objects;

import java.util.ArrayList;

/**
 * One group member with his tasks. The tasks list is copied, so the caller may clear
 * its own list afterwards.
 */
public class Person {

	private String person_id;
	private String name;
	private String grup_id;
	private ArrayList<PersonTask> tasks;
	private String admin_id;
	private String create_date;

	public Person(String person_id, String name, String grup_id, ArrayList<PersonTask> tasks, String admin_id, String create_date) {
		this.person_id = person_id;
		this.name = name;
		this.grup_id = grup_id;
		// The copy is shallow: the PersonTask objects are shared with the caller's list. A null
		// list makes the ArrayList constructor throw NullPointerException.
		this.tasks = new ArrayList<PersonTask>(tasks);
		this.admin_id = admin_id;
		this.create_date = create_date;
	}

	public String getPerson_id() {
		return person_id;
	}

	public String getName() {
		return name;
	}

	public String getGrup_id() {
		return grup_id;
	}

	/**
	 * Returns the internal list itself, so anything the caller adds or removes changes this
	 * Person's tasks.
	 */
	public ArrayList<PersonTask> getTasks() {
		return tasks;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public String getCreate_date() {
		return create_date;
	}
}
