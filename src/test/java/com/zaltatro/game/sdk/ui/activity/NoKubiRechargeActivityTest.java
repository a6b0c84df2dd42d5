package com.zaltatro.game.sdk.ui.activity;

import static com.zaltatro.game.sdk.ui.activity.KubiRechargeActivityTest.id;
import static com.zaltatro.game.sdk.ui.activity.PayScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoKubiRechargeActivityTest {

	private TestSdk sdk;

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void bankCard_ordersThroughUnionPay_andShowsTheCancel() throws Exception {
		sdk = new TestSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayScreens.enterGame(sdk, game, "payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = PayScreens.next(game, RechargeActivity.class);
		PayScreens.tab(recharge, 3).findViewById(id(recharge, "kg_btn_recharge_no_kubi")).performClick();
		NoKubiRechargeActivity noKubi = PayScreens.next(recharge, NoKubiRechargeActivity.class);
		view(noKubi, "kg_kubi_recharge_type").performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(id(noKubi, "kg_lv_recharge_select_option")))
				.performItemClick(null, 1, 1);
		((EditText) view(noKubi, "kg_et_custom_num")).setText("6");
		view(noKubi, "kg_btn_summit").performClick();
		TestSdk.await(() -> shadowOf(noKubi).peekNextStartedActivity() != null);
		UPPayBridgeActivity bridge = PayScreens.next(noKubi, UPPayBridgeActivity.class);
		TestSdk.await(() -> shadowOf(bridge).peekNextStartedActivity() != null);
		PayScreens.returnResult(bridge, PayScreens.next(bridge, PayActivity.class));
		PayScreens.returnResult(noKubi, bridge);
		assertEquals("用户取消了支付！", PayScreens.dialogMessage());
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		assertEquals("600", order.get("Money"));
		assertEquals("34", order.get("ChargeType"));
		assertEquals(1, sdk.events.size());
	}
}
