/*
 * Checks the recharge center itself: which tabs it shows, the rates and balance it loads from the
 * server, how a fixed amount changes the tabs, and that a guest is registered before the tabs
 * open. Each test enters the game through Ui, asks KGPlatform for the recharge center and builds
 * the screen the game started.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends Ui {

	@Test
	public void rechargeCenter_showsTheFourTabs_withTheServersRates() throws Exception {
		enterGame("payer1");
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		// The balance text is filled in after a server reply, so the test waits for it before
		// checking the other views.
		TestSdk.await(() -> text(recharge, "kg_tv_currency_num").contains("80元宝"));
		// server: charge_29 is 1:1 up to 50 yuan, the game gives 8 元宝 a yuan
		assertTrue(text(recharge.alipayFragment.getView(), "kg_common_tips_bar_exchange_ratio").contains("1元 = 8元宝"));
		assertEquals(View.VISIBLE, view(recharge, "kg_rechargetab_rb_mobilecard").getVisibility());
		// The Alipay tab is the one showing at first, while the kubi tab's fragment stays hidden.
		assertTrue(recharge.alipayFragment.isVisible() && recharge.kubiFragment.isHidden());
	}

	@Test
	public void fixedAmount_dropsTheMobileCardTab_andPaysThatAmount() throws Exception {
		// The SDK is initialised again with a config whose orientation is 1, before the user
		// enters the game.
		SingleConfig portrait = TestSdk.config(new SingleConfig());
		portrait.setActivityOrientation(1);
		sdk.init(portrait);
		enterGame("payer2");
		KGPlatform.enterRechargeCenter(game, 30);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		// The Alipay fragment's view is built after the screen, so the test waits for it before
		// reading tabs.
		TestSdk.await(() -> recharge.alipayFragment.getView() != null);
		assertEquals(View.GONE, view(recharge, "kg_rechargetab_rb_mobilecard").getVisibility());
		// With a fixed amount the pager has three pages, one fewer than the four tabs of an open
		// amount.
		assertEquals(3, ((ViewPager) view(recharge, "kg_recharge_pager")).getAdapter().getCount());
		assertTrue(text(recharge.alipayFragment.getView(), "kg_common_tips_bar_money_num").contains("30元"));
	}

	@Test
	public void guest_isRegisteredBeforeTheTabsOpen() throws Exception {
		KGPlatform.enterGameByGuest();
		// The guest starts out unregistered, which is what the recharge center has to change.
		assertFalse(sdk.awaitEnteredGame().isRegistered());
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = next(game, RechargeActivity.class);
		// The fragment is only set once the tabs open, which here comes after the guest's
		// registration.
		TestSdk.await(() -> recharge.alipayFragment != null);
		User user = UserManager.getInstance().getCurrentUser();
		// After registration the user is registered and flagged to be reminded to change the
		// password.
		assertTrue(user.isRegistered() && user.isNeedRemindModifyPsd());
		assertEquals("3", sdk.server.requests("NewSdkGame/RegisterV2").get(0).get("regtype"));
	}
}
