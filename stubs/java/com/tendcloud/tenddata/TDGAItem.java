/*
 * Stand-in for the TalkingData game analytics SDK's item events (an analytics service, not
 * rebuilt): only the members TalkingGame calls. It logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
	public static void onPurchase(String item, int count, double price) {
		Log.i(TalkingDataGA.TAG, "onPurchase " + item + " " + count + " " + price);
	}

	public static void onUse(String item, int count) {
		Log.i(TalkingDataGA.TAG, "onUse " + item + " " + count);
	}
}
