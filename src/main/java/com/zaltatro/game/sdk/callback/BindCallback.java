/*
 * Outcome of a bind request: no data on success, error text otherwise.
 */
package com.zaltatro.game.sdk.callback;

public interface BindCallback {
	public void onSuccess();
	public void onFailed(String error);
}
