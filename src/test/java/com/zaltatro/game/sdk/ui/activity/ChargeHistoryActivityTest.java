/*
 * Checks the recharge history screen reached from the user center, in two passes. With no orders
 * it must hide the result list and show the empty panel. After an order is placed through the test
 * server's recharge endpoint and marked paid, a newly opened screen must list it. open() walks
 * through the user center each time, so every call builds a new history activity that loads its
 * records again.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryActivityTest extends Ui {

	private ChargeHistoryActivity open() throws Exception {
		GameSdk.startUserCenter(game);
		UserCenterActivity center = next(game, UserCenterActivity.class);
		view(center, "kg_layout_user_center_charge_history").performClick();
		return next(center, ChargeHistoryActivity.class);
	}

	@Test
	public void listsTheUsersPaidOrders_orSaysThereAreNone() throws Exception {
		enterGame("payer1");
		ChargeHistoryActivity history = open();
		TestSdk.await(() -> !sdk.server.requests("Consume/ConsumeRecords").isEmpty());
		ShadowLooper.idleMainLooper(); // the loading panel, asked for before the request
		// The result and empty panels are only final once the loading view is gone, so the
		// visibility checks come after this wait.
		TestSdk.await(() -> view(history, "kg_loadingView").getVisibility() == View.GONE);
		assertEquals(View.GONE, view(history, "kg_layout_result").getVisibility());
		assertEquals(View.VISIBLE, view(history, "kg_layout_empty").getVisibility());
		assertEquals("暂无充值记录", text(history, "kg_layout_empty"));

		// Places an order over plain HTTP as a client would; Money=1000 is shown below as "+ 10",
		// so the amount is sent in units of a hundredth of the displayed one.
		new URL(sdk.server.url() + "/?r=Recharge/Recharge&UserName=payer1&Money=1000&ChargeType=29&DirectCharge=1")
				.openStream().close();
		// get(0) is the order just placed, since the user had none before.
		sdk.server.markPaid(sdk.server.orders().get(0));
		ListView list = (ListView) view(open(), "kg_listView");
		TestSdk.await(() -> list.getAdapter().getCount() == 2); // the header and the order
		// A null convertView makes the adapter inflate a fresh row, so its text can be read
		// without the list being laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("+ 10", text(row, "kg_tv_money"));
		assertEquals("支付宝", text(row, "kg_tv_type"));
		assertEquals("游戏币", text(row, "kg_tv_option"));
	}
}
