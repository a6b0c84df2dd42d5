/*
 * Enters the game as a guest, which makes PayManager load the exchange configuration from
 * TestSdk's server. The test then checks the rate text, the extra coins and the charge description
 * that are derived from it.
 */
package com.zaltatro.game.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		// The configuration loads asynchronously, so the test polls isConfigReady before reading
		// any rate. With rate 1 and game rate 8, an amount of 10 at charge type 29 formats as 80
		// coins.
		TestSdk.await(() -> PayManager.isConfigReady());
		// server: charge_29 rate 1 for 0..50, game rate 8; charge_999 gives 1 above 50
		assertEquals("80元宝", PayManager.formatCoinRate(29, 10));
		// 60 lies above 50, so the charge_999 rule applies and gives 1 extra coin.
		assertEquals(1, PayManager.getExtraCoins(60));
		assertTrue(PayManager.buildChargeDescription(29).length() > 0);
	}
}
