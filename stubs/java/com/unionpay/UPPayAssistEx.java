package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment SDK's entry (a billing service): startPayByJAR opens the
 * payment activity it is given (the stand-in com.unionpay.uppay.PayActivity) for a result, with the
 * transaction number and mode. Nothing is ever paid: that activity answers "cancel".
 */
public class UPPayAssistEx {

	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
