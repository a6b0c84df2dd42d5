/*
 * HTTP response model that adds the server's code, message, data and token strings to the
 * framework HttpResponse. isSuccess reduces the outcome to one string comparison on code.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.http.HttpResponse;

public class BaseResponse extends HttpResponse {
	private static final long serialVersionUID = 172606519126072704L;
	private String code;
	private String msg;
	private String data;
	private String token;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isSuccess() {
		// The literal is the receiver, so a null code returns false instead of throwing; values
		// such as "00" or " 0" also count as failure.
		return "0".equals(code);
	}

	/**
	 * The server's prompt, the text shown for a failed result.
	 */
	@Override
	public String getErrorMessage() {
		return token;
	}

}
