/*
 * Reports an order's result: plain success, or failure with message and code.
 */
package com.zaltatro.game.sdk.callback;

public interface OrderCallback {
	public void onSuccess();
	public void onFailure(String msg, String code);
}
