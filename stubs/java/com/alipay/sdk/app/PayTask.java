package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service). Nothing is ever paid: pay() answers
 * as if the user cancelled, in the result form the SDK gives ("resultStatus={6001};memo={...};result={}").
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
