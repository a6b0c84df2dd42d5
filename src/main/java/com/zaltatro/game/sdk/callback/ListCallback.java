/*
 * Delivers a loaded list of GameItem objects, or an error string when loading fails.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.GameItem;

import java.util.ArrayList;

public interface ListCallback {
	public void onListLoaded(ArrayList<GameItem> items);
	public void onError(String error);
}
