/*
 * Reports a query: success with an order id, or failure with a message.
 */
package com.zaltatro.game.sdk.callback;

public interface QueryCallback {
	public void onSuccess(String orderId);
	public void onFailure(String msg);
}
