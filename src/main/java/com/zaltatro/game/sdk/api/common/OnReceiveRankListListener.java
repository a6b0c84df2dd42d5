/*
 * Answer and error share one String, so the implementer must tell them apart.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * Receives the ranking list answer (or the error text) on the main thread.
 */
public interface OnReceiveRankListListener {

	public void handleResult(String result);
}
