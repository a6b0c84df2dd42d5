/*
 * Sets a new password for the account named in the intent, using the unixtime and token extras,
 * and then returns to login. onCreate reads the extras and binds the views. Submit validates the
 * input, shows only the loading view and posts background message 1, which calls resetPassword and
 * posts UI message 2 or 3. Three views are switched: the input form, the success view and the
 * loading view. Whether the success view is showing later decides if backToLogin passes the
 * credentials on. The back button, the title back action and the back key all call backToLogin.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.callback.OnResetPasswordListener;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseCommonTitleFragmentActivity {

	private final int STATE_INPUT = 1;
	private final int STATE_SUBMITTING = 2;
	private final int STATE_DONE = 3;
	private LinearLayout userLoginLayout = null;
	private LinearLayout successLayout = null;
	private TextView accountTextView = null;
	private String nickname;
	private EditText passwordEditText = null;
	private Button submitButton = null; 
	private Button backButton = null;
	private LoadingView loadingView;
	/**
	 * Passed unchanged to resetPassword together with token; neither is checked on this screen.
	 */
	private String unixTime;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutRes = ResourceUtils.getLayoutId(this,
				"kg_activity_reset_password");
		if (layoutRes != 0) {
			setContentView(layoutRes);
			setTitleText(ResourceUtils.getString(this, "kg_get_back_password"));
			nickname = getIntent().getStringExtra("user_nickname_key");
			unixTime = getIntent().getStringExtra("unixtime");
			token = getIntent().getStringExtra("token");
			initViews();
		} else {
			showToast(ResourceUtils.getString(this, "kg_layout_not_found"));
		}
	}

	private void initViews() {
		userLoginLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_userlogin"));
		successLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_login_success"));
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this,
				"kg_loading"));
		accountTextView = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_get_forgot_password_accout"));
		accountTextView.setText(nickname);
		passwordEditText = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_login_phone_number"));

		submitButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_summit_get_password_back_button"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNewPassword();
			}
		});
		backButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_summit_get_password_button"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});

	}

	/**
	 * Broadcasts the back-to-game action, then opens LoginActivity and finishes this screen.
	 */
	private void backToLogin() {
		sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
		Intent intent = new Intent(this, LoginActivity.class);
		// After a reset the login form gets the account and the new password.
		if (successLayout.getVisibility() == View.VISIBLE) {
			intent.putExtra("user_nickname_key", nickname);
			// The input field still holds the submitted password after a success, so the login
			// form receives the new password.
			intent.putExtra("user_password_key", passwordEditText.getText().toString().trim());
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onBackClicked() {
		backToLogin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// backToLogin finishes the screen, and the key is still passed to super, so the
			// default back handling also runs.
			backToLogin();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false with a toast for empty input or for anything other than 6 to 16 ASCII letters
	 * and digits. For example, abc12 fails on length and abc_123 fails on the underscore; the
	 * anchors make find() match only the whole string.
	 */
	public boolean isValidPassword(String password) {
		boolean b = false;
		if (TextUtils.isEmpty(password)) {
			showToast("请输入新密码");
		} else {
			String regex = "^[0-9a-zA-Z]{6,16}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(password);
			if (matcher.find()) {
				b = true;
			} else {
				showToast("请输入6-16位字母/数字");
			}
		}
		return b;
	}

	public void submitNewPassword() {
		
		// Trimmed, so leading and trailing spaces do not count toward the length.
		String password = passwordEditText.getText().toString().trim();
		
		if (!isValidPassword(password)) {
			return ;
		}
		hideSoftInput(this);
		// Only the loading view shows while the request runs; handleUiMessage restores the success
		// view or the input form.
		loadingView.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		userLoginLayout.setVisibility(View.GONE);
		sendEmptyBackgroundMessage(1);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final int merchantId = GameSdk.getMerchantId();
			final long appId = GameSdk.getAppId();
			final String key = GameSdk.getAppKey();
			// The password is read from the field again on the background thread rather than
			// passed in from submitNewPassword.
			final String password = passwordEditText.getText().toString().trim();
			
			final Message resultMessage = new Message();
			UserManager.getInstance().resetPassword(merchantId, appId, key, nickname, password, unixTime, token, new OnResetPasswordListener() {

				@Override
				public void onSuccess() {
					resultMessage.what = 2;
				}

				@Override
				public void onFailed(String reason) {
					resultMessage.what = 3;
					resultMessage.obj = reason;
				}
			});
			// Posted after resetPassword returns, so it carries the outcome only if the listener
			// was called before that return.
			sendUiMessage(resultMessage);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// Showing the success view also makes backToLogin forward the account and password.
			successLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			userLoginLayout.setVisibility(View.GONE);
			break;
		case 3:
			// Goes back to the input form with the typed password kept, so the user can edit it
			// and submit again.
			userLoginLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			showToast((String)msg.obj);
			break;
		}
	}
}
