/*
 * Single callback that takes the request's result as one String, with no separate failure method.
 */
package com.zaltatro.game.sdk.callback;

public interface OnRequestGamecenterRedPointListener {
	public void onResult(String result);
}
