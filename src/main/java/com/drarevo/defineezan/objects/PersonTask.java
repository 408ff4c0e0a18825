/*
 * Mutable holder for five string values, filled by the constructor and read or replaced one at a
 * time through getters and setters.
 */
package com.drarevo.defineezan.objects;

public class PersonTask {

	private String task_id;
	private String name;
	/**
	 * Any string is accepted here; this class defines no fixed set of allowed state values.
	 */
	private String task_state;
	private String p_id;
	private String admin_id;


	/**
	 * All five parameters are strings in field order, so two swapped ids compile without error and
	 * only surface as wrong data later.
	 */
	public PersonTask(String task_id, String name, String task_state, String p_id, String admin_id) {
		this.task_id = task_id;
		this.name = name;
		this.task_state = task_state;
		this.p_id = p_id;
		this.admin_id = admin_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTask_state() {
		return task_state;
	}

	public void setTask_state(String task_state) {
		this.task_state = task_state;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(String admin_id) {
		this.admin_id = admin_id;
	}
}
