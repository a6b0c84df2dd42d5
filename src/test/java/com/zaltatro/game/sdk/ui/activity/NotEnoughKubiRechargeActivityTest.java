/*
 * Drives the screen that collects the shortfall when the kubi balance does not cover a
 * fixed-amount order. open() gives the player 12 kubi, asks the recharge center for 30 yuan and
 * follows the fourth tab's button to this screen. The tests then submit by Alipay or by bank card,
 * report a cancel, and check the order the server got and the screen's state afterwards.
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

@RunWith(RobolectricTestRunner.class)
public class NotEnoughKubiRechargeActivityTest extends Ui {

	/** A 30 yuan order with 12 kubi: the recharge center sends the player to pay the rest. */
	private NotEnoughKubiRechargeActivity open() throws Exception {
		// The balance is placed on the server before login, so the session starts with 12 kubi.
		enterGame("payer1", 12);
		KGPlatform.enterRechargeCenter(game, 30);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(tab(recharge, 3), "kg_btn_recharge_no_kubi").performClick();
		return next(recharge, NotEnoughKubiRechargeActivity.class);
	}

	@Test
	public void fixedOrder_paysTheShortfallByAlipay_andStopsAtTheCancel() throws Exception {
		NotEnoughKubiRechargeActivity notEnough = open();
		// The amount to pay is the order less the balance: 30 - 12 = 18, shown as 18.0.
		assertEquals("支付18.0元", text(notEnough, "kg_other_recharge_value"));
		view(notEnough, "kg_btn_summit").performClick();
		// The order is sent off the main thread, so the test waits until the server has it before
		// reading its fields.
		TestSdk.await(() -> !sdk.server.requests("Recharge/Recharge").isEmpty());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		// The cancel is reported for this order's OutOrderId, and only after that does the screen
		// show the Alipay cancel dialog.
		sdk.received("Recharge/Cancelpay", "orderid", order.get("OutOrderId"));
		assertEquals("支付宝交易失败：用户中途取消", dialogMessage());
		// The 18 yuan shortfall is sent as 1800, the same factor of 100 used for Money in the
		// other recharge tests.
		assertEquals("1800", order.get("Money"));
		assertEquals("29", order.get("ChargeType"));
		// nothing is paid, so no kubi is spent on the order
		assertTrue(sdk.server.requests("NewSdk/Kbtocoin").isEmpty());
	}

	@Test
	public void bankCard_cancelledInUnionPay_uncoversTheForm() throws Exception {
		NotEnoughKubiRechargeActivity notEnough = open();
		view(notEnough, "kg_kubi_recharge_type").performClick();
		((ListView) dialogView("kg_lv_recharge_select_option")).performItemClick(null, 1, 1);
		view(notEnough, "kg_btn_summit").performClick();
		cancelInUnionPay(notEnough);
		assertEquals("用户取消了支付！", dialogMessage());
		// The loading cover is gone after the cancel, so the form is reachable again.
		assertEquals(View.GONE, view(notEnough, "kg_loadingView").getVisibility());
		view(notEnough, "kg_btn_summit").performClick();
		// Another started screen proves the second submit was accepted.
		TestSdk.await(() -> shadowOf(notEnough).peekNextStartedActivity() != null);
	}
}
