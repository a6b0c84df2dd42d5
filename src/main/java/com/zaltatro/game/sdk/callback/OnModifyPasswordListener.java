/*
 * Password change outcome: success carries no data, failure an error message.
 */
package com.zaltatro.game.sdk.callback;

public interface OnModifyPasswordListener {
	public void onSuccess();
	public void onFailed(String error);
}
