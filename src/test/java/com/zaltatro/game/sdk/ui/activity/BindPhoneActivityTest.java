/*
 * Drives phone binding end to end through the user center: a registered user opens the bind
 * screen, asks the test server for an SMS code, types it back and confirms. The current user's
 * bound phone must then be the number, and leaving the result screen must finish both the bind
 * screen and the user center under it.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends Ui {

	private static final String PHONE = "13800003333";

	@Test
	public void sendCode_bind() throws Exception {
		sdk.register("player1", "secret1");
		GameSdk.startUserCenter(game);
		UserCenterActivity center = next(game, UserCenterActivity.class);
		view(center, "kg_layout_user_center_bind_phone").performClick();
		BindPhoneActivity bind = next(center, BindPhoneActivity.class);

		type(bind, "kg_et_phone_number", PHONE);
		click(bind, "kg_tv_get_auth_code");
		// Waits until the server has recorded a code and the button shows only digits, so the code
		// is never typed before it exists.
		TestSdk.await(() -> sdk.server.lastSmsCode(PHONE) != null && text(bind, "kg_tv_get_auth_code").matches("\\d+"));
		type(bind, "kg_et_auth_code", sdk.server.lastSmsCode(PHONE));
		click(bind, "kg_btn_confirm");
		TestSdk.await(() -> "恭喜你成功绑定手机号码！".equals(text(bind, "kg_tv_result")));
		assertEquals(PHONE, UserManager.getInstance().getCurrentUser().getBindPhoneNum());

		click(bind, "kg_btn_back_to_game_or_recharge");
		TestSdk.await(() -> bind.isFinishing());
		assertTrue(center.isFinishing());
	}
}
