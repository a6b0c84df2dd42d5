package com.zaltatro.game.sdk.ui.recharge;

import static com.zaltatro.game.sdk.ui.activity.PayScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.PayScreens;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliRechargeFragmentTest {

	private TestSdk sdk;

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void alipay_ordersThenShowsTheCancel() throws Exception {
		sdk = new TestSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayScreens.enterGame(sdk, game, "payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = PayScreens.next(game, RechargeActivity.class);
		View tab = PayScreens.tab(recharge, 0);
		tab.findViewById(recharge.getResources().getIdentifier("kg_btn_summit", "id", recharge.getPackageName())).performClick();
		TestSdk.await(() -> !sdk.server.requests("Recharge/Cancelpay").isEmpty());
		assertEquals("支付宝交易失败：用户中途取消", PayScreens.dialogMessage());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		assertEquals("1000", order.get("Money"));
		assertEquals("29", order.get("ChargeType"));
		// a user's cancel is reported as such, without an error record
		assertFalse(sdk.server.requests("Recharge/Cancelpay").get(0).containsKey("recordtype"));
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rg").getVisibility());
		assertEquals(1, sdk.events.size());
	}
}
