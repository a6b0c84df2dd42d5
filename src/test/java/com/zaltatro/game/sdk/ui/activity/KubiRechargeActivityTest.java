/*
 * Tests the kubi recharge screen for each recharge type picked from its type dialog. A mobile card
 * order needs confirmation, goes out with DirectCharge 0 and opens the query screen; when that
 * screen reports the paid order, the balance and success text must update. A bank-card submit
 * opens the payment bridge, and a second submit must start nothing more. An amount too long for an
 * int is refused with a toast.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KubiRechargeActivityTest extends Ui {

	/** The kubi recharge screen, from the recharge center, with the recharge type of that index. */
	private KubiRechargeActivity open(int type) throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		view(tab(recharge, 3), "kg_btn_recharge_kubi").performClick();
		KubiRechargeActivity kubi = next(recharge, KubiRechargeActivity.class);
		view(kubi, "kg_kubi_recharge_type").performClick();
		((ListView) dialogView("kg_lv_recharge_select_option")).performItemClick(null, type, type);
		ShadowLooper.idleMainLooper();
		return kubi;
	}

	@Test
	public void mobileCard_ordersKubi_queriesTheOrder_andCreditsItWhenPaid() throws Exception {
		KubiRechargeActivity kubi = open(2);
		assertEquals("移动话费卡", text(kubi, "kg_kubi_recharge_type"));
		type(kubi, "kg_et_recharge_mobile_sn_code", "1234567890123");
		type(kubi, "kg_et_recharge_mobile_passwd", "9876543210");
		view(kubi, "kg_btn_summit").performClick();
		// Card orders ask for confirmation before they are sent.
		dialogView("kg_common_dialog_btn_ok").performClick();
		TestSdk.await(() -> shadowOf(kubi).peekNextStartedActivity() != null);
		Intent query = shadowOf(kubi).getNextStartedActivity();
		assertEquals(QueryKubiRechargeResultActivity.class.getName(), query.getComponent().getClassName());
		// The query screen gets the id of the order the server just recorded.
		assertEquals(sdk.server.orders().get(0), query.getStringExtra("order_id"));
		assertEquals("0", sdk.server.requests("Recharge/Recharge").get(0).get("DirectCharge"));
		// the query screen reports the paid order with 10002; a 10 yuan card gives 8 kubi, and the server bonus 1
		shadowOf(kubi).receiveResult(query, 10002, null);
		assertEquals(View.VISIBLE, view(kubi, "kg_layout_recharge_success").getVisibility());
		assertEquals("恭喜主人，成功充值9.0游币", text(kubi, "kg_tv_result"));
		// 8 from the card plus a bonus of 1 makes 9, the same figure as the 9.0 in the result
		// text.
		assertEquals(9f, UserManager.getInstance().getCurrentUser().getKubiNum(), 0.001f);
	}

	@Test
	public void bankCard_aSecondSubmitWhileUnionPayIsOpen_startsNoSecondPayment() throws Exception {
		KubiRechargeActivity kubi = open(1);
		type(kubi, "kg_et_custom_num", "10");
		view(kubi, "kg_btn_summit").performClick();
		TestSdk.await(() -> shadowOf(kubi).peekNextStartedActivity() != null);
		// The started intent is consumed here, so any later start would show up in the check
		// below.
		assertEquals(UPPayBridgeActivity.class.getName(), shadowOf(kubi).getNextStartedActivity().getComponent().getClassName());
		view(kubi, "kg_btn_summit").performClick();
		// The sleep and the idle give a second order time to come back and post a start; none must
		// appear.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(kubi).getNextStartedActivity());
	}

	@Test
	public void amountTooLongForAnInt_isRefused() throws Exception {
		KubiRechargeActivity kubi = open(0);
		// Eleven digits exceed Integer.MAX_VALUE, 2147483647, so the amount cannot be read as an
		// int and must be refused.
		type(kubi, "kg_et_custom_num", "99999999999");
		view(kubi, "kg_btn_summit").performClick();
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
	}
}
