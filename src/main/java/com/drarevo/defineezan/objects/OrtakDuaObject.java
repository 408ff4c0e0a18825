/*
 * Mutable holder with the same three string fields, constructor and accessors as
 * NamazVakitleriObject, and no validation of any value.
 */
package com.drarevo.defineezan.objects;

public class OrtakDuaObject {

	/**
	 * These fields have no access modifier, so classes in this package can reach them directly,
	 * bypassing the setters.
	 */
	String name;
	String remaining_time;
	String music;

	public OrtakDuaObject(String name, String remaining_time, String music) {
		super();

		this.name = name;
		this.remaining_time = remaining_time;
		this.music = music;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemaining_time() {
		return remaining_time;
	}

	public void setRemaining_time(String remaining_time) {
		this.remaining_time = remaining_time;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}
}
