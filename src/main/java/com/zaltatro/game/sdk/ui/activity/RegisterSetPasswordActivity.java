/*
 * Android screen for the last step of phone registration: it takes a verification code (unless the
 * launching intent already carries one) and a password, checks them, then registers the account.
 * onCreate reads the intent extras, then initViews, then showCodeHints. A register tap runs
 * onRegisterClick's checks, may ask for confirmation through dialog 20, and then doRegister posts
 * background message 1. That handler calls UserManager.registerUser and posts the filled reply to
 * handleUiMessage, which either restores the form on failure or routes on success by fromKey.
 * fromKey, phone, validateCode and isRegistered are shared across these steps.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.HintDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 注册设置密码界面
 */
public class RegisterSetPasswordActivity extends BaseCommonTitleFragmentActivity {

	private ScrollView scrollView;
	private RelativeLayout validateCodeLayout;
	private EditText validateCodeInput;
	private ImageView validateCodeClear, validateCodeCheck;
	private RelativeLayout passwordLayout;
	private EditText passwordInput;
	private ImageView passwordClear, passwordCheck;
	private CheckBox licenseCheckBox;
	private TextView licenseText, sendCodeHints;
	private Button registerButton, requestCodeButton;
	private LoadingView loadingView;
	

	/**
	 * validateCode comes from the intent; when it is non-empty the code input is hidden and this
	 * value is sent instead of typed text. phone is also passed back to RegisterByPhoneActivity
	 * and put into the hint text.
	 */
	private String validateCode, phone;
	/**
	 * fromKey picks the success route in handleUiMessage and defaults to 1, which falls into its
	 * last branch. fixedMoneyNum defaults to -1 and is only forwarded to other activities.
	 */
	private int fromKey, fixedMoneyNum;
	/**
	 * Set in onRegisterClick from the current user before registering, so on success it describes
	 * the account as it was before this registration.
	 */
	private boolean isRegistered;
	/**
	 * Seconds left before the resend button is enabled again: message 5 shows 30 down to 1, one
	 * per second, then enables the button when it reaches 0.
	 */
	private int countdown = 30;
	/**
	 * Both dialogs are built lazily in onCreateDialog, reused, and dismissed and cleared in
	 * onDestroy.
	 */
	private HintDialog userCenterDialog;
	private ConfirmDialog confirmDialog = null;

	/**
	 * 密码格式判断
	 */
	private boolean isPasswordValid(String password) {
		// Accepts 6 to 16 ASCII letters or digits. The ^ and $ anchors make find() match the whole
		// string: "abc123" passes, "abc12" (5 chars) and "abc_123" fail. Null or empty input
		// returns false without compiling the pattern.
		boolean isOK = false;
		if (!TextUtils.isEmpty(password)) {
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			java.util.regex.Matcher matcher = pattern.matcher(password);
			return matcher.find();
		}
		return isOK;
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		
		// Every view lookup happens here, so this must run before showCodeHints and before any
		// handler touches a view.
		scrollView = (ScrollView) findViewById(ResourceUtils.getId(this, "kg_layout_scrollview"));
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this, "kg_loading"));
		loadingView.setText("正在注册，请稍候...");
		
		sendCodeHints = (TextView) findViewById(ResourceUtils.getId(this, "kg_tv_send_code_hints"));
		
		validateCodeLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_input_validate_code"));
		validateCodeInput = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_input_validate_code"));
		// Emptying the field hides both the clear and the check icons, so a stale pass or fail
		// mark does not stay next to blank input.
		validateCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					validateCodeClear.setVisibility(View.INVISIBLE);
					validateCodeCheck.setVisibility(View.INVISIBLE);
				} else {
					validateCodeClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The clear icon is visible only while the field has focus and non-blank text.
		validateCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String validateCode = validateCodeInput.getText()
								.toString().trim();
						if (!TextUtils.isEmpty(validateCode)) {
							hasValidateCode();
						}
						if (hasFocus && !TextUtils.isEmpty(validateCode)) {
							validateCodeClear.setVisibility(View.VISIBLE);
						} else {
							validateCodeClear.setVisibility(View.INVISIBLE);
						}
					}
				});
		// The listeners above use this field and validateCodeCheck before they are assigned here.
		// That works because they fire only on user events, which come after initViews returns.
		validateCodeClear = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_validate_code_clear"));
		validateCodeCheck = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_validate_code_check"));
		validateCodeClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						validateCodeInput.setText("");
						validateCodeCheck.setVisibility(View.INVISIBLE);
					}
				});


		passwordLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_set_psd"));
		passwordInput = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_input_psd"));
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					passwordClear.setVisibility(View.INVISIBLE);
					passwordCheck.setVisibility(View.INVISIBLE);
				} else {
					passwordClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Any focus change with non-blank text re-runs the format check, so the pass or fail flag
		// updates when the user leaves the field.
		passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String password = passwordInput.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(password)) {
							checkPasswordInput();
						}
						if (hasFocus && !TextUtils.isEmpty(password)) {
							passwordClear.setVisibility(View.VISIBLE);
						} else {
							passwordClear.setVisibility(View.INVISIBLE);
						}
					}
				});
		passwordClear = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_psd_clear"));
		passwordCheck = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_psd_check"));
		passwordClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
				passwordCheck.setVisibility(View.INVISIBLE);
			}
		});

		licenseCheckBox = (CheckBox) findViewById(ResourceUtils.getId(this,
				"kg_agree_kugou_license"));
		licenseText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_agree_kugou_license_text"));
		licenseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog 10 is the license dialog; onCreateDialog builds it and onPrepareDialog
				// sets its size and text on each show.
				showDialog(10);
			}
		});

		registerButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_register"));
		registerButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onRegisterClick();
					}
				});
		requestCodeButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_request_validate_code"));
		// Goes back to RegisterByPhoneActivity with command 100 and the same extras, finishing
		// this screen so it is replaced rather than stacked.
		requestCodeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterSetPasswordActivity.this, RegisterByPhoneActivity.class);
						intent.putExtra("cmd", 100);
						intent.putExtra("from_key", fromKey);
						intent.putExtra("fixed_money_num", fixedMoneyNum);
						intent.putExtra("phone", phone);
						startActivity(intent);
						finish();
					}
				});
	}
	
	/**
	 * 统计注册错误
	 */
	private void handleErrorCode( String error) {
		// Maps server error codes to register stat subtypes: "42"/"43" go to 1, "1"/"2" to 2, "3"
		// to 3. Any other code, and null or empty, is not reported.
		if (!TextUtils.isEmpty(error)) {
			if ("42".equals(error) || "43".equals(error)) {
				StatReporter.reportRegister(this, 1, 1);
			} else if ("3".equals(error)) {
				StatReporter.reportRegister(this, 1, 3);
			} else if ("1".equals(error) || "2".equals(error)) {
				StatReporter.reportRegister(this, 1, 2);
			}
		}
	}
	
	/**
	 * 显示验证码提示
	 */
	private void showCodeHints() {
		
		String sendCodeHintsStr = null;
		// With no code from the intent, the input is shown, the resend button is disabled, and
		// message 5 starts the countdown. Otherwise the input is hidden because the code is
		// already known.
		if (TextUtils.isEmpty(validateCode)) { //无验证码
			sendCodeHintsStr = getString(ResourceUtils.getStringId( this, "kg_sent_validate_code_hints") );
			validateCodeLayout.setVisibility(View.VISIBLE);
			requestCodeButton.setEnabled(false);
			sendEmptyUiMessage(5);
		} else {
			sendCodeHintsStr = getString(ResourceUtils.getStringId( this, "kg_sent_validate_code_hints_two") );
			validateCodeLayout.setVisibility(View.GONE);
		}
		// String.replace substitutes every "d" in the resource text with the phone number, so
		// phone must be non-null here.
		sendCodeHintsStr=sendCodeHintsStr.replace("d", phone);
		sendCodeHints.setText(sendCodeHintsStr);
		
	}

	/**
	 * Always shows the check icon, then sets the success or fail drawable from isPasswordValid and
	 * returns the same result. Called both on focus change and on register.
	 */
	private boolean checkPasswordInput() {
		boolean isOK = false;

		passwordCheck.setVisibility(View.VISIBLE);
		String password = passwordInput.getText().toString();
		if (isPasswordValid(password)) {
			isOK = true;
			passwordCheck.setImageResource(ResourceUtils.getDrawableId(
					getApplicationContext(),
					"kg_edittext_success_flag"));
		} else {
			passwordCheck.setImageResource(ResourceUtils.getDrawableId(
					getApplicationContext(),
					"kg_edittext_fail_flag"));
		}

		return isOK;
	}

	/**
	 * Checks run in order: license, then code present, password format, network. Each failure
	 * shows a toast and stops. The keyboard is hidden only once the license box is ticked.
	 */
	private void onRegisterClick() {
		if (!licenseCheckBox.isChecked()) {
			showToast("请勾选“星桥服务条款”");
			return;
		}

		hideSoftInput(RegisterSetPasswordActivity.this);

		if (!hasValidateCode()) {
			showToast("请输入验证码！");
			return;
		}

		if (!checkPasswordInput()) {
			showToast("请输入格式正确的密码！");
			return;
		}

		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("请检查您的网络连接");
			return;
		}

		// A registered current user with fromKey 3 where the game restarts on account change first
		// gets confirmation dialog 20, whose OK calls doRegister. With no current user,
		// isRegistered keeps its previous value.
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			isRegistered = user.isRegistered();
			if (isRegistered && fromKey == 3
					&& GameSdk.isNeedRestartWhenAccountChanged()) {
				showDialog(20);
			} else {
				doRegister();
			}
		} else {
			doRegister();
		}
	}

	/**
	 * Hides the form behind the loading view; message cases 3 and 4 bring the form back, while
	 * success leaves it hidden.
	 */
	private void doRegister() {
		scrollView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		sendEmptyBackgroundMessage(1);
	}
	
	/**
	 * A code from the intent takes precedence over anything typed.
	 */
	private String getValidateCodeValue() {
		if (!TextUtils.isEmpty(validateCode)) {
			return validateCode;
		} else {
			return validateCodeInput.getText().toString().trim();
		}
	}
	
	/**
	 * Launches the app's entry activity in a new task before killing this process, so the game
	 * starts fresh under the new account.
	 */
	private void restartProcess() {
		SignUtil.finishSdkActivities();
		restartApp();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 重启游戏
	 */
	private void restartApp() {
		Context context = getBaseContext();   
        Intent intent = context.getPackageManager()   
                  .getLaunchIntentForPackage(context.getPackageName());   
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        startActivity(intent);  

	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void onBackClicked() {
		closeActivity();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// Case 1 gathers the SDK configuration, the code, the password and the Android ID,
		// registers with registerType 2, and posts the result to the UI handler.
		switch (msg.what) {
		case 1:

			int merchantId = GameSdk.getMerchantId();
			long appId = GameSdk.getAppId();
			int gameId = GameSdk.getGameId();
			int serverId = GameSdk.getServerId();
			String signKey = GameSdk.getAppKey();
			String userName = "";
			String code = getValidateCodeValue();
			String password = passwordInput.getText().toString();
			String androidId = SignUtil.getAndroidId(this);
			int sid = 0;
			int channel = GameSdk.getChannelId();
			int registerType = 2;			

			// 未注册的游客账号沿用其用户名
			User user = UserManager.getInstance().findUser();
			if (user != null && !user.isRegistered()) {
				userName = user.getUserName();
			}

			// The callback fills this message: what 2 with the User, 3 with an errorMsg/errorCode
			// bundle, or 4 with a name list. handleUiMessage switches on the same numbers.
			final Message reply = new Message();
			UserManager.getInstance().registerUser(merchantId, appId, phone, userName, password, gameId,
					serverId, signKey, androidId, sid, code, 0L, channel,
					registerType ,new UserCallback() {

						@Override
						public void onUserReady(User user) {
							// Only game type 0 saves the new user through SignUtil.
							if (GameSdk.getGameType() == 0) {
								SignUtil.saveUser(user);
							}
							reply.what = 2;
							reply.obj = user;
						}

						@Override
						public void onInfo(String msg, String error) {
							reply.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("errorMsg", msg);
							bundle.putString("errorCode", error);
							reply.setData(bundle);
						}

						@Override
						public void onNamesLoaded(ArrayList<String> names) {
							reply.what = 4;
							reply.obj = names;
						}
					});
			sendUiMessage(reply);
			break;

		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Each tick shows the remaining seconds, decrements, and reschedules itself one second
		// later. At 0 the button is re-enabled with a "get again" label.
		case 5:
			if (countdown > 0) {
				requestCodeButton.setText(countdown + "秒后重新获取");
				countdown--;
				sendEmptyUiMessageDelayed(5, 1000);
			} else {
				requestCodeButton.setEnabled(true);
				requestCodeButton.setText("重新获取");
			}
			break;
		// Success routing: fromKey 2 opens recharge. A previously registered user with fromKey 3
		// raises event 3 and then restarts or returns to the game. 4 or 6 raises event 1. 9 raises
		// event 5 and opens the gift bag. Anything else raises event 5 and finishes.
		case 2:
			showToast("注册成功");
			StatReporter.reportRegister(this, 4, 0);
			User user = (User) msg.obj;
			Bundle bundle = new Bundle();
			if (fromKey == 2) {
				Intent intent = new Intent(this, RechargeActivity.class);
				intent.putExtra(
						"user_nickname_key",
						user.getNickName());
				intent.putExtra(
						"fixed_money_num",
						fixedMoneyNum);
				startActivity(intent);
				finish();
			} else if (isRegistered
					&& fromKey == 3) {
				bundle.putSerializable("extra_user", user);
				PlatformEventDispatcher.dispatchEvent(3, bundle);
				SignUtil.handleSdkState(3);
				LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");

				// With a restart required, event 4 is dispatched before the process is killed.
				// Otherwise a back-to-game broadcast is sent; this branch does not call finish().
				if (GameSdk.isNeedRestartWhenAccountChanged()) {
					PlatformEventDispatcher.dispatchEvent(4, bundle);
					LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
					restartProcess();
				} else {
					sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				}
			} else if (fromKey == 4
					|| fromKey == 6) {
				bundle.putSerializable("extra_user", user);
				PlatformEventDispatcher.dispatchEvent(1, bundle);
				SignUtil.handleSdkState(1);
				LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");

				StatReporter.reportDefaultStat(mContext);
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				finish();
			} else if (fromKey == 9) {
				bundle.putSerializable("extra_user", user);
				PlatformEventDispatcher.dispatchEvent(5, bundle);
				SignUtil.handleSdkState(5);
				LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				startActivity(new Intent(this, GiftBagActivity.class));
			} else {
				bundle.putSerializable("extra_user", user);
				PlatformEventDispatcher.dispatchEvent(5, bundle);
				LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				finish();
			}
			break;

		// Restores the form, shows the server's message, and records the error code for stats. A
		// message with no bundle only restores the form.
		case 3:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			Bundle extras = msg.getData();
			if (extras != null) {
				String errorMsg = extras.getString("errorMsg");
				String error = extras.getString("errorCode");

				showToast(errorMsg);

				handleErrorCode(error);
			}
			break;
		// The name list in msg.obj is not read; the form is restored and only a toast is shown.
		case 4:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast("该用户名已注册");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout id of 0 means the layout resource was not found. Then only a toast is shown,
		// and no extras or views are initialised.
		final int layoutResId = ResourceUtils.getLayoutId(this, "kg_register_one_key_set_psd_activity");
		if (layoutResId != 0) {
			setContentView(layoutResId);
			setTitleText(ResourceUtils.getStringId(this,"kg_register_title"));
			Intent intent = getIntent();
			fromKey = intent.getIntExtra("from_key", 1);
			fixedMoneyNum = intent.getIntExtra("fixed_money_num", -1);
			phone = intent.getStringExtra("phone");
			validateCode = intent.getStringExtra("validate_code");
			// initViews must come first because showCodeHints uses the views it looks up.
			initViews();
			showCodeHints();
		} else {
			showToast(ResourceUtils.getStringId(this,
					"kg_layout_not_found"));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Built once, then reused on later shows. Touching outside cancels it, and its activate
		// button only dismisses it.
		if (id == 10) {
			final int focusStyle = ResourceUtils.getStyleId(this,
					"kg_user_center_dialog_button");
			if (userCenterDialog == null) {
				userCenterDialog = new HintDialog(this, focusStyle);
				userCenterDialog.setContentView(ResourceUtils.getLayoutId( this, "kg_user_center_dialog"));
				userCenterDialog.setCanceledOnTouchOutside(true);
				final View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userCenterDialog.dismiss();
					}
				};
				userCenterDialog.setActivateListener(listener);
			}
			dialog = userCenterDialog;
		} else if (id == 20) {
			// OK dismisses and starts registration; other buttons leave the user on the form.
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog(this);
				confirmDialog
						.setMessageText(getString(ResourceUtils.getStringId( this, "kg_register_account_confirm")));
				final View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						doRegister();
					}
				};
				confirmDialog.setOkListener(listener);
			}
			dialog = confirmDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Dismissing and clearing the dialogs keeps them from outliving the activity. Any
		// exception thrown while dismissing is caught and printed.
		super.onDestroy();
		try {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if (userCenterDialog != null) {
				userCenterDialog.dismiss();
				userCenterDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen, and the key is still passed to the superclass.
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			// Height is 250dp converted to pixels. The long license text is set again each time
			// the dialog is shown.
			userCenterDialog.setSize(-1, SignUtil.dipToPx(this, 250f));
			userCenterDialog.setMessage(getString(ResourceUtils.getStringId( this, "kg_license_long")));
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Only checks for presence, with no format check: an intent code or trimmed input that is
	 * non-empty passes. " 12 " passes, while all spaces fails.
	 */
	private boolean hasValidateCode() {
		boolean isOK = false;
		
		if(!TextUtils.isEmpty(validateCode) || !TextUtils.isEmpty(validateCodeInput.getText().toString().trim())) {
			isOK = true;
		}

		return isOK;
	}
}
