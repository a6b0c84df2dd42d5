/*
 * Stand-in for the TalkingData game analytics SDK's mission events (an analytics service, not
 * rebuilt): only the members TalkingGame calls. It logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
	public static void onBegin(String mission) {
		Log.i(TalkingDataGA.TAG, "onBegin " + mission);
	}

	public static void onCompleted(String mission) {
		Log.i(TalkingDataGA.TAG, "onCompleted " + mission);
	}

	public static void onFailed(String mission, String reason) {
		Log.i(TalkingDataGA.TAG, "onFailed " + mission + " " + reason);
	}
}
