/*
 * Code request outcome; failure reports both a message and a code string.
 */
package com.zaltatro.game.sdk.callback;

public interface OnRequestValidateCodeListener {
	public void onSuccess();
	public void onFailed(String msg, String code);
}
