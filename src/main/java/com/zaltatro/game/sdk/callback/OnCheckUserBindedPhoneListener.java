/*
 * Bound-phone check outcome: onChecked gets a phone string, onFailed an error.
 */
package com.zaltatro.game.sdk.callback;

public interface OnCheckUserBindedPhoneListener {
	public void onChecked(String phone);
	public void onFailed(String error);
}
