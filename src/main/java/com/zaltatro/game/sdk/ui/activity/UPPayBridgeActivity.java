/*
 * Hands a recharge request to the UnionPay payment SDK and returns the outcome to the calling
 * activity. onCreate reads the request_params extra and, after 200 ms, posts background message 1.
 * That handler shows the progress dialog through UI message 2, submits the recharge and posts the
 * result as UI message 3. A successful result with a transaction number starts UnionPay's
 * PayActivity, whose answer arrives in onActivityResult. Every other outcome of message 3, and
 * each of the three recognised pay_result values, ends in finishWithResult.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.api.RechargeSubmitter;
import com.zaltatro.game.sdk.api.RechargeSubmitter.RechargeResult;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联SDK 支付中转的Activity
 *
 */
public class UPPayBridgeActivity extends BaseWorkerFragmentActivity {
	private RankItem requestParams;
	private ProgressDialog progressDialog;
	private Activity hostActivity;
	/**
	 * Codes placed in the pay_result extra; the activity result code itself is always RESULT_OK.
	 */
	private final int RESULT_SUCCESS = 1;
	private final int RESULT_FAIL = 2;
	private final int RESULT_CANCEL = 3;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		requestParams = (RankItem) getIntent().getSerializableExtra("request_params");
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// 点击Activity外部时Activity不关闭
		if (SignUtil.getSdkVersion() >= 11) {
			setFinishOnTouchOutside(false);

		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中……");
		// If request_params is null, the background handler does nothing and this screen stays
		// open.
		sendEmptyBackgroundMessageDelayed(1, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // Only a non-null data intent is handled; a pay_result other than success, fail or cancel
        // (compared ignoring case) leaves the activity open.
        if (data != null) {
            String str = data.getExtras().getString("pay_result");
            if(str.equalsIgnoreCase("success")){
            	finishWithResult(RESULT_SUCCESS, "支付成功！");
            }else if(str.equalsIgnoreCase("fail")){
            	finishWithResult(RESULT_FAIL,"支付失败！");
            }else if(str.equalsIgnoreCase("cancel")){
            	finishWithResult(RESULT_CANCEL,"用户取消了支付！");
            }
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Returns the code and description as extras, dismisses the dialog and finishes; the caller
	 * tells outcomes apart by the pay_result extra.
	 */
	private void finishWithResult(int rechargeResult, String resultDesc) {
		Intent intent = new Intent();
		intent.putExtra("pay_result", rechargeResult);
		intent.putExtra("result_description", resultDesc);
		setResult(RESULT_OK, intent);
		if (progressDialog != null)
			progressDialog.dismiss();
		finish();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 1:
			if (requestParams != null) {
				sendEmptyUiMessage(2);
				RechargeResult result = new RechargeSubmitter()
						.recharge(requestParams);
				Message message = new Message();
				message.what = 3;
				message.obj = result;
				sendUiMessage(message);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Messages that arrive after finishing has begun are ignored.
		if (!isFinishing()) {
			switch (msg.what) {
			case 2:
				if (progressDialog != null) {
					progressDialog.show();
				}
				break;
			case 3:
				if (progressDialog != null)
					progressDialog.dismiss();
				if (msg.obj != null && msg.obj instanceof RechargeResult) {
					RechargeResult result = (RechargeResult) msg.obj;
					if (result.isOk()) {
                        // Payment starts only on a success result with a non-empty transaction
                        // number; the dialog is already dismissed, and this activity stays open
                        // for onActivityResult.
                        if (result.isSuccess() && !TextUtils.isEmpty(result.getTn())) {
                            UPPayAssistEx.startPayByJAR(hostActivity, PayActivity.class, null, null,
                                    result.getTn(), "00");
						} else {
							finishWithResult(RESULT_FAIL, result.getErrorMessage());

						}

					} else {
						finishWithResult(RESULT_FAIL, "网络异常");
					}
				} else {
					// A missing result object, or one of another type, is reported as a network
					// failure.
					finishWithResult(RESULT_FAIL, "网络异常");
				}
				break;
			}
		}
	}
}
