/*
 * Tests the login screen, reached from the game's login dialog or built directly. Changing account
 * and typing a registered name and password must enter the game and finish the screen. The
 * stored-account list must fill both fields with the chosen user's details. An empty name must be
 * refused on the device with an error text, with no login request sent.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.dialog.AccountListDialog;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Ui {

	@Test
	public void changeAccountFromTheLoginDialog_logsInWithTypedAccount() throws Exception {
		sdk.register("player1", "secret1");
		KGPlatform.enterGame(game);
		// Entering the game shows the login dialog, whose change-account link opens LoginActivity.
		dialogView("kg_tv_change_account").performClick();
		LoginActivity login = next(game, LoginActivity.class);

		type(login, "kg_login_username", "player1");
		type(login, "kg_login_password", "secret1");
		click(login, "kg_start_login_button");

		// Logging in must both report player1 to the game and finish the login screen.
		assertEquals("player1", sdk.awaitEnteredGame().getNickName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void storedAccountsFillTheForm_emptyAccountIsRefused() throws Exception {
		sdk.register("player1", "secret1");
		sdk.register("player2", "secret2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		click(login, "kg_account_select");
		// The account dialog lists both registered users; their order is not assumed, so the
		// player1 row is picked by name.
		ListView list = ((AccountListDialog) ShadowDialog.getLatestDialog()).findViewById(ResourceUtils.getId(login, "kg_all_user_list"));
		// Idling lets the list's adapter fill before its items are read.
		ShadowLooper.idleMainLooper();
		shadowOf(list).performItemClick("player1".equals(((User) list.getItemAtPosition(0)).getNickName()) ? 0 : 1);
		assertEquals("player1", text(login, "kg_login_username"));
		assertEquals("secret1", text(login, "kg_login_password"));

		type(login, "kg_login_username", "");
		click(login, "kg_start_login_button");
		assertEquals("用户名不能为空", text(login, "kg_login_wrong_tips"));
		// The empty name is caught before any NewSdk/Login request reaches the server.
		assertEquals(0, sdk.server.requests("NewSdk/Login").size());
	}
}
