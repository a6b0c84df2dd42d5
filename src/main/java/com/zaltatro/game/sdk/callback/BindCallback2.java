/*
 * Bind outcome whose success passes unixTime and token strings back to the caller.
 */
package com.zaltatro.game.sdk.callback;

public interface BindCallback2 {
	public void onSuccess(String unixTime, String token);
	public void onFailed(String error);
}
