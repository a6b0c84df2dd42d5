/*
 * Callback with three separate results: a list of names, a ready User, and a username and password
 * pair through onInfo.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

import java.util.ArrayList;

public interface UserCallback {
	public void onNamesLoaded(ArrayList<String> names);
	public void onUserReady(User user);
	public void onInfo(String username, String password);
}
