/*
 * Holds a user session's state in plain fields. Unlike the other entities here, it does not
 * implement IEntity.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 
 * 用户会话信息
 * 
 */
public class SessionInfo {

	/**
	 * sessionTime is a long with no unit fixed here.
	 */
	private long sessionTime;
	private int retryCount;
	private boolean guest;
	private String token;
	private int userType;

	/**
	 * status and errorCode start at 0, guest at false and token at null until set; no setter
	 * checks or derives a value.
	 */
	private int status;
	private int errorCode;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}

	public long getSessionTime() {
		return sessionTime;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

}
