/*
 * Extends GameInfo with an integer return code, a message, a detail and a URL. Unlike BaseResponse
 * it has no success helper, so callers must interpret retCode themselves.
 */
package com.zaltatro.game.sdk.entity;

public class StatusResponse extends GameInfo {
	private int retCode;
	private String message;
	private String detail;
	private String url;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public String getDetail() {
		return detail;
	}

	public String getUrl() {
		return url;
	}
}
