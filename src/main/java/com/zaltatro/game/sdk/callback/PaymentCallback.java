/*
 * Reports a payment as success, as failure, or as an error with a message.
 */
package com.zaltatro.game.sdk.callback;

public interface PaymentCallback {
	public void onSuccess();
	public void onFailure();
	public void onError(String msg);
}
