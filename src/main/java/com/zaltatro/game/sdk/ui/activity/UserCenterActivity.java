/*
 * Checks for a logged-in user in onCreate and closes at once without one. It refreshes the account
 * name and bound phone in onResume, so changes made in the child screens show on return. All rows
 * share one click handler, which maps the tapped view to the screen it opens.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 个人中心: shows the current user and opens the account screens (change password, bind phone,
 * charge history, messages) and the login screen to change account.
 */
public class UserCenterActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	private TextView accountText;
	private TextView phoneText;
	private View modifyPasswordItem;
	private View bindPhoneItem;
	private View chargeHistoryItem;
	private View messageItem;
	private View changeAccountItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user, every later getCurrentUser read here would be null. The screen therefore
		// closes before any view is set up.
		if (UserManager.getInstance().getCurrentUser() == null) {
			showToast("请先登录");
			finish();
			return;
		}
		setContentView(ResourceUtils.getLayoutId(this, "kg_activity_user_center"));
		setTitleText("个人中心");
		accountText = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_tv_user_center_account"));
		phoneText = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_tv_user_center_phone"));
		modifyPasswordItem = findItem("kg_layout_user_center_modify_password");
		bindPhoneItem = findItem("kg_layout_user_center_bind_phone");
		chargeHistoryItem = findItem("kg_layout_user_center_charge_history");
		messageItem = findItem("kg_layout_user_center_message");
		changeAccountItem = findItem("kg_layout_user_center_change_account");
	}

	/**
	 * Every named row must exist in the layout. A missing id gives a null view, and the listener
	 * call on it throws.
	 */
	private View findItem(String name) {
		View item = findViewById(ResourceUtils.getViewId(this, name));
		item.setOnClickListener(this);
		return item;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return from a child screen, so a newly bound phone shows without a reload.
		User user = UserManager.getInstance().getCurrentUser();
		accountText.setText(user.getNickName());
		// A null or empty bound number shows 未绑定 instead.
		phoneText.setText(TextUtils.isEmpty(user.getBindPhoneNum()) ? "未绑定" : user.getBindPhoneNum());
	}

	@Override
	public void onClick(View v) {
		// Change account replaces this screen with the login screen instead of stacking on top of
		// it.
		if (v == changeAccountItem) {
			GameSdk.startLogin(this);
			finish();
			return;
		}
		Class<?> screen;
		if (v == modifyPasswordItem) {
			screen = ModifyPasswordActivity.class;
		} else if (v == bindPhoneItem) {
			screen = BindPhoneActivity.class;
		} else if (v == chargeHistoryItem) {
			screen = ChargeHistoryActivity.class;
		} else {
			// Any other clicked view opens the message list; among the registered rows only
			// messageItem is left.
			screen = MessageListActivity.class;
		}
		Intent intent = new Intent(this, screen);
		if (v == modifyPasswordItem) {
			// Only the change-password screen gets the password, read fresh from the current user.
			intent.putExtra("password", UserManager.getInstance().getCurrentUser().getPassword());
		}
		startActivity(intent);
	}
}
