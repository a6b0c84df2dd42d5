package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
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
public class NoKubiRechargeActivityTest extends Ui {

	@Test
	public void bankCard_ordersThroughUnionPay_andShowsTheCancel() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(tab(recharge, 3), "kg_btn_recharge_no_kubi").performClick();
		NoKubiRechargeActivity noKubi = next(recharge, NoKubiRechargeActivity.class);
		view(noKubi, "kg_kubi_recharge_type").performClick();
		((ListView) dialogView("kg_lv_recharge_select_option")).performItemClick(null, 1, 1);
		type(noKubi, "kg_et_custom_num", "6");
		view(noKubi, "kg_btn_summit").performClick();
		cancelInUnionPay(noKubi);
		assertEquals("用户取消了支付！", dialogMessage());
		// the form is uncovered and can be paid again
		assertEquals(View.GONE, view(noKubi, "kg_loadingView").getVisibility());
		view(noKubi, "kg_btn_summit").performClick();
		TestSdk.await(() -> shadowOf(noKubi).peekNextStartedActivity() != null);
		Map<String, String> order = sdk.server.requests("Recharge/Recharge").get(0);
		assertEquals("600", order.get("Money"));
		assertEquals("34", order.get("ChargeType"));
		assertEquals(1, sdk.events.size());
	}
}
