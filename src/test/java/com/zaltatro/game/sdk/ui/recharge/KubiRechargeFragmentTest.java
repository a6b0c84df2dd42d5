/*
 * Drives the kubi tab: the player gets 50 kubi on the server, the tab queries the balance, and a
 * confirmed submit exchanges 10 kubi in the game. The test checks the confirm text, the success
 * panel, the reported event and the user's new balance, and that continuing from success offers
 * phone binding marked as coming from recharge.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KubiRechargeFragmentTest extends Ui {

	@Test
	public void kubiTab_queriesTheBalance_andPaysWithKubi() throws Exception {
		enterGame("payer1");
		// The balance is set after login, so the tab has to query the server to show 50.
		sdk.server.setKubi("payer1", 50);
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(recharge, "kg_rechargetab_rb_kubi").performClick();
		View tab = tab(recharge, 3);
		// The balance is shown after the query returns, so the test waits for its text.
		TestSdk.await(() -> text(tab, "kg_common_tips_bar_other_info").equals("游币余额：50.0游币"));
		view(tab, "kg_btn_summit").performClick();
		// 10 kubi at the game's 8 元宝 to a unit gives 80.
		assertEquals("兑换类型：星辰游币兑换\n充值游币：10游币\n您将获得：80元宝", dialogMessage());
		dialogView("kg_common_dialog_btn_ok").performClick();
		TestSdk.await(() -> view(recharge, "kg_layout_recharge_success").getVisibility() == View.VISIBLE);
		assertEquals("恭喜主人，成功充值80元宝!", text(recharge, "kg_tv_result"));
		assertEquals(6, sdk.events.get(sdk.events.size() - 1).getInt("event"));
		// The local balance drops by the amount paid: 50 - 10 = 40.
		assertEquals(40f, UserManager.getInstance().getCurrentUser().getKubiNum(), 0.001f);
		// the user has no phone: the success screen offers binding one, and comes back to recharge
		view(recharge, "kg_btn_continue_to_recharge").performClick();
		assertTrue(shadowOf(recharge).getNextStartedActivity().getBooleanExtra("is_come_from_recharge", false));
	}
}
