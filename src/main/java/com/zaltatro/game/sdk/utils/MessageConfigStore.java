/*
 * Reads and writes one string under the push_message_config key of the private setting
 * preferences. getConfig gives an empty string when nothing is stored.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

/**
 * Keeps the push settings of MessageService: a JSON object of package name to the highest message
 * type that package takes, in the private "setting" preferences file.
 */
public class MessageConfigStore {

	public static String getConfig(Context context) {
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getString("push_message_config", "");
	}

	public static void setConfig(Context context, String json) {
		// commit writes synchronously before it returns, so a read right after sees the new value.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("push_message_config", json).commit();
	}
}
