/*
 * Exchange outcome: success carries the coins value as text, failure a message.
 */
package com.zaltatro.game.sdk.callback;

public interface ExchangeCallback {
	public void onSuccess(String coins);
	public void onFailure(String msg);
}
