/*
 * Drives the no-kubi recharge screen under Robolectric. open() walks from the game screen through
 * the recharge center's fourth tab to the screen. Each test then fills the form, submits it and
 * checks what the test server received. One test cancels a bank card payment in UnionPay and
 * submits again; the other types an amount that does not fit in an int and expects a refusal with
 * no order sent.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoKubiRechargeActivityTest extends Ui {

	/** The recharge screen of a player with no kubi, from the recharge center. */
	private NoKubiRechargeActivity open() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		// next() asserts that the game screen started RechargeActivity and then builds it, so
		// these calls have to follow the chain of screens in the order they were started.
		RechargeActivity recharge = next(game, RechargeActivity.class);
		// Index 3 is the fourth child of the recharge pager, as Ui.tab reads it.
		view(tab(recharge, 3), "kg_btn_recharge_no_kubi").performClick();
		return next(recharge, NoKubiRechargeActivity.class);
	}

	@Test
	public void bankCard_ordersThroughUnionPay_andShowsTheCancel() throws Exception {
		NoKubiRechargeActivity noKubi = open();
		view(noKubi, "kg_kubi_recharge_type").performClick();
		((ListView) dialogView("kg_lv_recharge_select_option")).performItemClick(null, 1, 1);
		type(noKubi, "kg_et_custom_num", "6");
		view(noKubi, "kg_btn_summit").performClick();
		// The cancel comes back through the bridge screen's result, and only then does the screen
		// show the cancel dialog asserted next.
		cancelInUnionPay(noKubi);
		assertEquals("用户取消了支付！", dialogMessage());
		// the form is uncovered and can be paid again
		assertEquals(View.GONE, view(noKubi, "kg_loadingView").getVisibility());
		view(noKubi, "kg_btn_summit").performClick();
		// A second submit starts another screen, which shows the form takes input again after the
		// cancel.
		TestSdk.await(() -> shadowOf(noKubi).peekNextStartedActivity() != null);
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		// The typed 6 reaches the server as 600, a factor of 100 on the amount.
		assertEquals("600", order.get("Money"));
		assertEquals("34", order.get("ChargeType"));
		// Two submits with a cancel between them still leave only one event reported to the game.
		assertEquals(1, sdk.events.size());
	}

	@Test
	public void amountTooLongForAnInt_isRefused() throws Exception {
		NoKubiRechargeActivity noKubi = open();
		// 99999999999 is larger than Integer.MAX_VALUE (2147483647), so the amount cannot be held
		// as an int.
		type(noKubi, "kg_et_custom_num", "99999999999");
		view(noKubi, "kg_btn_summit").performClick();
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any order is placed, so the server saw no Recharge request.
		assertTrue(sdk.server.requests("Recharge/Recharge").isEmpty());
	}
}
