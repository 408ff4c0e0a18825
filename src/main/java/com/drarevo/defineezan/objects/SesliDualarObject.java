/*
 * Keeps id, name and url as passed. The url is not checked or parsed here, and nothing changes
 * after construction.
 */
package com.drarevo.defineezan.objects;

/**
 * One audio prayer (or video) with its download url.
 */
public class SesliDualarObject {

	private String id;
	private String name;
	private String url;

	public SesliDualarObject(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
