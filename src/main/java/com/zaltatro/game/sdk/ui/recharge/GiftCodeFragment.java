/*
 * Lists the signed-in user's own gift codes one page at a time, using a `GiftBagAdapter` whose
 * get-button copies a row's card number to the clipboard. The base list fragment calls
 * `createAdapter`, then `onViewCreated` runs `initViews`, which wires the click listener and
 * inflates the empty view. Each page comes from `loadData`, which calls
 * `GameApiFacade.fetchUserGifts`. A broadcast with the new-gift-bag action, which
 * `GiftListFragment` sends after a gift is received, makes the list reload. UI message 4100 puts
 * the empty view into `tipsLayout`.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.game.sdk.adapter.GiftBagAdapter;
import com.zaltatro.game.sdk.adapter.GiftBagAdapter.OnGiftClickListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.BaseListFragment;
import com.zaltatro.game.sdk.core.GameApiFacade;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ProductFilterResult;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GiftCodeFragment extends BaseListFragment<ProductInfo> implements
		OnGiftClickListener {

	/**
	 * Assigned in `createAdapter`; the same object is returned to the base class as the list
	 * adapter.
	 */
	private GiftBagAdapter giftAdapter;
	View emptyView;

	public static GiftCodeFragment newInstance() {
		return new GiftCodeFragment();
	}

	/**
	 * Relies on createAdapter having set giftAdapter before onViewCreated runs.
	 */
	private void initViews() {
		giftAdapter.setOnGiftClickListener(this);
		// Inflated with no parent and kept so UI message 4100 can hand it to `tipsLayout` as its
		// custom view.
		emptyView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(), "kg_layout_empty_view"), null);

	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(getActivity(), "kg_common_listview");
	}

	@Override
	protected BaseListAdapter<ProductInfo> createAdapter() {
		giftAdapter = new GiftBagAdapter(getActivity(), listView);
		return giftAdapter;
	}

	@Override
	public void onGetClick(View v, ProductInfo data) {
		// Rows with a null or empty card number are ignored: nothing is copied and no toast is
		// shown.
		if (!TextUtils.isEmpty(data.getCardNumber())) {
			copyToClipboard(data.getCardNumber(), getActivity());
			Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
		}
	}

	public void copyToClipboard(String value, Context c) {
		ClipboardManager cp = (ClipboardManager) c
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Trims surrounding whitespace before copying; `onGetClick` only calls this with a
		// non-empty value.
		cp.setText(value.trim());
	}

	@Override
	protected ArrayList<ProductInfo> loadData() {
		
		int page = getPage();
		int merchantId = GameSdk.getMerchantId();
		int gameId = GameSdk.getGameId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		
		User user = UserManager.getInstance().getCurrentUser();
		// With no current user, no request is made and the page result is null.
		if(user == null)
			return null;

		// pageSize comes from the base list fragment.
		ProductFilterResult result = GameApiFacade.fetchUserGifts(page,
				pageSize, merchantId, appId, appKey, gameId,
				user.getNickName());
		// Both a null response and a response whose `isOk` is false give null.
		if (result != null && result.isOk())
			return result.getProducts();
		return null;

	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		// Registering this action is what lets `handleBroadcast` receive the broadcast
		// `GiftListFragment` sends after a successful receive.
		actions.add("com.kuyou.appcenter.action.action_get_new_gift_bag");

	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.kuyou.appcenter.action.action_get_new_gift_bag".equals(action)) {

			// Reloads the list so a gift received on the other screen shows up here.
			refresh();

		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		// Once the fragment has no activity, the empty view is not shown.
		if (getActivity() == null)
			return;

		switch (msg.what) {

		// 列表为空
		case 4100:
			tipsLayout.setCustomView(emptyView);
			tipsLayout.show(3);
			break;

		}
	}

	@Override
	public void onDestroy() {

		// Only delegates to the base class.
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();

	}

}
