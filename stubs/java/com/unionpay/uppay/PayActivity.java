package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment screen (a billing service). It pays nothing: it returns at
 * once with the extra "pay_result" = "cancel", as when the user cancels the payment.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always cancel; the SDK can also report success.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
