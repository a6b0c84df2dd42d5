/*
 * Callback that signals completion through onDone and passes text through onMessage.
 */
package com.zaltatro.game.sdk.callback;

public interface DoneCallback {
	public void onDone();
	public void onMessage(String message);
}
