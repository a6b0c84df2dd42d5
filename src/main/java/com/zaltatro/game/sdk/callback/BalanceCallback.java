/*
 * Balance query outcome: onSuccess gets kbLeft as a String, onFailure a message.
 */
package com.zaltatro.game.sdk.callback;

public interface BalanceCallback {
	public void onSuccess(String kbLeft);
	public void onFailure(String msg);
}
