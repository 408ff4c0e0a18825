/*
 * Keeps six strings exactly as passed and only returns them. cover, pdf and store_link are neither
 * parsed nor checked here.
 */
package com.drarevo.defineezan.objects;

/**
 * One book of the library. file_size is the size text the server sends.
 */
public class KutuphaneObject {

	private String id;
	private String name;
	private String cover;
	private String pdf;
	private String store_link;
	private String file_size;

	/**
	 * All six parameters are Strings, so only the argument order tells them apart at each call
	 * site.
	 */
	public KutuphaneObject(String id, String name, String cover, String pdf, String store_link, String file_size) {
		this.id = id;
		this.name = name;
		this.cover = cover;
		this.pdf = pdf;
		this.store_link = store_link;
		this.file_size = file_size;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getPdf() {
		return pdf;
	}

	public String getStore_link() {
		return store_link;
	}

	public String getFile_size() {
		return file_size;
	}
}
