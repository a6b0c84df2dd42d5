/*
 * Drives the mobile card tab. setUp enters the game and opens the recharge center, and submitCard
 * pays a 10 yuan card that the server keeps unpaid, leaving the screen polling the order's status.
 * The tests then mark the order paid, fail it through a Cancelpay call, or let three minutes of
 * looper time pass, and check the panel, the toast and the check-result button for each.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.Ui;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest extends Ui {

	/**
	 * Built fresh in setUp for each test.
	 */
	private RechargeActivity recharge;

	@Before
	public void setUp() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		recharge = next(game, RechargeActivity.class);
	}

	/** Pays a 10 yuan mobile card on the mobile card tab; the server keeps the order unpaid. */
	private String submitCard() throws Exception {
		view(recharge, "kg_rechargetab_rb_mobilecard").performClick();
		View tab = tab(recharge, 2);
		((EditText) view(tab, "kg_et_recharge_mobile_sn_code")).setText("1234567890123");
		((EditText) view(tab, "kg_et_recharge_mobile_passwd")).setText("9876543210");
		view(tab, "kg_btn_recharge_submit").performClick();
		// Card confirm dialogs keep the card type in a second message view, so dialogMessage is
		// not used here.
		assertEquals("充值卡类型：中国移动", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "kg_dialog_message_tv1"));
		dialogView("kg_common_dialog_btn_ok").performClick();
		// The waiting panel appears after the order is placed, so the test waits before reading
		// the request.
		TestSdk.await(() -> view(recharge, "kg_waitting_result_layout").getVisibility() == View.VISIBLE);
		assertEquals("1000", sdk.server.requests("Recharge/Recharge").get(0).get("Money"));
		// The first order the server holds is the card order just placed.
		return sdk.server.orders().get(0);
	}

	private String checkButton() {
		return text(recharge, "kg_btn_check_result");
	}

	@Test
	public void phoneCard_pollsWhileUnpaid_andReportsThePaidOrder() throws Exception {
		String order = submitCard();
		// Two status requests show the screen keeps polling while the order is unpaid.
		TestSdk.await(() -> sdk.server.requests("Recharge/RechargeStatus").size() == 2);
		assertEquals(View.VISIBLE, view(recharge, "kg_waitting_result_layout").getVisibility());
		// landscape, as the app runs: the panel takes the room and the form has none on screen
		assertEquals(0, view(recharge, "kg_recharge_pager").getHeight());
		sdk.server.markPaid(order);
		TestSdk.await(() -> view(recharge, "kg_layout_recharge_success").getVisibility() == View.VISIBLE);
		// Runs the main looper's pending work so the panel's text and layout are up to date before
		// they are read.
		ShadowLooper.idleMainLooper();
		// The 10 yuan card becomes 80 at the 8 to 1 rate.
		assertEquals("恭喜主人，成功充值80!", text(recharge, "kg_tv_result"));
		assertEquals(0, view(recharge, "kg_recharge_pager").getHeight());
		Bundle paid = sdk.events.get(sdk.events.size() - 1);
		assertEquals(6, paid.getInt("event"));
		// The paid event names the order that was polled.
		assertEquals(order, paid.getString("orderid"));
	}

	@Test
	public void phoneCard_stopsPolling_whenTheOrderFailed() throws Exception {
		String order = submitCard();
		// The Cancelpay call marks the order failed on the server, and the next poll stops the
		// polling.
		new URL(sdk.server.url() + "/?r=Recharge/Cancelpay&orderid=" + order).openStream().close();
		// The button text changes once polling stops, so the test waits on it.
		TestSdk.await(() -> "查看本次游戏充值结果".equals(checkButton()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(view(recharge, "kg_btn_check_result").isEnabled());
	}

	@Test
	public void phoneCard_givesUpAfterThreeMinutes() throws Exception {
		submitCard();
		// Up to 185 one-second steps cover the three minutes with room to spare; the short sleep
		// lets status requests on other threads finish between steps.
		for (int i = 0; i < 185 && !"重新查询".equals(checkButton()); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(10);
		}
		assertEquals("重新查询", checkButton());
		// Running out of time leaves the order unknown and says so in the toast.
		assertEquals("由于网络延时，未能及时查询到结果", ShadowToast.getTextOfLatestToast());
	}
}
