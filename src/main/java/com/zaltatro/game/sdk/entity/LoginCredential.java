/*
 * Mutable holder for a login's token, account, password and session id, each with a getter and
 * setter. It implements neither IEntity nor Serializable, and every value is stored exactly as
 * passed, with no hashing, trimming or null check.
 */
package com.zaltatro.game.sdk.entity;

public class LoginCredential {
	private String token;
	private String account;
	private String password;
	private String sessionId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
