/*
 * Opens the result-query screen straight from an Intent for an order placed by a direct HTTP call
 * to the test server. The screen polls the order's status; the test checks that it keeps waiting
 * and keeps its quit button disabled while the order is unpaid, and that it finishes and reports
 * the order once the server marks it paid.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltatro.game.sdk.TestSdk;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryKubiRechargeResultActivityTest extends Ui {

	@Test
	public void anUnpaidOrderKeepsWaiting_aPaidOneIsReported() throws Exception {
		enterGame("payer1");
		// Placing the order over HTTP skips the recharge screens; Money 1000 matches the
		// order_value of 10 passed below.
		new URL(sdk.server.url() + "/?r=Recharge/Recharge&UserName=payer1&Money=1000&ChargeType=28&DirectCharge=0")
				.openStream().close();
		String order = sdk.server.orders().get(0);
		Intent intent = new Intent().putExtra("order_id", order).putExtra("order_value", 10);
		QueryKubiRechargeResultActivity query = Robolectric.buildActivity(QueryKubiRechargeResultActivity.class, intent)
				.setup().get();
		// Waiting for two status requests shows the screen polls again while the order stays
		// unpaid.
		TestSdk.await(() -> sdk.server.requests("Recharge/RechargeStatus").size() == 2);
		assertFalse(query.isFinishing());
		assertFalse(view(query, "kg_btn_quit_kugou").isEnabled());
		assertEquals(order, sdk.server.requests("Recharge/RechargeStatus").get(0).get("OrderId"));
		// Once the order is paid, the next poll makes the screen finish.
		sdk.server.markPaid(order);
		TestSdk.await(() -> query.isFinishing());
		assertEquals(10002, shadowOf(query).getResultCode());
		// The last event reported to the game carries the paid order's id.
		assertEquals(order, sdk.events.get(sdk.events.size() - 1).getString("orderid"));
	}
}
