/*
 * Callback for loading a single GameItem: onResult receives the item, and onError receives an
 * error string.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.GameItem;

public interface DataCallback {
	public void onResult(GameItem item);
	public void onError(String error);
}
