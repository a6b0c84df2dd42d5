package com.zaltatro.game.sdk.ui.recharge;

import static com.zaltatro.game.sdk.ui.activity.PayScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.PayScreens;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionRechargeFragmentTest {

	private TestSdk sdk;

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void unionPay_ordersThroughTheBridge_andComesBackCancelled() throws Exception {
		sdk = new TestSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayScreens.enterGame(sdk, game, "payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = PayScreens.next(game, RechargeActivity.class);
		view(recharge, "kg_rechargetab_rb_bankcard").performClick();
		PayScreens.tab(recharge, 1).findViewById(recharge.getResources().getIdentifier("kg_btn_summit", "id",
				recharge.getPackageName())).performClick();
		TestSdk.await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		UPPayBridgeActivity bridge = PayScreens.next(recharge, UPPayBridgeActivity.class);
		TestSdk.await(() -> shadowOf(bridge).peekNextStartedActivity() != null);
		assertEquals(sdk.server.orders().get(0), shadowOf(bridge).peekNextStartedActivity().getStringExtra("tn"));
		PayActivity unionPay = PayScreens.next(bridge, PayActivity.class);
		PayScreens.returnResult(bridge, unionPay);
		assertEquals(3, shadowOf(bridge).getResultIntent().getIntExtra("pay_result", 0));
		PayScreens.returnResult(recharge, bridge);
		assertEquals("用户取消了支付！", PayScreens.dialogMessage());
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rg").getVisibility());
		assertEquals("34", sdk.server.requests("Recharge/Recharge").get(0).get("ChargeType"));
		assertEquals(1, sdk.events.size());
	}
}
