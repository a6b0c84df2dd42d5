/*
 * Reset outcome: a bare success signal, or a failure with error text.
 */
package com.zaltatro.game.sdk.callback;

public interface OnResetPasswordListener {
	public void onSuccess();
	public void onFailed(String error);
}
