/*
 * Drives the recharge screen under Robolectric through its bank-card tab, which the tests reach as
 * tab 1. One test follows an order from the submit button through UPPayBridgeActivity to the
 * UnionPay PayActivity and back as a cancel. The other checks the toast shown for a custom amount
 * that was typed and then cleared.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;
import com.zaltatro.game.sdk.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnionRechargeFragmentTest extends Ui {

	@Test
	public void unionPay_ordersThroughTheBridge_andComesBackCancelled() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(recharge, "kg_rechargetab_rb_bankcard").performClick();
		view(tab(recharge, 1), "kg_btn_summit").performClick();
		// Starting the bridge is not awaited by the click, so the test polls until the recharge
		// activity has recorded a started activity before next takes it.
		TestSdk.await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		UPPayBridgeActivity bridge = next(recharge, UPPayBridgeActivity.class);
		TestSdk.await(() -> shadowOf(bridge).peekNextStartedActivity() != null);
		assertEquals(sdk.server.orders().get(0), shadowOf(bridge).peekNextStartedActivity().getStringExtra("tn"));
		PayActivity unionPay = next(bridge, PayActivity.class);
		returnResult(bridge, unionPay);
		// 3 is the pay_result the test name ties to a cancel, and the dialog checked next must
		// show the cancel text.
		assertEquals(3, shadowOf(bridge).getResultIntent().getIntExtra("pay_result", 0));
		returnResult(recharge, bridge);
		assertEquals("用户取消了支付！", dialogMessage());
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rg").getVisibility());
		assertEquals("34", sdk.server.requests("Recharge/Recharge").get(0).get("ChargeType"));
		assertEquals(1, sdk.events.size());
	}

	@Test
	public void unionPay_customAmountTypedThenDeleted_asksForAnAmount() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(recharge, "kg_rechargetab_rb_bankcard").performClick();
		View tab = tab(recharge, 1);
		view(tab, "kg_pay_other_num_text").performClick();
		((TextView) view(tab, "kg_et_custom_num")).setText("30");
		((TextView) view(tab, "kg_et_custom_num")).setText("");
		// The field was filled and then cleared, so the toast must come from its empty text rather
		// than from the amount that was once typed.
		view(tab, "kg_btn_summit").performClick();
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
	}
}
