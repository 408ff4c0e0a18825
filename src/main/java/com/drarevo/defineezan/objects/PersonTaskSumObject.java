/*
 * Keeps task_id, name and sum as strings set at construction. sum stays text, so any arithmetic on
 * it needs parsing first.
 */
package com.drarevo.defineezan.objects;

/**
 * A person's sum for one task.
 */
public class PersonTaskSumObject {

	private String task_id;
	private String name;
	private String sum;

	public PersonTaskSumObject(String task_id, String name, String sum) {
		this.task_id = task_id;
		this.name = name;
		this.sum = sum;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getName() {
		return name;
	}

	public String getSum() {
		return sum;
	}
}
