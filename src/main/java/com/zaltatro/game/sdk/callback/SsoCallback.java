/*
 * Reports a result as the values text, or an int error code on error.
 */
package com.zaltatro.game.sdk.callback;

public interface SsoCallback {
	public void onComplete(String values);
	public void onError(int errorCode);
}
