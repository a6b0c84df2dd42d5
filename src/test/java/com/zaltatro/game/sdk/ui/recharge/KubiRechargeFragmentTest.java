package com.zaltatro.game.sdk.ui.recharge;

import static com.zaltatro.game.sdk.ui.activity.PayScreens.text;
import static com.zaltatro.game.sdk.ui.activity.PayScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.activity.PayScreens;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KubiRechargeFragmentTest {

	private TestSdk sdk;

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void kubiTab_queriesTheBalance_andPaysWithKubi() throws Exception {
		sdk = new TestSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayScreens.enterGame(sdk, game, "payer1");
		sdk.server.setKubi("payer1", 50);
		KGPlatform.enterRechargeCenter(game);
		RechargeActivity recharge = PayScreens.next(game, RechargeActivity.class);
		view(recharge, "kg_rechargetab_rb_kubi").performClick();
		View tab = PayScreens.tab(recharge, 3);
		TestSdk.await(() -> text(tab, "kg_common_tips_bar_other_info").equals("游币余额：50.0游币"));
		tab.findViewById(recharge.getResources().getIdentifier("kg_btn_summit", "id", recharge.getPackageName())).performClick();
		assertEquals("兑换类型：星辰游币兑换\n充值游币：10游币\n您将获得：80元宝", PayScreens.dialogMessage());
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(recharge.getResources().getIdentifier("kg_common_dialog_btn_ok", "id", recharge.getPackageName())).performClick();
		TestSdk.await(() -> view(recharge, "kg_layout_recharge_success").getVisibility() == View.VISIBLE);
		assertEquals("恭喜主人，成功充值80元宝!", text(recharge.getWindow().getDecorView(), "kg_tv_result"));
		assertEquals(6, sdk.events.get(sdk.events.size() - 1).getInt("event"));
		assertEquals(40f, UserManager.getInstance().getCurrentUser().getKubiNum(), 0.001f);
		// the user has no phone: the success screen offers binding one, and comes back to recharge
		view(recharge, "kg_btn_continue_to_recharge").performClick();
		assertTrue(shadowOf(recharge).getNextStartedActivity().getBooleanExtra("is_come_from_recharge", false));
	}
}
