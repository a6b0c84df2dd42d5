/*
 * Stand-in for the China Unicom pay SDK's entry (billing, not rebuilt): initSDK keeps nothing and
 * starts nothing, so the listener never hears of a payment.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	private static final Utils INSTANCE = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
	}
}
