/*
 * Mutable holder for seven string values, all set at once by the constructor and then read or
 * replaced one at a time through matching getters and setters, with no validation of any value.
 */
package com.drarevo.defineezan.objects;

public class LocalPushObject {

	private String group_id;
	private String name;
	private String ad2;
	private String task_id;
	private String name_inside;
	/**
	 * sum and length are stored as strings, so a caller that needs numbers must parse them and
	 * deal with null or non-numeric text itself.
	 */
	private String sum;
	private String length;

	/**
	 * Seven string parameters in field order, so swapping two arguments compiles without error and
	 * only shows up as wrong data later.
	 */
	public LocalPushObject(String group_id, String name, String ad2, String task_id, String name_inside, String sum, String length) {
		this.group_id = group_id;
		this.name = name;
		this.ad2 = ad2;
		this.task_id = task_id;
		this.name_inside = name_inside;
		this.sum = sum;
		this.length = length;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAd2() {
		return ad2;
	}

	public void setAd2(String ad2) {
		this.ad2 = ad2;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getName_inside() {
		return name_inside;
	}

	public void setName_inside(String name_inside) {
		this.name_inside = name_inside;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
