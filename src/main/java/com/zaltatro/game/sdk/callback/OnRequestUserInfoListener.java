/*
 * User info outcome: a User object on success, an error string otherwise.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

public interface OnRequestUserInfoListener {
	public void onSuccess(User user);
	public void onFailed(String error);
}
