/*
 * Stand-in for the TalkingData game analytics SDK (an analytics service, not rebuilt): only the
 * members TalkingGame calls. It sends nothing; it logs what it is given under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
	static final String TAG = "TalkingData";

	public static void init(Context context, String appId, String channelId) {
		Log.i(TAG, "init " + appId + " " + channelId);
	}

	public static String getDeviceId(Context context) {
		// This gives Android's ANDROID_ID, unlike the real TalkingData SDK, which returns a device
		// ID of its own.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void onEvent(String eventId, Map<String, Object> data) {
		Log.i(TAG, "onEvent " + eventId + " " + data);
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getName());
	}
}
