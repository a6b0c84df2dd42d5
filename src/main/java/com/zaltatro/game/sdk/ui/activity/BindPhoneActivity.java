/*
 * Binds a phone number to the current user or, when one is already bound, unbinds it, with both
 * actions gated by an SMS code. A click validates the input and posts a message to the background
 * handler. That handler posts MSG_SHOW_LOADING and calls UserManager with the ids from GameSdk.
 * The callbacks turn each result into a UI message, and the UI handler switches between the phone,
 * loading and result layouts and runs a once-a-second countdown on the code button. SettingsStore
 * keeps a count of code requests, limited to five per day.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.BindCallback;
import com.zaltatro.game.sdk.callback.DoneCallback;
import com.zaltatro.game.sdk.callback.OnRequestValidateCodeListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.preferences.SettingsStore;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	private TextView usernameText; 
	private TextView phoneNumberText; 
	private TextView authCodeStateText; 
	private TextView resultText; 
	private TextView getAuthCodeText; 
	private TextView dividerText; 
	private EditText phoneEdit;
	private EditText authCodeEdit;
	private ImageView resultFlagImage;
	private LoadingView loadingView;

	private Button confirmButton, continueButton, backButton;
	private View phoneLayout, resultLayout, authCodeLayout, phoneTipsLayout;
	
	private Context context;
	/**
	 * The MSG_ values 1–3 are posted to handleBackgroundMessage and 4–11 to handleUiMessage. Each
	 * handler switches on msg.what, so the values within each group must stay distinct.
	 */
	private final int MSG_REQUEST_AUTH_CODE = 1;
	private final int MSG_BIND_PHONE = 2;
	private final int MSG_UNBIND_PHONE = 3;
	private final int MSG_SHOW_LOADING = 4;
	private final int MSG_AUTH_CODE_SENT = 5;
	private final int MSG_AUTH_CODE_FAILED = 6;
	private final int MSG_BIND_SUCCESS = 7;
	private final int MSG_BIND_FAILED = 8;
	private final int MSG_UNBIND_SUCCESS = 9;
	private final int MSG_UNBIND_FAILED = 10;
	private final int MSG_COUNTDOWN = 11;

	/**
	 * Returns false for null or empty input. Otherwise the input must be exactly 11 digits,
	 * starting with 1 and with a second digit from 3 to 8. For example, "13812345678" passes,
	 * "12812345678" fails on its second digit, and a 10-digit number fails. The pattern is
	 * anchored at both ends, so find() works as a whole-string match.
	 */
	private boolean isValidPhone(String phoneString){
		if(TextUtils.isEmpty(phoneString)){
			return false;
		}else{
			Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}$");
			Matcher matcher = pattern.matcher(phoneString);
			return matcher.find();
		}
	}
	
	private void initViews(){

		
		phoneLayout = findViewById(ResourceUtils.getViewId(context, "kg_layout_bind_phone"));
		resultLayout = findViewById(ResourceUtils.getViewId(context, "kg_layout_bind_result"));
		authCodeLayout = findViewById(ResourceUtils.getViewId(context, "layout_get_auth_code"));
		phoneTipsLayout = findViewById(ResourceUtils.getViewId(context, "kg_layout_bind_phone_tips"));
		usernameText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_username"));
		phoneNumberText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_phone_number"));
		authCodeStateText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_auth_code_state"));
		resultText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_result"));
		
		phoneEdit = (EditText) findViewById(ResourceUtils.getViewId(context, "kg_et_phone_number"));
		authCodeEdit =(EditText) findViewById(ResourceUtils.getViewId(context, "kg_et_auth_code"));
		// The code field starts non-focusable and becomes focusable in touch mode only when
		// MSG_AUTH_CODE_SENT arrives.
		authCodeEdit.setFocusable(false);
		resultFlagImage = (ImageView) findViewById(ResourceUtils.getViewId(context, "kg_img_result_flag"));
		getAuthCodeText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_get_auth_code"));

		confirmButton = (Button) findViewById(ResourceUtils.getViewId(context, "kg_btn_confirm"));
		continueButton = (Button) findViewById(ResourceUtils.getViewId(context, "kg_btn_continue"));
		backButton = (Button) findViewById(ResourceUtils.getViewId(context, "kg_btn_back_to_game_or_recharge"));
		
		loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(context, "kg_loadingView"));
		
		dividerText = (TextView) findViewById(ResourceUtils.getViewId(context, "kg_tv_divider"));

		// Listeners are attached only after every lookup above, because setListeners dereferences
		// those views.
		setListeners();
	}
	
	private void setListeners(){
		
		getAuthCodeText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}
	
	/**
	 * Chooses the mode from isPhoneBound(). When bound, the stored number is shown read-only and
	 * the confirm button unbinds; otherwise the number input is shown and confirm binds. With no
	 * current user it toasts, finishes and returns before any view is touched. The continue button
	 * calls it again to rebuild the form after a failed attempt.
	 */
	private void showBindState(){
		User currentUser = UserManager.getInstance().getCurrentUser();
		if(currentUser == null){
			showToast("请合法访问");
			finish();
			return;
		}
		if(UserManager.getInstance().isPhoneBound()){
			//已绑定手机，则显示取消绑定界面
			usernameText.setText(currentUser.getNickName());
			phoneEdit.setVisibility(View.GONE);
			phoneNumberText.setVisibility(View.VISIBLE);
			phoneTipsLayout.setVisibility(View.VISIBLE);
			authCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_transparent"));
			getAuthCodeText.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_btn_gray_selector"));
			dividerText.setVisibility(View.GONE);
			phoneNumberText.setText("手机号："+currentUser.getBindPhoneNum());
			confirmButton.setText("取消手机绑定");
		}else{
			//未绑定手机，则显示绑定手机界面
			usernameText.setText(currentUser.getNickName());
			phoneTipsLayout.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.VISIBLE);
			phoneNumberText.setVisibility(View.GONE);
			authCodeLayout.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_sp_bg"));
			getAuthCodeText.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_selector_bg_right_filleted_corner_gray"));
			dividerText.setVisibility(View.VISIBLE);
			confirmButton.setText("免费绑定手机");
		}
	}
	
	/**
	 * Forwards the two extras to RechargeActivity, using 8 and -1 when they are absent, and then
	 * finishes this screen.
	 */
	private void jumpToRecharge(){
		int activityIndex = getIntent().getIntExtra("activity_index_key", 8);
		int fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
		Intent intent = new Intent();
		intent.putExtra("activity_index_key", activityIndex);
		intent.putExtra("fixed_money_num", fixedMoneyNum);
		intent.setClass(context, RechargeActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void requestAuthCode(){

		long date=SettingsStore.getShowEveryZeroDate(this);
		// The stored date is refreshed on each successful send. Once more than 86,400,000 ms (24
		// hours) have passed since then, the request counter is reset.
		if(System.currentTimeMillis() - date >24*60*60*1000L){
			SettingsStore.resetSmsCodeTimes(this);
		}
		// Counts 0 to 4 let a request through and increment the counter, and a count of 5 shows
		// the toast instead. The increment happens when the request is made, so a send that later
		// fails still counts.
		if(SettingsStore.getSmsCodeTimes(this) < 5){
			loadingView.setText("正在请求发送验证码，请稍后…");
			sendEmptyBackgroundMessage(MSG_REQUEST_AUTH_CODE);
			SettingsStore.incrementSmsCodeTimes(this);
		}else{
			showToast("获取验证码次数过多, 请明天再试");
		}

	}
	
	private boolean checkPhoneInput(){
		// A bound user's stored number is used instead of the input field, so in that case the
		// check always passes.
		if(!UserManager.getInstance().isPhoneBound() && !isValidPhone(phoneEdit.getText().toString().trim())){
			showToast("请输入正确的手机号");
			return false;
		}
		return true;
	}
	
	private boolean checkAuthCodeInput(){
		if(TextUtils.isEmpty(authCodeEdit.getText().toString().trim())){
			showToast("请输入验证码");
			return false;
		}
		return true;
	}
	
	private void showPhoneLayout(){
		loadingView.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingLayout(){
		loadingView.setVisibility(View.VISIBLE);
		phoneLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}
	
	private void showResultLayout(){
		loadingView.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each callback only wraps its result in a Message for sendUiMessage, so every view change
	 * happens in handleUiMessage. Any failure text travels in msg.obj.
	 */
	OnRequestValidateCodeListener sendCodeCallback = new OnRequestValidateCodeListener() {

		@Override
		public void onSuccess() {
			Message message = new Message();
			message.what = MSG_AUTH_CODE_SENT;
			sendUiMessage(message);
		}

		@Override
		public void onFailed(String message, String requestCode) {
			Message msg = new Message();
			msg.what = MSG_AUTH_CODE_FAILED;
			msg.obj = message;
			sendUiMessage(msg);
		}
		
	};
	
	BindCallback bindCallback = new BindCallback() {

		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_BIND_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String msgString) {
			Message msg = new Message();
			msg.what = MSG_BIND_FAILED;
			msg.obj = msgString;
			sendUiMessage(msg);
		}
	};
	
	DoneCallback unbindCallback = new DoneCallback() {

		@Override
		public void onDone() {
			Message msg = new Message();
			msg.what = MSG_UNBIND_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onMessage(String msgString) {
			Message msg = new Message();
			msg.what = MSG_UNBIND_FAILED;
			msg.obj = msgString;
			sendUiMessage(msg);
		}
	};
	
	/**
	 * Sends the code to the bound number in the unbind flow and to the typed number in the bind
	 * flow. It relies on showBindState having confirmed that a current user exists.
	 */
	private void sendSmsCode(){
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		
		User currentUser = UserManager.getInstance().getCurrentUser();
		String kugouId = currentUser.getNickName();
		String mobile = null;
		if(UserManager.getInstance().isPhoneBound()){
			mobile = currentUser.getBindPhoneNum();
		}else{
			mobile = phoneEdit.getText().toString().trim();
		}
		
		UserManager.getInstance().requestValidateCode(merchantId, appId, appKey, kugouId, 1, 1, mobile, sendCodeCallback);
	}
	
	/**
	 * The number and code are read from the fields when the background message is handled, not
	 * when the button was clicked.
	 */
	private void bindPhone(){
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();

		User currentUser = UserManager.getInstance().getCurrentUser();
		String kugouId = currentUser.getNickName();
		String mobile = phoneEdit.getText().toString().trim();
		String authCode = authCodeEdit.getText().toString().trim();
		UserManager.getInstance().bindPhone(merchantId, appId, appKey, kugouId, mobile, authCode, bindCallback);
	}
	
	/**
	 * Unbinding pairs the stored bound number with the typed code.
	 */
	private void unbindPhone(){
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();

		User currentUser = UserManager.getInstance().getCurrentUser();
		String kugouId = currentUser.getNickName();
		String mobile =currentUser.getBindPhoneNum();
		String authCode = authCodeEdit.getText().toString().trim();
		UserManager.getInstance().unbindPhone(merchantId, appId, appKey, kugouId, mobile, authCode, unbindCallback);
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch(msg.what){
		case MSG_REQUEST_AUTH_CODE:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			sendSmsCode();
			break;
		case MSG_BIND_PHONE:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			bindPhone();
			break;
		case MSG_UNBIND_PHONE:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			unbindPhone();
		default:
			break;
		}
	}
	
	/**
	 * Shared by the MSG_COUNTDOWN ticks and set back to 60 when the countdown reaches 0.
	 */
	private int countdownSeconds = 60;
	
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch(msg.what){
		case MSG_AUTH_CODE_SENT:
			showPhoneLayout();
			SettingsStore.setShowEveryZeroDate(this);
			// Shows the number of requests left for the day between the head and tail strings. For
			// example, after the third request the counter is 3, so 5 - 3 = 2 is shown.
			authCodeStateText.setText(getString(ResourceUtils.getStringId(context, "kg_smsCode_toast_head")) + (5-SettingsStore.getSmsCodeTimes(this))+ getString(ResourceUtils.getStringId(context, "kg_smsCode_toast_tail")));
			showToast("发送成功，请等待短信通知");
			authCodeEdit.setFocusable(false);
			authCodeEdit.setFocusableInTouchMode(true);
			// The button is disabled at once; the first tick comes one second later and shows 60,
			// then 59 down to 0. On the 0 tick the label goes back to the request text and the
			// button is enabled again.
			getAuthCodeText.setEnabled(false);
			sendEmptyUiMessageDelayed(MSG_COUNTDOWN, 1000L);
			break;
		case MSG_AUTH_CODE_FAILED:
			showPhoneLayout();
			// A failure text is shown only when it is non-empty; otherwise the form just returns
			// with no toast.
			if(!TextUtils.isEmpty(msg.obj.toString())){
				showToast(msg.obj.toString());
			}
			break;
		case MSG_BIND_SUCCESS:
			StatReporter.reportPayment(BindPhoneActivity.this, 11);
			showResultLayout();
			resultFlagImage.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_edittext_success_flag"));
			resultText.setText("恭喜你成功绑定手机号码！");

			// The continue button is hidden in both branches; only the back button's label depends
			// on is_come_from_recharge.
			if(getIntent().getBooleanExtra("is_come_from_recharge", false)){
				backButton.setText("进入充值");
				continueButton.setVisibility(View.GONE);
			}else{
				backButton.setText("进入游戏");
				continueButton.setVisibility(View.GONE);
			}
			break;
		case MSG_BIND_FAILED:
			showResultLayout();
			// After a failure, continue leads back to the form so the user can retry.
			continueButton.setVisibility(View.VISIBLE);
			if(getIntent().getBooleanExtra("is_come_from_recharge", false)){
				continueButton.setText("返回继续绑定");
				backButton.setText("进入充值");
			}else{
				backButton.setText("进入游戏");
				continueButton.setText("返回继续绑定");
			}
			resultFlagImage.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_edittext_fail_flag"));
			if(!TextUtils.isEmpty(msg.obj.toString())){
				resultText.setText(msg.obj.toString());
			}
			break;
		case MSG_UNBIND_FAILED:
			showResultLayout();
			continueButton.setVisibility(View.VISIBLE);
			continueButton.setText("返回继续解绑");
			backButton.setText("进入游戏");
			
			resultFlagImage.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_edittext_fail_flag"));
			if(!TextUtils.isEmpty(msg.obj.toString())){
				resultText.setText(msg.obj.toString());
			}
			break;
		case MSG_UNBIND_SUCCESS:
			showResultLayout();
			continueButton.setVisibility(View.GONE);
			continueButton.setText("重新绑定");
			backButton.setText("进入游戏");

			resultFlagImage.setImageResource(ResourceUtils.getDrawableId(getApplicationContext(), "kg_edittext_success_flag"));
			resultText.setText("您已成功解除手机号码绑定！");
			break;
		case MSG_SHOW_LOADING:
			showLoadingLayout();
			break;
		// From 60 down to 0 there are 61 ticks, one per second. On the 0 tick the phone field is
		// also re-enabled and the counter is reset, so the next send starts again from 60.
		case MSG_COUNTDOWN:
			getAuthCodeText.setText(countdownSeconds+"");
			if(countdownSeconds>0){
				getAuthCodeText.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(MSG_COUNTDOWN, 1000L);
			}else{
				phoneEdit.setEnabled(true);
				countdownSeconds=60;
				getAuthCodeText.setEnabled(true);
				getAuthCodeText.setText("获取验证码");
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		if(v == getAuthCodeText){
			if(checkPhoneInput()){
				requestAuthCode();
			}
		}else if(v == confirmButton){
			if(checkPhoneInput()&&checkAuthCodeInput()){
				if(UserManager.getInstance().isPhoneBound()){
					loadingView.setText("正在解除绑定，请稍后…");
					sendEmptyBackgroundMessage(MSG_UNBIND_PHONE);
				}else{
					loadingView.setText("正在绑定手机，请稍后…");
					sendEmptyBackgroundMessage(MSG_BIND_PHONE);
				}
			}
		}else if(v == continueButton){
			showPhoneLayout();
			showBindState();
		}else if(v == backButton){
			if(getIntent().getBooleanExtra("is_come_from_recharge", false)){
				jumpToRecharge();
			}else{
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned first because initViews uses it for every view id lookup.
		context = this;
		// Content must be set before initViews looks up views, and showBindState
		// needs those views bound.
		setContentView(ResourceUtils.getLayoutId(this, "kg_activity_bind_phone"));
		setTitleText(ResourceUtils.getStringId(this,"kg_kugou_bind_phone_title"));
		initViews();
		showBindState();
		
	}

}
