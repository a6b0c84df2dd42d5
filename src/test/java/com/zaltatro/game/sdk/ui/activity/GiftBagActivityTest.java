/*
 * Tests the gift bag screen for a registered user. The gift list and the user's own codes are two
 * fragment pages whose adapters are read by reflection. Receiving a gift must put its code on the
 * list item and reload the codes page. After a refresh, the same gift offers the other action,
 * which must show the code in a dialog with exactly one server call. A separate test checks that a
 * row with no notify text hides its expand arrow.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.adapter.GiftBagAdapter;
import com.zaltatro.game.sdk.adapter.TabPagerAdapter;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.ui.dialog.GiftMessageDialog;
import com.zaltatro.game.sdk.ui.recharge.GiftListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GiftBagActivityTest extends Ui {

	@Before
	public void setUp() throws Exception {
		sdk.register("gifter", "secret1");
	}

	/**
	 * Returns the index of the first row with that name, or -1; rows are found by name because the
	 * list order is not assumed.
	 */
	private static int find(GiftBagAdapter list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAt(i).getGiftName())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row's get button as the user would. */
	private static void tapGet(Activity activity, GiftBagAdapter list, int position) {
		// A newly inflated row binds its button to that position, so clicking it runs the
		// adapter's own handler.
		View row = list.getView(position, null, new ListView(activity));
		view(row, "kg_btn_get_giftbag").performClick();
	}

	@Test
	public void giftBag_listsGifts_receivesOne_thenTaoHaoShowsAHandedOutCode() throws Exception {
		GameSdk.startGiftBag(game);
		GiftBagActivity activity = next(game, GiftBagActivity.class);
		// Page 0 holds the gift list and page 1 the user's codes; both adapters are private
		// fields.
		TabPagerAdapter pages = ReflectionHelpers.getField(activity, "adapter");
		GiftListFragment gifts = (GiftListFragment) pages.getItem(0);
		GiftBagAdapter list = ReflectionHelpers.getField(gifts, "giftAdapter");
		GiftBagAdapter mine = ReflectionHelpers.getField(pages.getItem(1), "giftAdapter");
		TestSdk.await(() -> list.getCount() == 2);

		final ProductInfo vip = list.getItemAt(find(list, "豪华礼包"));
		// Before the tap the gift is in state 0; the received code must appear on this same object
		// the list holds.
		assertEquals(0, vip.getState());
		tapGet(activity, list, find(list, "豪华礼包"));
		TestSdk.await(() -> "VIP-0001".equals(vip.getCardNumber()));
		// the code page reloads on the list's broadcast
		TestSdk.await(() -> mine.getCount() == 1 && "VIP-0001".equals(mine.getItemAt(0).getCardNumber()));

		// its only code is handed out: the list now offers "tao hao", whose code the dialog shows
		gifts.refresh();
		TestSdk.await(() -> list.getCount() == 2 && list.getItemAt(find(list, "豪华礼包")).getState() == 2);
		tapGet(activity, list, find(list, "豪华礼包"));
		TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof GiftMessageDialog);
		assertEquals("VIP-0001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "kg_gift_dialog_tv_code"));
		// Exactly one TaoHao request shows that the second tap called the server once.
		assertEquals(1, sdk.server.requests("Gift/TaoHao").size());
	}

	@Test
	public void giftWithoutNotifyText_rowDrawsWithoutTheArrow() throws Exception {
		// Only a name and an empty icon URL are set, so the notify text is left unset.
		ProductInfo gift = new ProductInfo();
		gift.setGiftName("空礼包");
		gift.setIconUrl("");
		GiftBagAdapter list = new GiftBagAdapter(game, new ListView(game));
		list.addItems(new ArrayList<ProductInfo>(Arrays.asList(gift)));
		View row = list.getView(0, null, new ListView(game));
		// The row is attached and the looper idled so layout-time code runs and sets the arrow's
		// visibility.
		game.setContentView(row);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, view(row, "kg_ib_open_close").getVisibility());
	}
}
