/*
 * Carries a token string and a success flag, both set only in the constructor. The two are
 * independent of each other, so a false flag can come with any token value.
 */
package com.drarevo.defineezan.objects;

/**
 * A push token and whether registering for it succeeded.
 */
public class Token {

	private String token;
	private boolean success;

	public Token(String token, boolean success) {
		this.token = token;
		this.success = success;
	}

	public String getToken() {
		return token;
	}

	public boolean isSuccess() {
		return success;
	}
}
