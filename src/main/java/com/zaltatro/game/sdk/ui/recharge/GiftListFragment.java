/*
 * Lists the game's gift bags and lets the user receive a gift or do a 淘号 on it. `onGetClick` runs
 * on the UI thread and posts background message 7 (receive) or 3 (淘号) with the clicked
 * `ProductInfo`. `handleBackgroundMessage` calls `GameApiFacade`, writes the returned state and
 * card number into that same `ProductInfo`, and posts UI messages: 0, then 1 or 2 for receive; 4,
 * then 5 or 6 for 淘号. `receiveDialog` and `buyDialog` are each created by the first message of
 * their pair and dismissed by its outcome message. A successful receive also broadcasts the
 * new-gift-bag action that `GiftCodeFragment` listens for.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.game.sdk.adapter.GiftBagAdapter;
import com.zaltatro.game.sdk.adapter.GiftBagAdapter.OnGiftClickListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.BaseListFragment;
import com.zaltatro.game.sdk.core.GameApiFacade;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ProductDetailResult;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.entity.ProductPageResult;
import com.zaltatro.game.sdk.entity.ProductSearchResult;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.dialog.GiftMessageDialog;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 礼包列表
 * 
 */
@SuppressLint("NewApi")
public class GiftListFragment extends BaseListFragment<ProductInfo> implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnGiftClickListener {

	private GiftBagAdapter giftAdapter;

	/**
	 * Inflated in `initView` and shown through `tipsLayout` when UI message 4100 arrives.
	 */
	View emptyView;
	/**
	 * Created by UI message 4 and dismissed by UI message 5 or 6.
	 */
	private ProgressDialog buyDialog;
	/**
	 * Created by UI message 0 and dismissed by UI message 1 or 2.
	 */
	private ProgressDialog receiveDialog;

	private void initView(View view) {
		giftAdapter.setOnGiftClickListener(this);
		emptyView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(), "kg_layout_empty_view"), null);
	}

	public static GiftListFragment newInstance() {
		return new GiftListFragment();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(getActivity(), "kg_common_listview");
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (getActivity() == null)
			return;
		
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		// Stays empty if any exception is thrown while reading the user, for example when
		// `getCurrentUser` returns null; the request still goes out with the empty name.
		String nickName = "";
		try {
			nickName = UserManager.getInstance().getCurrentUser().getNickName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ProductPageResult entity;
		Message message;
		switch (msg.what) {
		// 淘号
		case 3:
			// Asks the UI thread to show `buyDialog` before the blocking request, so its dismissal
			// in case 5 or 6 has a dialog to close.
			sendEmptyUiMessage(4);
			message = new Message();
			ProductInfo item2 = (ProductInfo) msg.obj;
			entity = GameApiFacade.requestTaoHao(merchantId, appId, appKey,
					item2.getRecordId().longValue(), nickName);
			if (entity != null && entity.isOk()) {
				// Updates the clicked item in place; UI case 5 then calls `notifyDataSetChanged`
				// so the row redraws with its new state.
				item2.setState(entity.getProduct().getState());
				message.what = 5;
				// The card number travels to the UI thread, where `GiftMessageDialog` displays it.
				message.obj = entity.getProduct().getCardNumber();
			} else {
				message.what = 6;
			}
			sendUiMessage(message);
			break;
		// 领取礼包
		case 7:
			sendEmptyUiMessage(0);
			message = new Message();
			ProductInfo item1 = (ProductInfo) msg.obj;
			ProductDetailResult detail = GameApiFacade.receiveGift(
					merchantId, appId, appKey, item1.getRecordId().longValue(),
					nickName);
			if (detail != null && detail.isOk()) {
				// Both the card number and the state are copied onto the item. The next tap on it
				// then takes the copy branch in `onGetClick`, because its card number is no longer
				// empty.
				item1.setCardNumber(detail.getProduct().getCardNumber());
				item1.setState(detail.getProduct().getState());
				message.what = 1;
				message.obj = item1.getRecordId();
			} else {
				message.what = 2;
			}
			sendUiMessage(message);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (getActivity() == null)
			return;

		switch (msg.what) {
		case 0:
			receiveDialog = new ProgressDialog(getActivity());
			receiveDialog.setMessage("数据加载中，请稍候...");
			receiveDialog.show();
			break;
		case 4:
			buyDialog = new ProgressDialog(getActivity());
			buyDialog.setMessage("数据加载中，请稍候...");
			buyDialog.show();
			break;
		case 5:
			buyDialog.dismiss();
			giftAdapter.notifyDataSetChanged();
			new GiftMessageDialog(getActivity(), msg.obj.toString()).show();
			break;
		case 6:
			buyDialog.dismiss();
			ToastUtils.show("淘号失败,请重试");
			break;
		case 1:
			receiveDialog.dismiss();
			giftAdapter.notifyDataSetChanged();
			ToastUtils.show("礼包领取成功！");
			// `GiftCodeFragment` reloads its list when it receives this action.
			getActivity().sendBroadcast(
					new Intent("com.kuyou.appcenter.action.action_get_new_gift_bag"));
			break;
		case 2:
			receiveDialog.dismiss();
			ToastUtils.show("礼包领取不成功，请重试");
			break;

		// 列表为空
		case 4100:
			// An empty list swaps the inflated empty view into `tipsLayout`.
			tipsLayout.setCustomView(emptyView);
			tipsLayout.show(3);
			break;
		}
	}

	@Override
	protected ArrayList<ProductInfo> loadData() {

		int page = getPage();
		int merchantId = GameSdk.getMerchantId();
		int gameId = GameSdk.getGameId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		String nickName = "";
		try {
			nickName = UserManager.getInstance().getCurrentUser().getNickName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike `GiftCodeFragment`, the request is made even when no user is signed in, using the
		// empty nickname.
		ProductSearchResult result = GameApiFacade.fetchGifts(page,
				pageSize, merchantId, appId, appKey, gameId, nickName);
		if (result != null && result.isOk())
			return result.getProducts();
		return null;

	}

	@Override
	protected BaseListAdapter<ProductInfo> createAdapter() {
		giftAdapter = new GiftBagAdapter(getActivity(), listView);
		return giftAdapter;
	}

	@Override
	public void onGetClick(View v, ProductInfo data) {
		User user = UserManager.getInstance().getCurrentUser();
		if(user == null)
			return;
		// State 2 starts the 淘号 path. An unregistered user is sent to `RegisterByPhoneActivity`
		// with `from_key` 9; a registered user's request is posted to the background handler as
		// message 3.
		if (data.getState() == 2) {
			StatReporter.reportPayment(context, 7);
			if (!user.isRegistered()) {
				Intent intent = new Intent(getActivity(),
						RegisterByPhoneActivity.class);
				intent.putExtra("from_key", 9);
				startActivity(intent);
				ToastUtils.show("注册用户才能进行淘号哦，赶紧注册吧~");
			} else {
				Message msg = new Message();
				msg.obj = data;
				msg.what = 3;
				sendBackgroundMessage(msg);
			}
		} else {
			// Any other state with a card number copies it untrimmed and shows a toast.
			if (!TextUtils.isEmpty(data.getCardNumber())) {
				ClipboardManager cp = (ClipboardManager) getActivity()
						.getSystemService(getActivity().CLIPBOARD_SERVICE);
				cp.setText(data.getCardNumber());// 复制CDK

				ToastUtils.show("兑换码复制成功");
			} else {
				// Only state 0 with no card number starts a receive; any other state with no card
				// number does nothing.
				if (data.getState() == 0) {
					StatReporter.reportPayment(context, 6);
					if (!user.isRegistered()) {
						Intent intent = new Intent(getActivity(),
								RegisterByPhoneActivity.class);
						intent.putExtra("from_key", 9);
						startActivity(intent);
						ToastUtils.show("注册用户才能领取礼包哦，赶紧注册吧~");
					} else {
						Message msg = new Message();
						msg.obj = data;
						msg.what = 7;
						sendBackgroundMessage(msg);
					}
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);

	}

}
