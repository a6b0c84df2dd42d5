/*
 * Reports a payment: success with the kbLeft text, or failure with a message.
 */
package com.zaltatro.game.sdk.callback;

public interface PayCallback {
	public void onSuccess(String kbLeft);
	public void onFailure(String msg);
}
