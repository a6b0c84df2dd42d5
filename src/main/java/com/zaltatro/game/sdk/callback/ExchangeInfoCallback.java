/*
 * Failure-only callback; it declares no success method, only onFailure with errmsg.
 */
package com.zaltatro.game.sdk.callback;

public interface ExchangeInfoCallback {
	public void onFailure(String errmsg);
}
