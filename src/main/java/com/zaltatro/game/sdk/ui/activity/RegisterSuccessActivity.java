/*
 * Shows the account and password created by a registration, lets the user replace that password,
 * and on exit picks the next screen or SDK event from the from_key extra. onCreate reads the
 * intent extras and builds the views. The change button posts background message 1, whose handler
 * shows the loading view through UI message 4 and calls modifyPassword; the outcome comes back as
 * UI message 2 or 3. The password field is shared state: it is sent as the old password and is
 * replaced by the new one on success, so a later change starts from the latest value. The
 * enter-game button, the title back action and the back key all go through leaveScreen.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.OnModifyPasswordListener;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

/**
 * 一键注册成功页面
 */
public class RegisterSuccessActivity extends BaseCommonTitleFragmentActivity {

	private ScrollView scrollView;
	private LoadingView loadingView;
	private TextView tipsTextView;
	private TextView accountTextView;
	private EditText passwordEditText;
	private TextView passwordTextView;
	private Button changePasswordButton;
	private Button enterGameButton;
	private String phone;
	/**
	 * Current password of the account; changePassword reads it as the old password and overwrites
	 * it after a successful change.
	 */
	private String password;

	/**
	 * leaveScreen checks it against 2, 3, 4, 6, 9 and 10; any other value takes the default
	 * branch.
	 */
	private int fromKey; // 来源页面的标志
	private User user;
	/**
	 * Is -1 when the extra is absent; it is used only on the fromKey 2 path, which forwards it to
	 * RechargeActivity.
	 */
	private int fixedMoneyNum;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The portrait layout is the default, and the landscape name replaces it only in landscape
		// orientation; 0 means the resource was not found.
		int layoutRes = ResourceUtils.getLayoutId(this,
				"kg_register_one_key_success_activity");
		if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layoutRes = ResourceUtils.getLayoutId(
					this,
					"kg_register_one_key_success_activity_land");
		}
		// Without a layout, the extras are not read and initViews is skipped, so every view field
		// stays null.
		if (layoutRes != 0) {
			setContentView(layoutRes);
			setTitleText(ResourceUtils.getString(this, "kg_register_title"));
			// Defaults to 1 when the extra is absent. The value picks the branch leaveScreen
			// takes when the user leaves.
			fromKey = getIntent().getIntExtra("from_key", 1);
			fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
			phone = getIntent().getStringExtra("phone");
			password = getIntent().getStringExtra("password");
			// Sent as the extra_user payload of the dispatched events and read for the nickname on
			// the recharge path; it is null when the caller supplied no user.
			user = (User) getIntent().getSerializableExtra("user");
			initViews();
		} else {
			showToast(ResourceUtils.getString(this, "kg_layout_not_found"));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(ResourceUtils.getId(this,
				"kg_layout_scrollview"));
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this,
				"kg_loading"));
		loadingView.setText("正在修改密码，请稍候...");
		
		tipsTextView = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_register_tips"));
		accountTextView = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_register_kugou_account"));
		// Appends the phone to the label text from the layout; a null phone appends the literal
		// text null.
		accountTextView.setText(accountTextView.getText() + phone);
		passwordTextView = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_register_kugou_passwd"));
		// Shown in grey; after a successful change, handleUiMessage case 2 rebuilds this text with
		// the new password in a second colour.
		passwordTextView.setText(Html.fromHtml("<font color=#666666>密码：" + password + "</font>"));
		

		passwordEditText = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_register_input_passwd"));
		changePasswordButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_change_passwd"));
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPassword = passwordEditText.getText().toString()
						.trim();
				// Only the minimum length of 6 is checked here: a 5-character entry gets the
				// toast, and a 6-character one moves on.
				if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
					showToast("密码必须为6-20位字母/数字");
				} else if (newPassword.equals(password)) {
					showToast("请输入新密码");
				} else {
					hideSoftInput(RegisterSuccessActivity.this);
					// The request itself runs on the background thread in handleBackgroundMessage
					// case 1.
					sendEmptyBackgroundMessage(1);
				}
			}
		});

		enterGameButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_enter_game"));
		enterGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveScreen();
			}
		});
		// For fromKey 10 only the back actions reach leaveScreen; INVISIBLE keeps the button's
		// space in the layout.
		if (fromKey == 10) {
			enterGameButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Picks the exit route from fromKey: 2 opens recharge, 3 dispatches event 3 and then restarts
	 * the process or returns to the game, 4 and 6 dispatch event 1 and report stats, 9 dispatches
	 * event 5 and opens the gift bag screen, 10 only broadcasts register success, and anything
	 * else dispatches event 5 and returns to the game. One Bundle carries the user as extra_user
	 * for every dispatch.
	 */
	private void leaveScreen() {
		Bundle data = new Bundle();
		if (fromKey == 2) {
			Intent intent = new Intent(this, RechargeActivity.class);
			// user.getNickName() is called directly, so this path needs the user extra to be
			// present.
			intent.putExtra("user_nickname_key", user.getNickName());
			intent.putExtra("fixed_money_num", fixedMoneyNum);
			startActivity(intent);
			finish();

		} else if (fromKey == 3) {
			data.putSerializable("extra_user", user);
			// 切换账号成功
			PlatformEventDispatcher.dispatchEvent(3, data);
			SignUtil.handleSdkState(3);
			LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
			// When a restart is configured, event 4 is dispatched and the process is killed, so
			// the back-to-game broadcast is not sent on that path.
			if (GameSdk.isNeedRestartWhenAccountChanged()) {
				PlatformEventDispatcher.dispatchEvent(4, data);
				LogUtil.d("callback",
						"RegisterActivity:INTENT_TO_REBOOT_APP");
				restartProcess();
			} else {
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			}
		} else if (fromKey == 4
				|| fromKey == 6) {

			data.putSerializable("extra_user", user);
			// 进入游戏成功
			PlatformEventDispatcher.dispatchEvent(1,
					data);
			SignUtil.handleSdkState(1);
			LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");

			// 进入游戏成功
			StatReporter.reportDefaultStat(mContext);

			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		} else if (fromKey == 9) {
			data.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(5, data);
			SignUtil.handleSdkState(5);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			// This branch does not call finish, so this screen stays beneath the gift bag screen.
			startActivity(new Intent(RegisterSuccessActivity.this, GiftBagActivity.class));
		} else if (fromKey == 10) {
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_register_success"));
			finish();
		}else {
			// Unlike the fromKey 9 branch, this one dispatches event 5 without calling
			// SignUtil.handleSdkState.
			data.putSerializable("extra_user", user);
			PlatformEventDispatcher.dispatchEvent(5, data);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		}
	}

	/**
	 * Runs on the background thread. The message is posted after modifyPassword returns, so it
	 * depends on the listener having set what to 2 or 3 by then; handleUiMessage matches no other
	 * value.
	 */
	private void changePassword() {
		final int merchantId = GameSdk.getMerchantId();
		final long appId = GameSdk.getAppId();
		final String key = GameSdk.getAppKey();
		final Message resultMessage = new Message();
		// The request uses the nickname of UserManager's current user, not the phone shown on
		// screen.
		final String userName = UserManager.getInstance().getCurrentUser()
				.getNickName();
		final String oldPassword = password;
		final String newPassword = passwordEditText.getText().toString().trim();
		UserManager.getInstance().modifyPassword(merchantId, appId, userName,
				oldPassword, newPassword, key, new OnModifyPasswordListener() {

					@Override
					public void onSuccess() {
						resultMessage.what = 2;
						// Stored before the UI message is posted, so handleUiMessage case 2 can
						// display the new password.
						password = newPassword;
					}

					@Override
					public void onFailed(String reason) {
						resultMessage.what = 3;
						resultMessage.obj = reason;
					}
				});
		sendUiMessage(resultMessage);
	}

	/**
	 * 切换账号后重启应用进程
	 */
	private void restartProcess() {
		// Order matters: SDK activities are closed and the launch intent is started before
		// killProcess, because nothing in this process runs after that call.
		SignUtil.finishSdkActivities();
		launchApp();
		Process.killProcess(Process.myPid());

	}

	/**
	 * 自动启动应用
	 */
	private void launchApp() {
		PackageManager packageManager = getBaseContext().getPackageManager();
		Intent startAppIntent = packageManager
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startAppIntent);
	}

	@Override
	protected void onBackClicked() {
		leaveScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Runs the exit flow and takes the key, so the default back does not finish this
			// screen where the flow keeps it (fromKey 9).
			leaveScreen();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {

		// Case 1 comes from the change button; UI message 4 swaps the scroll view for the loading
		// view before the blocking request starts.
		switch (msg.what) {
		case 1:
			sendEmptyUiMessage(4);
			changePassword();
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 4:
			scrollView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			break;
		// Restores the form, updates the tip and shows the new password that changePassword
		// already stored.
		case 2:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast("密码修改成功！");
			tipsTextView.setText("密码修改成功！");
			passwordTextView.setText(Html.fromHtml("<font color=#666666>密码：</font><font color=#FE8E35>"
					+ password + "</font>"));
			break;
		// Restores the form and shows the reason given by the listener; the stored password and
		// the input field are left unchanged.
		case 3:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast((String) msg.obj);
			break;
		}

	}
	
}
