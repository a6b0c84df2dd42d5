/*
 * Runs a registration screen that checks a typed username and password, sends a registration
 * request, and routes the result by the from_key value the screen was started with. A submit
 * passes through submitRegister, which checks the agreement box, the inputs and the network, and
 * may first ask for confirmation with dialog 40. startRegister then hides the form and posts
 * message 1. handleBackgroundMessage builds the request from GameSdk settings and the form, then
 * posts the callback's outcome as a UI message: 2 with a User, 3 with an info string, 4 with a
 * list of names. The success screen's button calls onRegisterSuccess, which uses fromKey,
 * isRegisteredUser and the stored user to decide which events and broadcasts to send and whether
 * to finish, open another screen or restart the app.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.ui.widget.RecomendUsernamePopWindow;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

public class RegisterActivity extends BaseCommonTitleFragmentActivity {

	private EditText usernameInput;
	private EditText passwordInput;
	private ImageView usernameClear;
	private ImageView passwordClear;
	private TextView accountTips;
	private TextView registerTips;
	private Button submitButton;
	private Button cancelButton;
	private TextView licenseText;
	private TextView registerByPhoneText;
	private CheckBox agreeCheckBox;
	private LoadingView loadingView;
	private RelativeLayout registerLayout;
	private RecomendUsernamePopWindow suggestionPopWindow = null;
	private View hiddenView;
	private RelativeLayout successLayout;
	/**
	 * Read from the "from_key" extra in onCreate, defaulting to 1. It hides the enter-game button
	 * when 10, selects the branch in onRegisterSuccess, and is forwarded to the phone registration
	 * screen.
	 */
	private int fromKey;
	/**
	 * Read from "fixed_money_num", defaulting to -1. It is only forwarded, to RechargeActivity or
	 * to the phone registration screen.
	 */
	private int fixedMoneyNum;
	private Button enterGameButton;
	private ConfirmDialog confirmDialog = null;
	private ArrayList<String> usernameSuggestions;
	private ScrollView scrollView;
	/**
	 * Assigned only when UI message 2 arrives. onRegisterSuccess reads it, and that method is
	 * reached from the enter-game button inside the success layout, which the same message makes
	 * visible.
	 */
	User user;
	/**
	 * Set in submitRegister only when UserManager reports a current user, so it stays false
	 * otherwise. With fromKey 3 and no current user, onRegisterSuccess then skips the
	 * account-change branch and takes the final else.
	 */
	private boolean isRegisteredUser;

	/**
	 * Used as the item click handler for the suggestion popup built in handleUiMessage case 4. The
	 * clicked view's tag is read as an index into usernameSuggestions, and views with no tag are
	 * ignored. The chosen name replaces the input, the cursor moves to its end, and the popup
	 * closes.
	 */
	private final View.OnClickListener suggestionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			Object tag = paramView.getTag();
			if (tag == null) {
				return;
			}
			Integer index = (Integer) tag;
			RegisterActivity.this.usernameInput
					.setText(RegisterActivity.this.usernameSuggestions
							.get(index.intValue()));
			RegisterActivity.this.usernameInput
					.setSelection(RegisterActivity.this.usernameInput.length());
			if (RegisterActivity.this.suggestionPopWindow != null) {
				RegisterActivity.this.suggestionPopWindow.dismiss();
			}
		}
	};

	/**
	 * Returns false for empty input without a toast. The other checks run in order, and only the
	 * first failing one shows its toast.
	 */
	private boolean isValidUsername(String username) {
		boolean validUsername = false;
		if (TextUtils.isEmpty(username)) {
			return validUsername;
		}
		if (SignUtil.containsSpecialChar(username)) {
			showToast("账号不能使用：空格、符号等特殊字符");
			return validUsername;
		}
		// substring(0, 1) cannot throw here because the empty case returned above. Width is
		// measured by SignUtil.getTextWidth rather than by String.length, and the allowed range is
		// 4 to 20 inclusive.
		if ((SignUtil.getTextWidth(username) > 20.0D)
				|| (SignUtil.getTextWidth(username) < 4.0D)
				|| (SignUtil.isNumeric(username.substring(0, 1)))) {
			showToast("请输入4-20位长度的账号,首位非数字");
			return validUsername;
		}
		validUsername = true;

		return validUsername;
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(ResourceUtils.getId(RegisterActivity.this, "kg_layout_scrollview"));	
		int orientation = GameSdk.getActivityOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			float kDensity = getResources().getDisplayMetrics().density;
			// The side padding is 90 dp converted to pixels, so at density 2.0 it is 180 px on the
			// left and right. It applies only to landscape.
			int sidePadding = (int) (90.0f * kDensity);
			scrollView.setPadding(sidePadding, 0, sidePadding, 0);
		}
		
		registerLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_layout_user_register"));
		hiddenView = findViewById(ResourceUtils.getId(RegisterActivity.this,
				"kg_hidden_view"));

		loadingView = (LoadingView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_loading"));
		loadingView.setText("正在注册，请稍候...");
		agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_agree_kugou_license"));
		licenseText = (TextView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_agree_kugou_license_text"));
		licenseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Dialog id 20 uses the shared confirmDialog, and onPrepareDialog loads the
				// license text into it.
				RegisterActivity.this.showDialog(20);
			}
		});
		accountTips = (TextView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_register_account_tips"));
		registerTips = (TextView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_register_tips"));
		usernameInput = (EditText) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_login_username"));
		usernameClear = (ImageView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_login_username_clear"));
		this.usernameInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramEditable) {
			}

			public void beforeTextChanged(CharSequence paramCharSequence,
					int paramInt1, int paramInt2, int paramInt3) {
			}

			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				// The clear icon becomes INVISIBLE rather than GONE when the field is empty, so it
				// keeps its space in the layout.
				if (TextUtils.isEmpty(text)) {

					RegisterActivity.this.usernameClear.setVisibility(View.INVISIBLE);

				} else {
					RegisterActivity.this.usernameClear.setVisibility(View.VISIBLE);
				}
			}
		});

		this.usernameInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String username = RegisterActivity.this.usernameInput
								.getText().toString().trim();

						// Gaining focus hides the account tip. Losing focus validates only
						// non-empty text, so leaving a blank field raises no toast.
						if (hasFocus) {
							RegisterActivity.this.accountTips
									.setVisibility(View.GONE);

						} else {
							if (!TextUtils.isEmpty(username)) {
								RegisterActivity.this.validateUsername();
							}

						}

					}
				});

		this.usernameClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				RegisterActivity.this.usernameInput
						.setText("");
			}
		});
		passwordInput = (EditText) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_login_password"));
		passwordClear = (ImageView) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_login_password_clear"));

		this.passwordInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramEditable) {
			}

			public void beforeTextChanged(CharSequence paramCharSequence,
					int paramInt1, int paramInt2, int paramInt3) {
			}

			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				if (TextUtils.isEmpty(text)) {

					RegisterActivity.this.passwordClear.setVisibility(View.INVISIBLE);

				} else {
					RegisterActivity.this.passwordClear.setVisibility(View.VISIBLE);
				}
			}
		});

		this.passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						String password = RegisterActivity.this.passwordInput
								.getText().toString().trim();

						if (hasFocus) {
							hidePasswordTips();
						} else {

							if (!TextUtils.isEmpty(password)) {
								// Password tips appear only once the username is valid; otherwise
								// they are hidden so that the username error is the only one
								// shown.
								if (validateUsername()) {
									validatePassword();
								} else {
									hidePasswordTips();
								}

							}

						}

					}
				});

		this.passwordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				RegisterActivity.this.passwordInput
						.setText("");
			}
		});
		submitButton = (Button) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_summit_register_button"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				RegisterActivity.this.submitRegister();
			}
		});
		cancelButton = (Button) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_cancel_register_button"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				RegisterActivity.this.closeRegisterPage();
			}
		});

		registerByPhoneText = (TextView) findViewById(ResourceUtils.getId(RegisterActivity.this, "kg_tv_register_by_phone"));
		registerByPhoneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Carries both extras on to the phone registration screen, then finishes this one
				// so it does not stay on the back stack.
				Intent intent = new Intent(RegisterActivity.this, RegisterByPhoneActivity.class);
				intent.putExtra("from_key", fromKey);
				intent.putExtra("fixed_money_num", fixedMoneyNum);
				startActivity(intent);
				finish();
			}
		});
		
		successLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_rl_register_success"));
		enterGameButton = (Button) findViewById(ResourceUtils.getId(
				RegisterActivity.this, "kg_btn_enter_game"));

		enterGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				RegisterActivity.this.onRegisterSuccess();
			}
		});

		// For fromKey 10 the button stays INVISIBLE, so the success screen offers no way into
		// onRegisterSuccess.
		if (fromKey == 10) {
			enterGameButton.setVisibility(View.INVISIBLE);
		}

	}

	private boolean isValidPassword(String password){
		boolean validPassword = false;
		if (TextUtils.isEmpty(password)) {
			return validPassword;
		}

		// The length bound is inclusive, from 6 to 16. For example, "abc12" (5 characters) is
		// rejected and a 16-character password passes this check.
		if ((password.length() > 16) || (password.length() < 6)) {
			showToast("请设置6-16位字母/数字的密码");
			return validPassword;
		}

		if ((SignUtil.containsSpecialChar(password))
				|| (SignUtil.containsChinese(password))) {
			showToast("密码不能包含：空格、符号等特殊字符");
			return validPassword;
		}
		validPassword = true;
		return validPassword;
	}

	private void showTips(String tips) {
		registerTips.setVisibility(View.VISIBLE);
	}

	private boolean validateInputs() {
		// Short-circuits, so the password is checked only after the username passes, and at most
		// one validation toast appears.
		if (validateUsername()) {
			return validatePassword();
		}
		return false;
	}

	private boolean validateUsername() {
		boolean validUsername = false;
		String username = usernameInput.getText().toString().trim();
		if (isValidUsername(username)) {
			accountTips.setVisibility(View.GONE);
			validUsername = true;
		} else {
			accountTips.setVisibility(View.VISIBLE);
		}

		return validUsername;
	}

	private boolean validatePassword() {
		boolean validPassword = false;
		// Unlike the username, the password is not trimmed, so leading or trailing spaces count
		// toward its length and reach the character checks.
		String password = passwordInput.getText().toString();
		if (isValidPassword(password)) {
			hidePasswordTips();
			validPassword = true;
		} else {
			showTips(getString(ResourceUtils.getStringId(this, "kg_password_input_long_tips")));
			validPassword = false;
		}
		return validPassword;
	}

	private void hidePasswordTips() {
		registerTips.setVisibility(View.GONE);
	}

	private void submitRegister() {
		// The agreement box is checked first, so unchecked input gets no validation toasts and the
		// soft keyboard is not hidden.
		if (!agreeCheckBox.isChecked()) {
			showToast("请勾选《星河游戏通行证用户协议》");
			return;
		}
		hideSoftInput(RegisterActivity.this);
		if (validateInputs()) {
			if (!NetworkUtil.isNetworkConnected(this)) {
				showToast("请检查您的网络连接");
			} else {
				User user = UserManager.getInstance().getCurrentUser();
				if (user == null) {
					startRegister();
				} else {
					isRegisteredUser = user.isRegistered();
					// Confirmation dialog 40 is shown only when a registered user is signed in,
					// fromKey is 3, and GameSdk requires a restart on account change. Its OK
					// button calls startRegister.
					if (isRegisteredUser && fromKey == 3 && GameSdk.isNeedRestartWhenAccountChanged()) {
						showDialog(40);
					} else {
						startRegister();
					}
				}
			}

		}

	}

	/**
	 * The form and scroll view are hidden and the loading view shown before message 1 is posted.
	 * handleUiMessage restores or replaces them once a reply arrives.
	 */
	private void startRegister() {
		
		scrollView.setVisibility(View.GONE);
		
		registerLayout.setVisibility(View.GONE);
		
		loadingView.setVisibility(View.VISIBLE);
		sendEmptyBackgroundMessage(1);
	}

	/**
	 * Branch order matters because the checks overlap: fromKey 2 is tested first. For example,
	 * fromKey 3 with isRegisteredUser false matches no earlier branch and lands in the final else,
	 * which dispatches event 5.
	 */
	private void onRegisterSuccess() {
		Bundle bundle = new Bundle();
		if (fromKey == 2) {
			Intent intent = new Intent(RegisterActivity.this, RechargeActivity.class);
			intent.putExtra(
					"user_nickname_key", user.getNickName());
			intent.putExtra("fixed_money_num", fixedMoneyNum);
			RegisterActivity.this.startActivity(intent);
			finish();
		} else if (isRegisteredUser && fromKey == 3 ) {
			bundle.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(3, bundle);
			SignUtil.handleSdkState(3);
			LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
			if (GameSdk.isNeedRestartWhenAccountChanged()) {
				PlatformEventDispatcher.dispatchEvent(4, bundle);
				LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
				restartApp();
			} else {
				sendBroadcast(new Intent(
						"com.zaltatro.game.sdk.action_back_to_game"));
			}
		} else if (fromKey == 4 || fromKey == 6) {
			bundle.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(1, bundle);
			SignUtil.handleSdkState(1);
			LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
			StatReporter.reportDefaultStat(this.mContext);
			sendBroadcast(new Intent(
					"com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		} else if (fromKey == 9) { 	
			bundle.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(5, bundle);
			SignUtil.handleSdkState(5);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent(
					"com.zaltatro.game.sdk.action_back_to_game"));
			startActivity(new Intent(this, GiftBagActivity.class));
		
		} else if (fromKey == 10) {
			sendBroadcast(new Intent(
					"com.zaltatro.game.sdk.action_register_success"));
			finish();
			
		} else {
			bundle.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(5, bundle);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));

			finish();
		}
	}
	
	// Relaunches the host app and kills the current process
	private void restartApp() {
		// Launching the package's own entry activity happens before killProcess, because nothing
		// in this process runs after that call.
		SignUtil.finishSdkActivities();
	    relaunchApp();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	 
	private void relaunchApp() {
		Intent mainIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainIntent);
	}

	private void closeRegisterPage() {
		RegisterActivity.this.finish();
	}

	@Override
	protected void onBackClicked() {
		closeRegisterPage();
	}

	@Override
	public void handleBackgroundMessage(Message bkgMessage) {
		// Only message 1 is handled. It reads all request parameters from GameSdk and the two
		// input fields at send time.
		switch (bkgMessage.what) {
		case 1:

			int merchantId = GameSdk.getMerchantId();
			long appId = GameSdk.getAppId();
			int gameId = GameSdk.getGameId();
			int serverId = GameSdk.getServerId();
			String key = GameSdk.getAppKey();
			String username = this.usernameInput.getText().toString();
			String password = this.passwordInput.getText().toString();
			String deviceId = SignUtil.getDeviceId(this);
			int channelId = GameSdk.getChannelId();
			final User user = UserManager.getInstance().findUser();
			String guestUserName = "";
			// A guest name is passed only when the stored user exists and is unregistered;
			// otherwise it stays the empty string.
			if (user != null && !user.isRegistered()) {
				guestUserName = user.getUserName();
			}

			// The callback fills in the reply, which is then posted to the UI thread
			final Message reply = new Message();
			UserManager.getInstance().registerUser(merchantId, appId, username,
					guestUserName, password, gameId, serverId, key, deviceId,
					0, "", 0L, channelId, 1, new UserCallback() {
						@Override
						public void onUserReady(User user) {
							if (GameSdk.getGameType() == 0) {
								SignUtil.buildUserBundle(user);
							}

							reply.what = 2;
							reply.obj = user;
						}

						@Override
						public void onInfo(String info, String tip) {
							reply.what = 3;
							reply.obj = info;
						}

						@Override
						public void onNamesLoaded(ArrayList<String> names) {
							reply.what = 4;
							reply.obj = names;

						}
					});

			// If none of the callback methods has run by this point, reply.what is still 0 and
			// handleUiMessage falls to its default case, leaving the loading view showing.
			sendUiMessage(reply);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message uiMessage) {
		switch (uiMessage.what) {
		// On success the success layout replaces the form. The user is stored for the enter-game
		// button to use.
		case 2:

			scrollView.setVisibility(View.GONE);
			
			successLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast("注册成功");
			this.user = (User) uiMessage.obj;
			break;
		case 3:
			
			// On an info reply the form comes back and the text is shown as a toast, so the user
			// can edit and resubmit.
			scrollView.setVisibility(View.VISIBLE);
			
			registerLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast((String) uiMessage.obj);
			break;
		case 4:
			scrollView.setVisibility(View.VISIBLE);
			
			registerLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			// The list is kept in a field so the suggestion click listener can look up the tapped
			// index later. The popup is anchored under hiddenView.
			this.usernameSuggestions = ((ArrayList) uiMessage.obj);
			suggestionPopWindow = new RecomendUsernamePopWindow(this,
					this.usernameSuggestions, suggestionClickListener);

			int[] location = new int[2];
			usernameInput.getLocationOnScreen(location);
			int orientation = GameSdk.getActivityOrientation();
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				suggestionPopWindow.showAsDropDown(hiddenView, 0, 0);
			} else {
				suggestionPopWindow.showAsDropDown(hiddenView, 0, 0);
			}

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		int register_layout = ResourceUtils.getLayoutId(this, "kg_register_activity");
		// A layout id of 0 means the resource was not found. In that case none of the views are
		// bound, and only the toast is shown.
		if (register_layout != 0) {

			setContentView(register_layout);
			setTitleText(ResourceUtils.getStringId(this, "kg_register_title"));
			fromKey = getIntent().getIntExtra("from_key", 1);
			fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
			initViews();
		} else {
			showToast(ResourceUtils.getStringId(this, "kg_layout_not_found"));
		}

	}

	/**
	 * Android calls onCreateDialog once per id for dialogs opened with showDialog and reuses the
	 * result, so dialog 40 is built only on its first request.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 10:
		case 20:
		case 30:
			// confirmDialog is built once and reused for ids 10, 20 and 30; its OK listener only
			// dismisses. Id 40 has its own dialog.
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog(this);
				confirmDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_account_confirm")));
				confirmDialog.setCancelVisible(false);
				confirmDialog.setOkText("我知道了");
				float kDensity = getResources().getDisplayMetrics().density;
				// The height is 250 dp in pixels, for example 750 px at density 3.0.
				int kHeight = (int) (250.0f * kDensity);
				confirmDialog.setLayoutHeight(kHeight);
				confirmDialog
						.setOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								RegisterActivity.this.confirmDialog.dismiss();
							}
						});
			}
			dialog = confirmDialog;
			break;
		case 40:
			// Unlike the shared dialog, this one keeps its cancel button visible. Its OK button
			// both dismisses it and starts the registration.
			final ConfirmDialog restartDialog = new ConfirmDialog(this);
			restartDialog.setMessageText(getString(ResourceUtils.getStringId(
					RegisterActivity.this, "kg_register_account_confirm")));
			restartDialog.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					restartDialog.dismiss();
					startRegister();
				}
			});
			dialog = restartDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the shared dialog and clearing the field lets onCreateDialog build a fresh
		// one if it is needed again. Any exception is only printed.
		try {
			if (this.confirmDialog != null) {
				this.confirmDialog.dismiss();
				this.confirmDialog = null;
			}
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the page, and the key event is still passed on to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			closeRegisterPage();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This runs before each show of a managed dialog. For ids 10 to 30, confirmDialog already
	 * exists because onCreateDialog ran first for them.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			// Only ids 10, 20 and 30 get their text reset on each show.
			confirmDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_tips")));
			break;
		case 20:
			confirmDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_license_long")));
			break;
		case 30:
			confirmDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_temporary")));
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

}
