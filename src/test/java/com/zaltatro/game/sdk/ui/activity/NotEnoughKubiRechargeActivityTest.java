package com.zaltatro.game.sdk.ui.activity;

import static com.zaltatro.game.sdk.ui.activity.KubiRechargeActivityTest.id;
import static com.zaltatro.game.sdk.ui.activity.PayScreens.text;
import static com.zaltatro.game.sdk.ui.activity.PayScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotEnoughKubiRechargeActivityTest {

	private TestSdk sdk;

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void fixedOrder_paysTheShortfallByAlipay_andStopsAtTheCancel() throws Exception {
		sdk = new TestSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayScreens.enterGame(sdk, game, "payer1", 12);
		KGPlatform.enterRechargeCenter(game, 30);
		RechargeActivity recharge = PayScreens.next(game, RechargeActivity.class);
		PayScreens.tab(recharge, 3).findViewById(id(recharge, "kg_btn_recharge_no_kubi")).performClick();
		NotEnoughKubiRechargeActivity notEnough = PayScreens.next(recharge, NotEnoughKubiRechargeActivity.class);
		assertEquals("支付18.0元", text(notEnough.getWindow().getDecorView(), "kg_other_recharge_value"));
		view(notEnough, "kg_btn_summit").performClick();
		TestSdk.await(() -> !sdk.server.requests("Recharge/Cancelpay").isEmpty());
		assertEquals("支付宝交易失败：用户中途取消", PayScreens.dialogMessage());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		assertEquals("1800", order.get("Money"));
		assertEquals("29", order.get("ChargeType"));
		// nothing is paid, so no kubi is spent on the order
		assertTrue(sdk.server.requests("NewSdk/Kbtocoin").isEmpty());
	}
}
