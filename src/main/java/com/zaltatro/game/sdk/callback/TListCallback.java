/*
 * Delivers the loaded list of LoginCredential items, or an error message instead.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.LoginCredential;

import java.util.ArrayList;

public interface TListCallback {
	public void onItemsLoaded(ArrayList<LoginCredential> items);
	public void onError(String error);
}
