/*
 * Covers password recovery from the login screen, plus the help page's dial action. The recovery
 * test binds a phone straight through UserManager, then walks from login to the recovery screen,
 * where phone and SMS code must open the reset screen. A new password set there must return to
 * login prefilled and enter the game. The help test checks that dialing customer service goes
 * through a confirmation dialog to an ACTION_DIAL intent.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.callback.BindCallback;
import com.zaltatro.game.sdk.callback.OnRequestValidateCodeListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetPasswordActivityTest extends Ui {

	private static final String PHONE = "13800002222";

	@Test
	public void recoverByBoundPhone_setNewPassword_logInWithIt() throws Exception {
		sdk.register("player1", "secret1");
		UserManager users = UserManager.getInstance();
		// The code request must come before bindPhone, whose arguments read the code the server
		// recorded for PHONE; both listeners ignore the outcome.
		users.requestValidateCode(GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getAppKey(), "player1", 1, 1, PHONE,
				new OnRequestValidateCodeListener() {
					public void onSuccess() {
					}

					public void onFailed(String message, String code) {
					}
				});
		users.bindPhone(GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getAppKey(), "player1", PHONE,
				sdk.server.lastSmsCode(PHONE), new BindCallback() {
					public void onSuccess() {
					}

					public void onFailed(String message) {
					}
				});
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "kg_login_username", "player1");
		// The user name typed on the login form carries over, as the account field of the recovery
		// screen shows.
		click(login, "kg_login_forgot_password");
		GetPasswordActivity getPassword = next(login, GetPasswordActivity.class);

		assertEquals("player1", text(getPassword, "kg_get_password_accout"));
		type(getPassword, "kg_get_password_phone", PHONE);
		click(getPassword, "kg_get_Dynamic_password");
		TestSdk.await(() -> view(getPassword, "kg_get_Dynamic_password_text").getVisibility() == View.VISIBLE);
		type(getPassword, "kg_get_Dynamic_password_edittext", sdk.server.lastSmsCode(PHONE));
		// Submits phone and code; success starts the reset screen, which the wait watches for.
		click(getPassword, "kg_summit_get_password_back_button");
		TestSdk.await(() -> shadowOf(getPassword).peekNextStartedActivity() != null);
		ResetPasswordActivity reset = next(getPassword, ResetPasswordActivity.class);
		// back on this screen later, the form is there again
		assertEquals(View.VISIBLE, view(getPassword, "kg_layout_scrollview").getVisibility());
		assertEquals(View.GONE, view(getPassword, "kg_loading").getVisibility());

		// The reset screen's new-password field has the id kg_login_phone_number.
		type(reset, "kg_login_phone_number", "newpass1");
		click(reset, "kg_summit_get_password_back_button");
		TestSdk.await(() -> view(reset, "kg_layout_login_success").getVisibility() == View.VISIBLE);
		// Going back to login must fill the password field with the new password, and logging in
		// with it must enter the game as player1.
		click(reset, "kg_summit_get_password_button");
		LoginActivity again = next(reset, LoginActivity.class);
		assertEquals("newpass1", text(again, "kg_login_password"));
		click(again, "kg_start_login_button");
		assertEquals("player1", sdk.awaitEnteredGame().getNickName());
	}

	@Test
	public void helpPageDialsCustomerService() throws Exception {
		GetPasswordActivity getPassword = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
		// The right tab is the help page; tapping the phone number asks for confirmation in a
		// dialog before dialing.
		click(getPassword, "kg_rb_right");
		click(getPassword, "kg_tv_custom_server_phone");
		dialogView("kg_common_dialog_btn_ok").performClick();
		Intent dial = shadowOf(getPassword).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialed number is the kg_custom_service_phone string resource.
		assertEquals("tel:" + getPassword.getString(ResourceUtils.getStringId(getPassword, "kg_custom_service_phone")), dial.getDataString());
	}
}
