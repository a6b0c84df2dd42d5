/*
 * Drives account registration screens. One test reaches the form from the phone registration
 * screen, registers a taken name, picks a suggested one from the popup, and enters the game. The
 * others build RegisterActivity directly with from_key extras to check the restart confirm, the
 * hidden enter-game button, and that a recreate keeps the typed name.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends Ui {

	@Test
	public void takenNameOffersSuggestions_aChosenOneRegisters() throws Exception {
		// Taking player1 first makes the name typed below collide, which is what brings up the
		// suggestions.
		sdk.register("player1", "secret1");
		GameSdk.startRegisterByPhone(game);
		RegisterByPhoneActivity byPhone = next(game, RegisterByPhoneActivity.class);
		click(byPhone, "kg_tv_register_by_account");
		RegisterActivity register = next(byPhone, RegisterActivity.class);

		type(register, "kg_login_username", "player1");
		type(register, "kg_login_password", "secret2");
		((CheckBox) view(register, "kg_agree_kugou_license")).setChecked(true);
		click(register, "kg_summit_register_button");
		// The suggestions come in a popup window, reached through the application's shadow rather
		// than the screen.
		TestSdk.await(() -> shadowOf(sdk.app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(sdk.app).getLatestPopupWindow();
		ListView names = view(popup.getContentView(), "kg_recommend_username_list");
		// A ListView only builds its rows while it is laid out, so the popup's list is measured
		// and laid out at 800 by 800 before getChildAt(0) is read.
		names.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		names.layout(0, 0, 800, 800);
		view(names.getChildAt(0), "kg_recommend_name_button").performClick();
		// Picking the first suggestion puts player11 into the name field.
		assertEquals("player11", text(register, "kg_login_username"));

		click(register, "kg_summit_register_button");
		// The success panel appears after the server's reply, so the test waits before tapping
		// enter game.
		TestSdk.await(() -> view(register, "kg_rl_register_success").getVisibility() == View.VISIBLE);
		click(register, "kg_btn_enter_game");

		TestSdk.await(() -> !sdk.events.isEmpty());
		// The first event reported to the game after entering has code 5.
		assertEquals(5, sdk.events.get(0).getInt("event"));
		assertTrue(register.isFinishing());
	}

	@Test
	public void restartConfirmShownAfterTheLicense_stillStartsRegistration() throws Exception {
		SingleConfig config = TestSdk.config(new SingleConfig());
		// With this setting, registering while an account is in use asks the player to confirm
		// first.
		config.setNeedRestartWhenAccountChanged(true);
		sdk.init(config);
		sdk.register("player1", "secret1");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("from_key", 3)).setup().get();
		// Tapping the license text opens a dialog of its own; it is dismissed so the confirm
		// dialog is the latest one when dialogMessage reads it.
		click(register, "kg_agree_kugou_license_text");
		ShadowDialog.getLatestDialog().dismiss();

		type(register, "kg_login_username", "player2");
		type(register, "kg_login_password", "secret2");
		((CheckBox) view(register, "kg_agree_kugou_license")).setChecked(true);
		click(register, "kg_summit_register_button");
		// Submit shows the register-confirm message instead of registering at once.
		assertEquals(register.getString(ResourceUtils.getStringId(register, "kg_register_account_confirm")), dialogMessage());
		// Only after OK does registration go on to the success panel.
		dialogView("kg_common_dialog_btn_ok").performClick();
		TestSdk.await(() -> view(register, "kg_rl_register_success").getVisibility() == View.VISIBLE);
	}

	@Test
	public void fromTheGameCenterPage_noEnterGameButton() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("from_key", 10)).setup().get();
		// Opened with from_key 10, the success panel's enter-game button is INVISIBLE.
		assertEquals(View.INVISIBLE, view(register, "kg_btn_enter_game").getVisibility());
	}

	@Test
	public void recreated_keepsTheTypedName() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(controller.get(), "kg_login_username", "player2");
		// recreate destroys the screen and builds a new one from saved state, so controller.get()
		// must be read again afterwards.
		controller.recreate();
		assertEquals("player2", text(controller.get(), "kg_login_username"));
	}
}
