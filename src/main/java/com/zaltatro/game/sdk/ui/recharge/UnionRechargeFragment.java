/*
 * Runs the UnionPay recharge screen. The amount is either fixed by the `newInstance` argument, or
 * picked from six preset amounts or typed into a custom field. The game-coin exchange text for
 * payment type 34 is shown for that amount, and submitting starts the payment flow.
 * `selectedAmount` (whole yuan) is the shared state: grid clicks, the text watcher and the fixed
 * amount set it, and `refreshExchange`, `isAmountValid`, `requestExchange` and `requestUnionPay`
 * read it. The background handler runs the exchange request and the payment launch; the UI handler
 * shows exchange text, errors and the loading screen. `paying` is true from submit until
 * `onActivityResult`, and `orderId` links the launched order to the success event and to the
 * reported result.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.MoneyGridAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 银联快捷充值
 * 
 * 
 */
public class UnionRechargeFragment extends BackInterceptable implements AdapterView.OnItemClickListener {

	/**
	 * Stays -1 when no fixed amount was given; any value above 0 hides the amount picker and
	 * charges exactly this amount.
	 */
	private int fixedAmount = -1;
	/**
	 * Passed to `startUpPayFragment` and matched in `onActivityResult` to recognise the payment
	 * result.
	 */
	private final int payRequestCode = 100;
	protected TextView tipsContentText, moneyNumText;
	protected TextView exchangeRatioText, currencyNumText,otherNumText;
	private RechargeActivity activity;
	private GridView amountGrid;
	private MoneyGridAdapter amountAdapter;
	private LinearLayout rechargeContentLayout, otherMoneyLayout;

	/**
	 * Whole yuan; it is multiplied by 100 before being sent. Zero or less means no usable amount.
	 */
	private int selectedAmount;

	private EditText customAmountInput;

	/**
	 * Set when the UnionPay flow starts and cleared in onActivityResult; reported through
	 * isBusy.
	 */
	private boolean paying;
	private int[] presetAmounts = new int[] { 10, 20, 30, 50, 100, 200 };
	/**
	 * 用于进行支付的按钮
	 */
	private Button submitButton;
	/**
	 * Last exchange text shown; it is passed to `showRechargeSuccess` when payment succeeds.
	 */
	private String exchangeInfo;

	public static UnionRechargeFragment newInstance(int fixedNum) {
		Bundle bundle = new Bundle();
		UnionRechargeFragment rechargeFragment = new UnionRechargeFragment();
		bundle.putInt("fixedNum", fixedNum);
		rechargeFragment.setArguments(bundle);
		return rechargeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a `RechargeActivity`; any other activity makes this cast throw
		// `ClassCastException`.
		this.activity = (RechargeActivity) getActivity();
		// Needs the arguments `Bundle` that `newInstance` sets; creating the fragment any other
		// way leaves it null.
		this.fixedAmount = getArguments().getInt("fixedNum", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView;
		int layout = ResourceUtils.getLayoutId(activity, "kg_recharge_by_union_fragment");
		int orientation = GameSdk.getActivityOrientation();
		// Landscape uses its own layout; every other orientation uses the default one.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layout = ResourceUtils.getLayoutId(activity, "kg_recharge_by_union_fragment_land");
		}
		rootView = inflater.inflate(layout, null);
		initViews(rootView);
		return rootView;
	}

	
	private void initViews(View rootView) {

		currencyNumText = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "kg_tv_currency_num"));

		int resourceID = ResourceUtils.getId(activity, "kg_common_tips_bar_content_text");
		// An id of 0 means the resource name was not found, so the lookup is skipped.
		if (resourceID != 0)
			tipsContentText = (TextView) rootView.findViewById(resourceID);

		resourceID = ResourceUtils.getId(activity, "kg_common_tips_bar_money_num");
		if (resourceID != 0)
			moneyNumText = (TextView) rootView.findViewById(resourceID);

		resourceID = ResourceUtils.getId(activity, "kg_common_tips_bar_exchange_ratio");
		if (resourceID != 0)
			exchangeRatioText = (TextView) rootView.findViewById(resourceID);

		customAmountInput = (EditText) rootView.findViewById(ResourceUtils.getId(activity, "kg_et_custom_num"));

		submitButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "kg_btn_summit"));
		submitButton.setText("去银联支付");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAmountValid()) {
					// Validation runs on the UI thread; the payment launch itself is posted to the
					// background handler.
					sendEmptyBackgroundMessage(BGAction_DoSubmit);
					StatReporter.reportPaymentWithStatType(activity, 13, 2);
				}
			}
		});
		otherNumText = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "kg_pay_other_num_text"));
		rechargeContentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(activity, "kg_layout_recharge_content"));
		otherMoneyLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(activity, "kg_layout_other_money"));
		
		tipsContentText.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>" + UserManager.getInstance().getDisplayName() + "</font>"));
		
		exchangeRatioText.setText(PayManager.buildChargeDescription(34));
		amountGrid = (GridView) rootView.findViewById(ResourceUtils.getId(activity, "kg_gridview"));
		amountAdapter = new MoneyGridAdapter(activity, presetAmounts, 0);
		amountGrid.setAdapter(amountAdapter);
		// With a fixed amount, the picker content is hidden and none of the grid, other-amount or
		// input listeners are attached.
		if (fixedAmount > 0) {
			LinearLayout tipsLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(activity, "kg_common_tips_bar_money_layout"));
			tipsLayout.setVisibility(View.VISIBLE);
			moneyNumText.setVisibility(View.VISIBLE);
			moneyNumText.setText(Html.fromHtml("<font color=#666666>支付：</font><font color=#fd9526>" + fixedAmount + "元</font>"));
			rechargeContentLayout.setVisibility(View.GONE);
			selectedAmount = fixedAmount;
			// 40 dp converted to pixels; at density 2.0 this is 80 px of top padding.
			currencyNumText.setPadding(0, (int) (40 * getResources().getDisplayMetrics().density), 0, 0);
			refreshExchange();
		} else {
			// By default the first preset is selected, so `selectedAmount` starts at 10.
			amountAdapter.setSelectedPosition(0);
			selectedAmount = presetAmounts[0];
			refreshExchange();
			if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				// Six columns put all six presets in a single row in landscape.
				amountGrid.setNumColumns(6);
			} 
			amountGrid.setOnItemClickListener(this);
			otherNumText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					otherMoneyLayout.setVisibility(View.VISIBLE);
					customAmountInput.requestFocus();
					
					// Clears the grid selection only if one exists. `selectedAmount` is reset to 0
					// so submit is refused until an amount is typed.
					if(amountAdapter.getSelectedPosition() != AdapterView.INVALID_POSITION)
					{
						amountAdapter.setSelectedPosition(AdapterView.INVALID_POSITION);
						amountAdapter.notifyDataSetChanged();
						
						selectedAmount = 0;
						setCurrencyText("请输入有效金额");
					}
				}
			});
			
			customAmountInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String stringPrice = s.toString().trim();
					// An empty field shows the prompt and clears selectedAmount, so submit asks for an amount.
					if (!TextUtils.isEmpty(stringPrice)) {
						// Parsed as a decimal `int`; typing 0 leaves `selectedAmount` at 0, which
						// `isAmountValid` rejects.
						int price = Integer.valueOf(stringPrice);
						selectedAmount = price;
						refreshExchange();
					}
					else
					{
						selectedAmount = 0;
						setCurrencyText("请输入有效金额");
					}
				}
			});
			customAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Shows the soft keyboard when the field gains focus and hides it when the
					// field loses focus.
					if(hasFocus)
					{
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(customAmountInput, 0);
					}
					else
					{
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}
	}
	
	private void setCurrencyText(String text)
	{
		currencyNumText.setText(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Integer amount = amountAdapter.getAmount(position);
		// A position whose amount is 0 is ignored.
		if (amount == 0) {
		} else {
			// The selection changes only while the network is connected; otherwise a toast is
			// shown and the previous amount stays.
			if (NetworkUtil.isNetworkConnected(activity)) {
				customAmountInput.setText("");
				customAmountInput.clearFocus();
				otherMoneyLayout.setVisibility(View.INVISIBLE);
				amountAdapter.onGridItemClick(parent, view, position, id);
				amountAdapter.notifyDataSetChanged();
				selectedAmount = amountAdapter.getAmount(position);
				refreshExchange();
			} else {
				showToast("请检查您的网络连接");
			}
		}
	}

	private void showExchangeText(String exchangeText) {
		currencyNumText.setVisibility(View.VISIBLE);
		currencyNumText.setText(Html.fromHtml("<font color=#666666>可获得游戏币：</font><font color=#FE8E35>" + exchangeText + "</font>"));
	}

	private boolean isAmountValid() {
		boolean valid = true;
		// Rejects zero and negative amounts, including the 0 left by a cleared custom field.
		if (selectedAmount <= 0) {
			showToast("请输入有效的金额");
			valid = false;
		}
		return valid;
	}

	/**
	 * Uses the cached rate text for payment type 34 when available; otherwise shows a loading
	 * string and asks the background handler for it. The answer comes back through exchangeCallback as
	 * a UI message.
	 */
	private void refreshExchange() {
		String exchangeText = PayManager.formatCoinRate(34, selectedAmount);

		if (!TextUtils.isEmpty(exchangeText)) {
			showExchangeText(exchangeText);
			exchangeInfo = exchangeText;
		} else {
			int resid = ResourceUtils.getStringId(activity, "kg_requesting_exchange");
			setCurrencyTextRes(resid);
			// The background handler runs `requestExchange`, and its answer returns through
			// `exchangeCallback`.
			sendEmptyBackgroundMessage(BGAction_RequestExchange);
		}
	}
	
	private void setCurrencyTextRes(int resid)
	{
		currencyNumText.setText(resid);
	}
	private void showTip(String result) {
		if (!isDetached()) {
			final ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setOkBackground(ResourceUtils.getDrawableId(activity, "kg_selector_bottom_single_filleted_corner_retangle"));
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.setMessageText(TextUtils.isEmpty(result) ? "" : result);
			dialog.setCancelVisibility(View.GONE);
			dialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Turns the exchange answer into UI message 7 or 8, so view changes happen in
	 * `handleUiMessage`.
	 */
	ExchangeCallback exchangeCallback = new ExchangeCallback() {

		@Override
		public void onSuccess(String exchangeInfo) {
			Message message = new Message();
			message.what = UiAction_ExchangeSuccess;
			message.obj = exchangeInfo;
			sendUiMessage(message);
		}

		@Override
		public void onFailure(String errorMsg) {
			Message message = new Message();
			message.what = UiAction_ExchangeFail;
			message.obj = errorMsg;
			sendUiMessage(message);
		}
	};
	/**
	 * Ids 1 and 3 go to the background handler and ids 4, 7 and 8 to the UI handler; each
	 * handler's switch reads only its own set.
	 */
	private final int UiAction_ShowLoading = 4;
	private final int BGAction_DoSubmit = 3;
	private final int BGAction_RequestExchange = 1;
	private final int UiAction_ExchangeSuccess = 7;
	private final int UiAction_ExchangeFail = 8;
	private String orderId = "";

	private void requestExchange() {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setStatus(34);// 当前支付方式
		// The amount goes through `setRetryCount` multiplied by 100, per its comment the order
		// total: 50 yuan is sent as 5000.
		sessionInfo.setRetryCount(selectedAmount * 100);// 商品总金额
		sessionInfo.setErrorCode(GameSdk.getGameId());
		sessionInfo.setSessionTime(GameSdk.getAppId());
		sessionInfo.setUserType(GameSdk.getMerchantId());
		sessionInfo.setToken(GameSdk.getAppKey());
		PayManager.exchangeGameCoin(sessionInfo, exchangeCallback);
	}

	private void requestUnionPay(String productTitle) {
		RankItem item = new RankItem();
		// A fresh order id is created on each submit and kept for the success event and for
		// `reportPayResult`.
		orderId = GameSdk.getNewOrderId();
		item.setUserName(UserManager.getInstance().getCurrentUser().getNickName());
		item.setChargeType(34);
		item.setServerId(GameSdk.getServerId());
		// Same scaling as requestExchange: 50 yuan is sent as 5000.
		item.setMoney(selectedAmount * 100);
		item.setRank(1);
		item.setGameId(GameSdk.getGameId());
		item.setAppId(GameSdk.getAppId());
		item.setOrderId(orderId);
		item.setMerchantId(GameSdk.getMerchantId());
		item.setAppKey(GameSdk.getAppKey());
		item.setChannelId(GameSdk.getChannelId());
		item.setRoleName(GameSdk.getRoleName());
		item.setExtension1(GameSdk.getExtension1());
		item.setExtension2(GameSdk.getExtension2());
		item.setLabel(productTitle);

		// The result comes back to `onActivityResult` under `payRequestCode`.
		PayManager.startUpPayFragment(this, payRequestCode, item);
	}

	private void showRechargingLoading() {
		activity.showPaying();
	}

	/**
	 * 充值成功回调函数
	 */
	private void onPaySuccess() {
		activity.showRechargeSuccess(exchangeInfo, 1);
	}

	/**
	 * 充值失败/取消回调函数
	 */
	private void onPayCancel() {
		activity.showTabs();
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {

		case UiAction_ExchangeSuccess:
			// An empty or null success text leaves the previous exchange text on screen.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				exchangeInfo = msg.obj.toString();
				showExchangeText(exchangeInfo);
			}
			break;

		case UiAction_ExchangeFail:
			// On failure the grid selection is cleared, but `selectedAmount` keeps its value.
			if (amountAdapter != null) {
				amountAdapter.setSelectedPosition(AdapterView.INVALID_POSITION);
				amountAdapter.notifyDataSetInvalidated();
			}
			// The error text replaces the currency line only when it is non-empty.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setCurrencyText(msg.obj.toString());
			}
			break;

		case UiAction_ShowLoading:
			showRechargingLoading();
			break;
		}
	}
	
	@Override
	public boolean isBusy() {
		return paying;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {

		case BGAction_RequestExchange:
			requestExchange();
			break;

		case BGAction_DoSubmit:
			// Set before the loading screen and the launch, so `isBusy` reports true for the whole
			// flow.
			paying = true;
			sendEmptyUiMessage(UiAction_ShowLoading);
			requestUnionPay("");
			
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cleared for every result, including other request codes, non-OK result codes and a null
		// intent.
		paying = false;
		if (intent != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case payRequestCode:
				// A missing `pay_result` reads as 0, which matches none of the cases below, so
				// nothing happens.
				int payResult = intent.getExtras().getInt("pay_result", 0);
				String resultDescription = intent.getStringExtra("result_description");
				switch (payResult) {
					case 1:
						// 充值成功
						onPaySuccess();
						// Dispatches platform event 6 with the order id from this submit.
						Bundle data = new Bundle();
						data.putString("orderid", orderId);// 存入orderId
						PlatformEventDispatcher.dispatchEvent(6,data);
						break;
					case 2:
						// 充值失败
						onPayCancel();
						if (!TextUtils.isEmpty(resultDescription)) {
							showTip(resultDescription);
						}
						// Failure is reported as state 1 with reason -10000; cancellation is
						// reported as state 0 with reason 0.
						reportPayResult(1, -10000,"银联支付错误");
						break;
					case 3:
						// 充值取消
						onPayCancel();
						if (!TextUtils.isEmpty(resultDescription)) {
							showTip(resultDescription);
						}
						reportPayResult(0, 0, "取消银联支付");
						break;
				}
				break;
			}
		}
	}

	private void reportPayResult(int state, int reasonCode, String reasonInfo) {
		User user = UserManager.getInstance().getCurrentUser();
		// With no current user, the result is reported with an empty nickname.
		String nickName = user == null ? "" : user.getNickName();
		StatReporter.reportCancelPayment(activity, nickName, 34, orderId, state, reasonCode, reasonInfo);
	}

}
