/*
 * Stand-in for the TalkingData game analytics SDK's virtual currency events (an analytics service,
 * not rebuilt): only the members TalkingGame calls. It logs what it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
	public static void onReward(double amount, String reason) {
		Log.i(TalkingDataGA.TAG, "onReward " + amount + " " + reason);
	}

	public static void onChargeRequest(String orderId, String iapId, double amount, String currency,
			double virtualAmount, String payType) {
		Log.i(TalkingDataGA.TAG, "onChargeRequest " + orderId + " " + iapId + " " + amount + " "
				+ currency + " " + virtualAmount + " " + payType);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i(TalkingDataGA.TAG, "onChargeSuccess " + orderId);
	}
}
