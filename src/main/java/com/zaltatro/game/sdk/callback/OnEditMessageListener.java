/*
 * Edit outcome with a bare success signal and an error string on failure.
 */
package com.zaltatro.game.sdk.callback;

public interface OnEditMessageListener {
	public void onSuccess();
	public void onFailed(String error);
}
