/*
 * Holds task_id and task_value as fixed strings. There are no setters, so a changed value needs a
 * new object.
 */
package com.drarevo.defineezan.objects;

/**
 * A task and the value entered for it.
 */
public class RaporEditObject {

	private String task_id;
	private String task_value;

	public RaporEditObject(String task_id, String task_value) {
		this.task_id = task_id;
		this.task_value = task_value;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getTask_value() {
		return task_value;
	}
}
