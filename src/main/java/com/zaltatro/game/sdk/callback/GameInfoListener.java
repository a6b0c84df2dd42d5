/*
 * Receives the loaded GameConfig on success, or an error string on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.GameConfig;

public interface GameInfoListener {
	
	public void onSuccess(GameConfig config);
	
	public void onFailed(String error);

}
