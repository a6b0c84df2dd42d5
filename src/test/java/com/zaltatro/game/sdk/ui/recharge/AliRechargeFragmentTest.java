package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.Ui;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliRechargeFragmentTest extends Ui {

	@Test
	public void alipay_ordersThenShowsTheCancel() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(tab(recharge, 0), "kg_btn_summit").performClick();
		TestSdk.await(() -> !sdk.server.requests("Recharge/Recharge").isEmpty());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		// a user's cancel is reported as such, without an error record
		assertFalse(sdk.received("Recharge/Cancelpay", "orderid", order.get("OutOrderId")).containsKey("recordtype"));
		assertEquals("支付宝交易失败：用户中途取消", dialogMessage());
		assertEquals("1000", order.get("Money"));
		assertEquals("29", order.get("ChargeType"));
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rg").getVisibility());
		assertEquals(1, sdk.events.size());
	}
}
