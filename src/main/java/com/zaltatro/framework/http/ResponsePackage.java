package com.zaltatro.framework.http;

/**
 * Receives the body of a response and later parses it into the caller's result object.
 */
public interface ResponsePackage {

	/** The raw body as read by KGHttpClient. */
	void setContext(byte[] body);

	/** Fills resultEntity from the body handed to setContext. */
	void getResponseData(Object resultEntity);
}
