/*
 * Drives the Alipay tab, the first page of the recharge center. One test submits the default
 * amount, reports a cancel for the order and checks the request, the dialog and that the tabs are
 * shown again. The other types a custom amount and clears it, and expects the tab to ask for a
 * valid amount.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.Ui;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AliRechargeFragmentTest extends Ui {

	@Test
	public void alipay_ordersThenShowsTheCancel() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		// Tab 0 is the Alipay page; submitting with nothing chosen orders the default amount.
		view(tab(recharge, 0), "kg_btn_summit").performClick();
		TestSdk.await(() -> !sdk.server.requests("Recharge/Recharge").isEmpty());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		// a user's cancel is reported as such, without an error record
		assertFalse(sdk.received("Recharge/Cancelpay", "orderid", order.get("OutOrderId")).containsKey("recordtype"));
		assertEquals("支付宝交易失败：用户中途取消", dialogMessage());
		// The default 10 yuan is sent as 1000.
		assertEquals("1000", order.get("Money"));
		assertEquals("29", order.get("ChargeType"));
		// After the cancel the tab bar is visible again, so another tab can be picked.
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rg").getVisibility());
		// Only one event reaches the game after a cancelled order.
		assertEquals(1, sdk.events.size());
	}

	@Test
	public void alipay_customAmountTypedThenDeleted_asksForAnAmount() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		View tab = tab(next(game, RechargeActivity.class), 0);
		// This opens the custom amount field before text is typed into it.
		view(tab, "kg_pay_other_num_text").performClick();
		((TextView) view(tab, "kg_et_custom_num")).setText("30");
		((TextView) view(tab, "kg_et_custom_num")).setText("");
		view(tab, "kg_btn_summit").performClick();
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
	}
}
