/*
 * Drives a password-recovery form where the user enters an account, the phone bound to it and an
 * SMS code. Work is split over two message queues from the base fragment: UI actions post a
 * request code to the background handler, which calls UserManager and posts a result code to
 * handleUiMessage. The result code is the request code plus 1 for success or plus 2 for failure.
 * Requesting an SMS code takes two round trips: first the account's bound phone is fetched and
 * compared, then the code itself is requested. A successful verify opens ResetPasswordActivity
 * with the returned unixtime and token.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseViewFragment;
import com.zaltatro.game.sdk.callback.BindCallback2;
import com.zaltatro.game.sdk.callback.OnCheckUserBindedPhoneListener;
import com.zaltatro.game.sdk.callback.OnRequestValidateCodeListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.preferences.SettingsStore;
import com.zaltatro.game.sdk.ui.activity.ResetPasswordActivity;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRecoverFragment extends BaseViewFragment {

	/**
	 * Request codes are spaced so that code plus 1 and plus 2 never collide: 1 gives 2 and 3, 4
	 * gives 5 and 6, 7 gives 8 and 9.
	 */
	private final int MSG_VERIFY = 0x01;
	
	private final int MSG_REQUEST_RESET = 0x04;
	/**
	 * Also reused on the UI queue as the countdown tick, where it means something different from
	 * the background request.
	 */
	private final int MSG_SEND_CODE = 0x07;
	
	private Button backButton;
	private LinearLayout bindPhoneLayout;
	private EditText accountEditText;
	private EditText phoneEditText;
	private EditText codeEditText;
	private TextView getCodeText;
	private TextView accountHintText;
	private TextView codeHintText;
	private ScrollView scrollView;
	private LoadingView loadingView;
	
	private Activity activity;
	/**
	 * Seconds left before the code can be requested again. Ticks show 180 down to 0, so the link
	 * stays disabled for about 181 seconds before the value resets to 180.
	 */
	private int countdownSeconds = 180;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Prefill for the account field, read from the arguments in onCreate.
	 */
	private String nickname = "";
	
	/**
	 * Stores the nickname under the same key that onCreate reads and that is later passed on to
	 * ResetPasswordActivity.
	 */
	public static PasswordRecoverFragment newInstance(String nickname) {
		PasswordRecoverFragment fragment = new PasswordRecoverFragment();
		Bundle data = new Bundle();
		data.putString("user_nickname_key", nickname);
		fragment.setArguments(data);
		return fragment;
	}
	
	/**
	 * Finds views by resource name through ResourceUtils and wires the listeners. It needs both
	 * the inflated view and the activity captured in onCreate, so it runs from onActivityCreated.
	 */
	private void initViews() {
		accountHintText = (TextView) findView(ResourceUtils.getId(activity, "kg_tv_account_hint"));
		accountHintText.setText(Html.fromHtml(getString(ResourceUtils.getStringId(activity, "kg_phone_account_tips"))));
		scrollView = (ScrollView) findView(ResourceUtils.getId(activity, "kg_layout_scrollview"));
		bindPhoneLayout = (LinearLayout) findView(ResourceUtils.getId(activity, "kg_layout_bind_phone"));
		loadingView = (LoadingView) findView(ResourceUtils.getId(activity, "kg_loading"));
		loadingView.setText("正在操作，请稍候...");
		accountEditText = (EditText) findView(ResourceUtils.getId(activity, "kg_get_password_accout"));
		accountEditText.setText(nickname);
		accountEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus because hasFocus is ignored. An empty
				// field is skipped so untouched input gets no toast.
				if (!TextUtils.isEmpty(accountEditText.getText().toString())) {
					validateAccount();
				}
			}
		});
		
		phoneEditText = (EditText) findView(ResourceUtils.getId(activity, "kg_get_password_phone"));
		phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
					validatePhone();
				}
			}
		});
		codeHintText = (TextView) findView(ResourceUtils.getId(activity, "kg_get_Dynamic_password_text"));
		getCodeText = (TextView) findView(ResourceUtils.getId(activity, "kg_get_Dynamic_password"));
		codeEditText = (EditText) findView(ResourceUtils.getId(activity, "kg_get_Dynamic_password_edittext"));
		getCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePhone()) {
					// The send counter is stored under key 1 in SettingsStore and is incremented
					// only in the code-sent branch of handleUiMessage. At 5 or more, no request is
					// made.
					if (SettingsStore.getKeyedInt(activity, 1) < 5) {
						// Kept in a field so dismissProgress can close it from whichever result
						// branch ends the flow.
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("提示");
						progressDialog.setMessage("发送中");
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(true);
						progressDialog.show();
						// Starts the first round trip (checkUserBindedPhone). The phone comparison
						// and the actual code request follow in handleUiMessage.
						sendEmptyBackgroundMessage(MSG_SEND_CODE);
					} else {
						showToast("您今天的获取验证码次数已用完");
					}
				}					
			}
		});
		backButton = (Button) findView(ResourceUtils.getId(activity, "kg_summit_get_password_back_button"));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitVerify();
			}
		});
	}
	
	/**
	 * Hides the form behind the loading view before the background verify. Both the success and
	 * the failure branch in handleUiMessage make the form visible again.
	 */
	private void submitVerify() {
		if (validateInputs()) {
			hideSoftInput(activity);
			loadingView.setText("正在验证，请稍后");
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			bindPhoneLayout.setVisibility(View.GONE);
			sendEmptyBackgroundMessage(MSG_VERIFY);
		}
	}
	
	/**
	 * Accepts 4 to 20 ASCII letters or digits and nothing else. For example, "ab12" passes while
	 * "ab_1" and "abc" fail, and null or empty input returns false.
	 */
	private boolean isValidUsername(String username) {
		boolean ret = false;
		if (!TextUtils.isEmpty(username)) {
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4,20}$");
			Matcher matcher = pattern.matcher(username);
			if (matcher.find()) {
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean validateInputs() {
		// Short-circuits, so only the first failing check shows its toast.
		return validateAccount() && validatePhone() && validateCode();
	}
	
	/**
	 * Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 8. For
	 * example, 13812345678 passes and 12812345678 fails.
	 */
	private boolean isValidPhone(String phone) {
		boolean ret = false;
		if (!TextUtils.isEmpty(phone)) {
			Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}$");
			Matcher matcher = pattern.matcher(phone);
			if (matcher.find()) {
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean validateCode() {
		boolean ret = true;
		if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
			ret = false;
			showToast("请输入验证码");
		}
		return ret;
	}
	
	private boolean validateAccount() {
		boolean ret = true;
		// The text is not trimmed here, so leading or trailing spaces fail the pattern.
		if (!isValidUsername(accountEditText.getText().toString())) {
			showToast("请输入正确的用户名");
			ret = false;
		}
		return ret;
	}
	
	private boolean validatePhone() {
		boolean ret = true;
		if (!isValidPhone(phoneEditText.getText().toString().trim())) {
			ret = false;
			showToast("请输入正确的手机号码");
		}
		return ret;
	}
	
	/**
	 * Nulls the field after dismissing so later calls do nothing. Any exception from dismiss is
	 * only printed.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {

		// Inputs are read from the fields when the message is handled, not when it was posted.
		final int merchantId = GameSdk.getMerchantId();
		final long appId = GameSdk.getAppId();
		final String appKey = GameSdk.getAppKey();
		final String account = accountEditText.getText().toString();
		final String phone = phoneEditText.getText().toString().trim();
		// A new Message starts with what 0, which no UI case handles. The UI side therefore acts
		// only if a callback has set what and obj before the send below.
		final Message retMsg = new Message();
		switch (msg.what) {
		case MSG_VERIFY:
			String code = codeEditText.getText().toString();
			UserManager.getInstance().checkPhoneBinded(merchantId, appId, account, phone, 
					code, appKey, new BindCallback2() {
				
				@Override
				public void onSuccess(String unixtime, String token) {
					retMsg.what = MSG_VERIFY + 1;
					Bundle data = new Bundle();
					data.putString("unixTime", unixtime);
					data.putString("token", token);
					retMsg.obj = data;
				}
				
				@Override
				public void onFailed(String errorMsg) {
					retMsg.what = MSG_VERIFY + 2;
					retMsg.obj = errorMsg;
				}
			});
			break;
		case MSG_REQUEST_RESET:
			final int source = 1;
			final int codeType = 1;
			UserManager.getInstance().requestValidateCode(merchantId, appId, appKey, 
					account, source, codeType, phone, new OnRequestValidateCodeListener() {
				
				@Override
				public void onSuccess() {
					retMsg.what = MSG_REQUEST_RESET + 1;
				}
				
				@Override
				public void onFailed(String errorMsg, String info) {
					retMsg.what = MSG_REQUEST_RESET + 2;
					retMsg.obj = errorMsg;
				}
			});
			break;
		case MSG_SEND_CODE:
			UserManager.getInstance().checkUserBindedPhone(merchantId, appId, 
					appKey, account, new OnCheckUserBindedPhoneListener() {
				
				@Override
				public void onChecked(String phone) {
					retMsg.what = MSG_SEND_CODE + 1;
					retMsg.obj = phone;
				}
				
				@Override
				public void onFailed(String errorMsg) {
					retMsg.what = MSG_SEND_CODE + 2;
					retMsg.obj = errorMsg;
				}
			});
			break;
		default:
			break;
		}
		// 发送消息到ui线程，进行界面更新
		sendUiMessage(retMsg);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Verify succeeded. A null unixtime or token becomes an empty string in the extras, and
		// the account is trimmed here.
		case MSG_VERIFY + 1:
			Bundle data = (Bundle) msg.obj;
			String unixtime = data.getString("unixTime");
			String token = data.getString("token");
			Intent intent = new Intent(activity, ResetPasswordActivity.class);
			intent.putExtra("user_nickname_key", accountEditText.getText().toString().trim());
			intent.putExtra("unixtime", unixtime == null ? "" : unixtime);
			intent.putExtra("token", token == null ? "" : token);
			// Restore the form hidden by submitVerify, so it is usable when the user comes back.
			scrollView.setVisibility(View.VISIBLE);
			bindPhoneLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			startActivity(intent);
			break;
		case MSG_VERIFY + 2:
			String errorMsg = (String) msg.obj;
			// On failure, the entered code is cleared and the form restored. An empty server
			// message falls back to a generic toast.
			codeEditText.setText("");
			scrollView.setVisibility(View.VISIBLE);
			bindPhoneLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(errorMsg)) {
				showToast(errorMsg);
			} else {
				showToast("请求失败");
			}
			break;
		case MSG_REQUEST_RESET + 1:
			showToast("验证码发送成功，请等待短信通知");
			// Code sent: account and phone are locked until the countdown ends, and the send
			// counter is bumped. For example, a stored count of 2 becomes 3, and the hint shows 5
			// - 3 = 2 remaining.
			phoneEditText.setEnabled(false);
			accountEditText.setEnabled(false);
			dismissProgress();
			codeEditText.setEnabled(true);
			codeHintText.setVisibility(View.VISIBLE);
			int time = SettingsStore.getKeyedInt(activity, 1) + 1;
			codeHintText.setText("短信验证码已发送" + "（今天剩余" + (5 - time) + "次" + "）");
			SettingsStore.setKeyedInt(activity, 1, time);
			// Starts the countdown on the UI queue; here MSG_SEND_CODE is a timer tick, not the
			// background request.
			sendEmptyUiMessage(MSG_SEND_CODE);
			break;
		case MSG_REQUEST_RESET + 2:
			dismissProgress();
			// Re-enables the link and restores its label so the user can retry.
			getCodeText.setEnabled(true);
			getCodeText.setText("点击获取验证码");
			showToast("请求验证码失败");
			break;
		case MSG_SEND_CODE:
			// Each tick shows the current value, decrements it and reposts itself after 1000 ms.
			// At 0, the fields and the link are unlocked and the value goes back to 180.
			getCodeText.setText(countdownSeconds + "");
			if (countdownSeconds > 0) {
				getCodeText.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(MSG_SEND_CODE, 1000);
			} else {
				countdownSeconds = 180;
				getCodeText.setEnabled(true);
				getCodeText.setText("获取验证码");
				phoneEditText.setEnabled(true);
				accountEditText.setEnabled(true);
			}
			break;
		case MSG_SEND_CODE + 1:
			String bindedPhone = (String) msg.obj;
			// The code is requested only when the account's bound phone equals the trimmed entered
			// phone. On a match, the progress dialog stays open until the request result arrives;
			// otherwise it closes and nothing is sent.
			if (!TextUtils.isEmpty(bindedPhone) && bindedPhone.equals(phoneEditText.getText().toString().trim())) {
				sendEmptyBackgroundMessage(MSG_REQUEST_RESET);
			} else {
				dismissProgress();
				showToast("您输入的手机号码和帐号还未绑定");
			}
			break;
		case MSG_SEND_CODE + 2:
			dismissProgress();
			String errorMsg1 = (String) msg.obj;
			if (!TextUtils.isEmpty(errorMsg1)) {
				showToast(errorMsg1);
			} else {
				showToast("请求网络失败");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once for all later callbacks; initViews depends on it.
		activity = getActivity();
		Bundle data = getArguments();
		if (data != null) {
			// Without arguments, the empty-string default is kept.
			nickname = data.getString("user_nickname_key");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the layout is looked up by name at runtime.
		return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), 
				"kg_fragment_get_password_with_phone"), null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the fragment goes away. The field is left as
		// it is.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
