/*
 * Opens the user center for a registered user and checks the account and phone shown. tap() sends
 * a finger down and up to each row and returns the screen the row started, which is compared by
 * class name, with the password and from_key extras checked where they are passed.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.game.sdk.core.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest extends Ui {

	/** A finger down and up on the row. */
	private static Intent tap(Activity activity, String row) {
		View view = view(activity, row);
		// A real down and up pair, at times 0 and 1 and point (1,1), goes through the row's touch
		// handling instead of performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
		// getNextStartedActivity removes the intent, so each tap reads only the screen it started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheUser_andOpensTheAccountScreens() throws Exception {
		sdk.register("player1", "secret1");
		GameSdk.startUserCenter(game);
		UserCenterActivity center = next(game, UserCenterActivity.class);
		assertEquals("player1", text(center, "kg_tv_user_center_account"));
		// A user registered without a phone shows the not-bound text.
		assertEquals("未绑定", text(center, "kg_tv_user_center_phone"));

		Intent modify = tap(center, "kg_layout_user_center_modify_password");
		assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());
		// The modify-password screen is handed the current password as an extra.
		assertEquals("secret1", modify.getStringExtra("password"));
		assertEquals(BindPhoneActivity.class.getName(), tap(center, "kg_layout_user_center_bind_phone").getComponent().getClassName());
		assertEquals(ChargeHistoryActivity.class.getName(), tap(center, "kg_layout_user_center_charge_history").getComponent().getClassName());
		assertEquals(MessageListActivity.class.getName(), tap(center, "kg_layout_user_center_message").getComponent().getClassName());
		Intent login = tap(center, "kg_layout_user_center_change_account");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Changing account opens login with from_key 3 and finishes the user center.
		assertEquals(3, login.getIntExtra("from_key", 0));
		assertTrue(center.isFinishing());
	}
}
