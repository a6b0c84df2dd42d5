/*
 * Tests the change-password screen reached from the user center, for a user with no kept password,
 * so the server checks the old one. A wrong old password must bring the server's error toast. The
 * right one must show the success layout and write the new password into an open login form, which
 * must then log in.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest extends Ui {

	@Test
	public void wrongOldPasswordShowsServerMessage_thenThePasswordChanges() throws Exception {
		sdk.register("player1", "secret1");
		// as after a token login: no password is kept, so the server judges the old one
		UserManager.getInstance().getCurrentUser().setPassword("");
		// The login screen is built first so the test can check later that the new password
		// reaches its form.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		GameSdk.startUserCenter(game);
		UserCenterActivity center = next(game, UserCenterActivity.class);
		view(center, "kg_layout_user_center_modify_password").performClick();
		ModifyPasswordActivity modify = next(center, ModifyPasswordActivity.class);

		type(modify, "kg_et_original_password", "wrong11");
		type(modify, "kg_et_new_password", "secret9");
		click(modify, "kg_btn_summit");
		// The old-password error comes from the server's reply and is shown as a toast.
		TestSdk.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Only the old password is typed again; the new one stays in its field.
		type(modify, "kg_et_original_password", "secret1");
		click(modify, "kg_btn_summit");
		TestSdk.await(() -> view(modify, "kg_layout_summit_successed").getVisibility() == View.VISIBLE);
		assertEquals("secret9", text(login, "kg_login_password"));
		click(login, "kg_start_login_button");
		assertEquals("player1", sdk.awaitEnteredGame().getNickName());
	}
}
