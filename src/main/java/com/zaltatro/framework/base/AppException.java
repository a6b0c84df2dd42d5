/*
 * A request failure that keeps an int type alongside the message and cause: the HTTP status for a
 * server error, or NETWORK (-1) when no answer was read.
 */
package com.zaltatro.framework.base;

/**
 * Failure of a request. The type is the HTTP status when the server answered with an error,
 * or NETWORK when no answer was read.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int NETWORK = -1;

	private final int type;

	public AppException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
