package com.zaltatro.game.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.callback.BalanceCallback;
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.entity.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private TestSdk sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void enteringTheGameLoadsTheExchangeInfo_forRatesAndExtraCoins() throws Exception {
		KGPlatform.enterGameByGuest();
		TestSdk.await(() -> PayManager.isConfigReady());
		// server: charge_29 rate 1 for 0..50, game rate 8; charge_999 gives 1 above 50
		assertEquals("80元宝", PayManager.formatCoinRate(29, 10));
		assertEquals(1, PayManager.getExtraCoins(60));
		assertTrue(PayManager.buildChargeDescription(29).length() > 0);
	}

	@Test
	public void queryKubiBalance_answersTheServersBalance() {
		User user = sdk.register("payer1", "secret1");
		sdk.server.setKubi("payer1", 12);
		final String[] answer = new String[1];
		PayManager.queryKubiBalance(GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getAppKey(), user.getNickName(),
				user.getPassword(), 0, user.getKugouTokenAppId(), new BalanceCallback() {
					public void onSuccess(String kbLeft) {
						answer[0] = kbLeft;
					}

					public void onFailure(String msg) {
						answer[0] = "failed:" + msg;
					}
				});
		assertEquals("12", answer[0]);
	}

	@Test
	public void payByAlipay_createsAnUnpaidOrder_andReportsTheCancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderInfo info = new OrderInfo();
		info.setUserName("payer2");
		info.setChargeType(29);
		info.setMoney(600);
		info.setMerchantId(GameSdk.getMerchantId());
		info.setAppId(GameSdk.getAppId());
		info.setAppKey(GameSdk.getAppKey());
		info.setGameId(GameSdk.getGameId());
		info.setOrderId("out-1");
		info.setRoleName("");
		final String[] answer = new String[1];
		PayManager.payByAlipay(activity, info, new OrderCallback() {
			public void onSuccess() {
				answer[0] = "paid";
			}

			public void onFailure(String msg, String code) {
				answer[0] = code;
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals("6001", answer[0]);
		assertEquals(1, sdk.server.orders().size());
	}
}
