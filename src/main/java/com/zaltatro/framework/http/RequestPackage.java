/*
 * KGHttpClient's open() reads the type, URL, query suffix, POST body and headers; it never calls
 * getSettings.
 */
package com.zaltatro.framework.http;

import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * What KGHttpClient needs to send one request.
 */
public interface RequestPackage {

	/** 1 = GET getUrl() + getGetRequestParams(); 2 = POST getPostRequestEntity() to getUrl(). */
	int getRequestType();

	/**
	 * For a GET the params string is appended as-is, so this URL must already contain "?", as in
	 * "index.php?r=...".
	 */
	String getUrl();

	/** "&k=v&k=v" appended to the URL for a GET, or "". */
	String getGetRequestParams();

	/** The POST body, or null. */
	HttpEntity getPostRequestEntity();

	Hashtable<String, String> getRequestHeaders();

	/** May be null. */
	Hashtable<String, Object> getSettings();
}
