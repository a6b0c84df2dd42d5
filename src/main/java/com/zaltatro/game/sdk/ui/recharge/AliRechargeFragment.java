/*
 * Shows an Alipay recharge screen inside RechargeActivity, where the player picks a preset amount,
 * types a custom one, or pays a fixed amount passed to newInstance. Each change of amount calls
 * updateExchange, which shows the coin preview from PayManager or asks for it through a background
 * message whose result returns through exchangeCallback as a UI message. Submitting sends
 * MSG_SUBMIT_ORDER, which builds the order in createOrder and hands it to PayManager.payByAlipay.
 * The result comes back through orderCallback as MSG_PAY_SUCCESS or MSG_PAY_FAILED. Shared state
 * is selectedAmount, orderId, exchangeText and the requesting flag, which isBusy reports.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ExtraGameInfo;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;

public class AliRechargeFragment extends BackInterceptable implements AdapterView.OnItemClickListener {

	protected TextView exchangeRatioText;
	protected TextView currencyNumText;
	protected TextView accountText;
	protected TextView payText;
	protected TextView otherNumText;

	private GridView amountGrid;
	/**
	 * Preset choices for the grid; in fixed mode the grid's layout is hidden and these are never
	 * offered.
	 */
	private int[] amountOptions;
	private MoneyGridAdapter amountAdapter;

	private RechargeActivity activity;

	private LinearLayout rechargeContentLayout;

	private LinearLayout otherMoneyLayout;

	private Button submitButton;

	/**
	 * Replaced by a fresh id in createOrder and read later by the pay-success event and
	 * reportPayment, so it always names the most recent order.
	 */
	private String orderId = "";

	/**
	 * True from order submission until either orderCallback method runs; isBusy exposes it so back
	 * handling can tell a payment is in flight.
	 */
	private boolean requesting;

	private EditText customNumEdit;

	/**
	 * Amount in whole units that the preview and the order use; 0 means no valid choice, which
	 * checkAmountValid rejects.
	 */
	private int selectedAmount;

	private final int MSG_SUBMIT_ORDER = 3;

	private final int MSG_REQUEST_EXCHANGE = 1;

	private final int MSG_EXCHANGE_SUCCESS = 7;

	private final int MSG_EXCHANGE_FAILED = 8;

	private final int MSG_DISMISS_LOADING = 4;

	private final int MSG_PAY_SUCCESS = 9;

	private final int MSG_PAY_FAILED = 10;

	/**
	 * Stays -1 unless onCreate reads a positive "fixedNum" argument, which switches initViews to
	 * fixed mode.
	 */
	private int fixedAmount = -1;

	/**
	 * Last coin preview text, passed to showRechargeSuccess after payment succeeds.
	 */
	private String exchangeText;

	/**
	 * Falls back to an empty nickname when no user is logged in, then reports the order id and
	 * status through StatReporter with the constant 29.
	 */
	private void reportPayment(int status, int statusCode, String msg) {
		User user = UserManager.getInstance().getCurrentUser();
		String nickName = user == null ? "" : user.getNickName();
		StatReporter.reportCancelPayment(activity, nickName,
				29, orderId, status, statusCode, msg);
	}

	private void initViews(View view) {
		currencyNumText = (TextView) view
				.findViewById(ResourceUtils.getId(activity,
						"kg_tv_currency_num"));

		int accountTextId = ResourceUtils.getId(activity,
				"kg_common_tips_bar_content_text");
		if (accountTextId != 0)
			accountText = (TextView) view.findViewById(accountTextId);

		int payTextId = ResourceUtils.getId(activity,
				"kg_common_tips_bar_money_num");
		if (payTextId != 0)
			payText = ((TextView) view.findViewById(payTextId));

		int exchangeRatioId = ResourceUtils.getId(activity,
				"kg_common_tips_bar_exchange_ratio");
		if (exchangeRatioId != 0)
			exchangeRatioText = (TextView) view.findViewById(exchangeRatioId);

		customNumEdit = (EditText) view.findViewById(ResourceUtils.getId(
				activity, "kg_et_custom_num"));

		// 提交按钮
		submitButton = (Button) view.findViewById(ResourceUtils.getId(activity,
				"kg_btn_summit"));
		submitButton.setText("去支付宝支付");
		// The order is built through a background message rather than directly in this click
		// handler; invalid amounts stop here before anything is reported.
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!checkAmountValid())
					return;

				StatReporter.reportPaymentWithStatType(activity, 13, 1);
				sendEmptyBackgroundMessage(MSG_SUBMIT_ORDER);
			}
		});

		otherNumText = (TextView) view.findViewById(ResourceUtils.getId(
				activity, "kg_pay_other_num_text"));
		rechargeContentLayout = (LinearLayout) view.findViewById(ResourceUtils
				.getId(activity, "kg_layout_recharge_content"));
		otherMoneyLayout = (LinearLayout) view.findViewById(ResourceUtils
				.getId(activity, "kg_layout_other_money"));

		accountText
				.setText(Html
						.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>"
								+ UserManager.getInstance().getDisplayName()
								+ "</font>"));
		exchangeRatioText.setText(PayManager
				.buildChargeDescription(29));

		amountGrid = (GridView) view.findViewById(ResourceUtils.getId(activity,
				"kg_gridview"));
		amountOptions = new int[] { 10, 20, 30, 50, 100, 200 };
		amountAdapter = new MoneyGridAdapter(activity, amountOptions, 0);
		amountGrid.setAdapter(amountAdapter);

		// Fixed mode: the pay bar shows the amount, the choice area is hidden and the amount
		// cannot change.
		if (fixedAmount > 0) {
			// 固定充值金额
			LinearLayout payLayout = (LinearLayout) view
					.findViewById(ResourceUtils.getId(activity,
							"kg_common_tips_bar_money_layout"));
			payLayout.setVisibility(View.VISIBLE);
			payText.setVisibility(View.VISIBLE);
			payText.setText(Html
					.fromHtml("<font color=#666666>支付：</font><font color=#fd9526>"
							+ fixedAmount + "元</font>"));

			rechargeContentLayout.setVisibility(View.GONE);

			selectedAmount = fixedAmount;
			// Converts 40 density-independent pixels to pixels; at density 2.0 this gives 80 px of
			// top padding.
			currencyNumText.setPadding(0,
					(int) (40 * getResources().getDisplayMetrics().density), 0,
					0);

			updateExchange();
		} else {
			if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				// Six columns put all six presets on one row in landscape.
				amountGrid.setNumColumns(6);
			}

			// Preselects the first preset, so the screen opens with 10 chosen and its preview
			// requested.
			amountAdapter.setSelectedPosition(0);
			selectedAmount = amountOptions[0];
			updateExchange();

			amountGrid.setOnItemClickListener(this);
			// Opening the custom-amount field clears any grid highlight and sets the amount to 0,
			// so submit is refused until a number is typed.
			otherNumText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					otherMoneyLayout.setVisibility(View.VISIBLE);
					customNumEdit.requestFocus();
					if (amountAdapter.getSelectedPosition() != -1) {
						amountAdapter.setSelectedPosition(-1);
						amountAdapter.notifyDataSetChanged();

						selectedAmount = 0;
						setCurrencyText("请输入有效金额");
					}
				}
			});

			customNumEdit.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Each edit re-derives the amount; clearing the field returns to 0 and the prompt
				// text.
				public void afterTextChanged(Editable s) {
					String input = s.toString().trim();
					if (!TextUtils.isEmpty(input)) {
						selectedAmount = Integer.valueOf(input);
						updateExchange();
					} else {
						selectedAmount = 0;
						setCurrencyText("请输入有效金额");
					}
				}
			});

			// Shows the soft keyboard when the custom field gains focus and hides it when focus
			// leaves, for example when onItemClick clears focus.
			customNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(customNumEdit, 0);
					} else {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

				}
			});
		}

	}

	private void setCurrencyText(String currency) {
		currencyNumText.setText(currency);
	}

	/**
	 * Stores the amount under "fixedNum"; onCreate reads that bundle, so the fragment must be
	 * created here, since a missing arguments bundle would fail in onCreate.
	 */
	public static AliRechargeFragment newInstance(int fixedNum) {
		Bundle args = new Bundle();
		args.putInt("fixedNum", fixedNum);

		AliRechargeFragment aliFragment = new AliRechargeFragment();
		aliFragment.setArguments(args);
		return aliFragment;
	}

	private void showExchangeCoins(String currency) {
		currencyNumText.setVisibility(View.VISIBLE);
		currencyNumText
				.setText(Html
						.fromHtml("<font color=#666666>可获得游戏币：</font><font color=#FE8E35>"
								+ currency + "</font>"));
	}

	private boolean checkAmountValid() {
		if (selectedAmount <= 0) {
			showToast("请输入有效的金额");
			return false;
		}
		return true;
	}

	/**
	 * A non-empty local rate text is shown at once and kept for the success screen; otherwise a
	 * requesting message is shown and the rate is fetched, with the answer arriving as
	 * MSG_EXCHANGE_SUCCESS or MSG_EXCHANGE_FAILED.
	 */
	private void updateExchange() {
		String exchangeTips = PayManager.formatCoinRate(
				29, selectedAmount);
		if (!TextUtils.isEmpty(exchangeTips)) {
			showExchangeCoins(exchangeTips);
			exchangeText = exchangeTips;
		} else {
			setCurrencyTextRes(ResourceUtils.getString(activity,
					"kg_requesting_exchange"));

			sendEmptyBackgroundMessage(MSG_REQUEST_EXCHANGE);
		}
	}

	private void setCurrencyTextRes(int stringId) {
		currencyNumText.setText(stringId);
	}

	/**
	 * Skips the dialog once the fragment is detached, since it needs the host activity; a null
	 * message is shown as empty text.
	 */
	private void showTipDialog(String msg) {
		if (isDetached())
			return;

		final ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setOkBackground(ResourceUtils.getDrawable(activity,
				"kg_selector_bottom_single_filleted_corner_retangle"));
		dialog.setMessageText(TextUtils.isEmpty(msg) ? "" : msg);
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Both results are posted as UI messages carrying the server text in obj, so the views change
	 * only in handleUiMessage.
	 */
	ExchangeCallback exchangeCallback = new ExchangeCallback() {

		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = MSG_EXCHANGE_SUCCESS;
			message.obj = msg;
			sendUiMessage(message);
		}

		public void onFailure(String msg) {
			Message message = new Message();
			message.what = MSG_EXCHANGE_FAILED;
			message.obj = msg;
			sendUiMessage(message);
		}
	};

	/**
	 * Packs the request into SessionInfo setters as named; the amount goes in multiplied by 100,
	 * so 30 is sent as 3000.
	 */
	private void requestExchange() {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setStatus(29);
		sessionInfo.setRetryCount(100 * selectedAmount);
		sessionInfo.setErrorCode(GameSdk.getGameId());
		sessionInfo.setSessionTime(GameSdk.getAppId());
		sessionInfo.setUserType(GameSdk.getMerchantId());
		sessionInfo.setToken(GameSdk.getAppKey());

		PayManager.exchangeGameCoin(sessionInfo, exchangeCallback);
	}

	private void dismissLoading() {
		activity.showTabs();
	}

	private void notifyPaySuccess() {
		activity.showRechargeSuccess(exchangeText, 0);
	}

	private void dismissPayDialog() {
		activity.showTabs();
	}

	/**
	 * Reports the requesting flag.
	 */
	@Override
	public boolean isBusy() {
		return requesting;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Order submission marks the fragment busy before the UI message and before createOrder,
		// so isBusy is true while the payment runs.
		switch (msg.what) {
		case MSG_REQUEST_EXCHANGE:
			requestExchange();
			break;
		case MSG_SUBMIT_ORDER:
			requesting = true;
			sendEmptyUiMessage(MSG_DISMISS_LOADING);
			createOrder();
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_DISMISS_LOADING:
			dismissLoading();
			break;
		// An empty or missing server text leaves the previous preview and exchangeText unchanged.
		case MSG_EXCHANGE_SUCCESS:
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showExchangeCoins(msg.obj.toString());
				exchangeText = msg.obj.toString();
			}
			break;
		case MSG_EXCHANGE_FAILED:
			// On a failed rate lookup the grid highlight is cleared and the server message, if
			// any, replaces the preview.
			if (amountAdapter != null) {
				amountAdapter.setSelectedPosition(-1);
				amountAdapter.notifyDataSetInvalidated();
			}
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
				setCurrencyText(msg.obj.toString());
			break;
		// Shows the success screen with the stored coin text, then dispatches event 6 with the
		// order id under "orderid".
		case MSG_PAY_SUCCESS:
			notifyPaySuccess();
			Bundle data = new Bundle();
			data.putString("orderid", orderId);
			PlatformEventDispatcher.dispatchEvent(6, data);
			break;
		case MSG_PAY_FAILED:
			dismissPayDialog();
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String errorMsg = bundle
						.getString("errorMsg");
				if (!TextUtils.isEmpty(errorMsg)) {
					showTipDialog(errorMsg);
				}
				String errorCode = bundle
						.getString("statusCode");

				// 4000 is kept when statusCode is null or not a number, since Integer.valueOf
				// throws for both and the catch ignores it.
				int code = 4000;
				
				try{
					code = Integer.valueOf(errorCode);
				}catch(Exception e){
					
				}
				
				// Status is 0 only for error code "6001" and 1 otherwise; for example "6001"
				// reports 0 with code 6001, while "abc" reports 1 with code 4000.
				reportPayment("6001".equals(errorCode) ? 0 : 1, code, errorMsg);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a RechargeActivity; this cast is what lets the other methods call
		// showTabs and showRechargeSuccess.
		activity = (RechargeActivity) getActivity();
		Bundle args = getArguments();
		fixedAmount = args.getInt("fixedNum", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutRes = ResourceUtils.getLayout(activity,
				"kg_recharge_by_ali_fragment");
		// Landscape uses a separate layout, and the grid gets six columns to match.
		if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layoutRes = ResourceUtils.getLayout(activity,
					"kg_recharge_by_ali_fragment_land");
		}

		View contentView = inflater.inflate(layoutRes, null);
		initViews(contentView);

		return contentView;
	}

	/**
	 * Both outcomes clear requesting before posting, so isBusy turns false as soon as the payment
	 * call answers.
	 */
	OrderCallback orderCallback = new OrderCallback() {

		public void onSuccess() {
			requesting = false;

			Message message = new Message();
			message.what = MSG_PAY_SUCCESS;

			sendUiMessage(message);
		}

		public void onFailure(String errorMsg, String errorCode) {
			requesting = false;

			Message message = new Message();
			message.what = MSG_PAY_FAILED;

			Bundle bundle = new Bundle();
			bundle.putString("errorMsg", errorMsg);
			bundle.putString("statusCode", errorCode);
			message.setData(bundle);

			sendUiMessage(message);
		}
	};

	/**
	 * Takes a new order id first so the stored orderId matches the order sent; the money field is
	 * selectedAmount times 100, so 50 becomes 5000.
	 */
	private void createOrder() {
		ExtraGameInfo gameInfo = new ExtraGameInfo();

		orderId = GameSdk.getNewOrderId();

		gameInfo.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		gameInfo.setChargeType(29);
		gameInfo.setServerId(GameSdk.getServerId());
		gameInfo.setMoney(selectedAmount * 100);
		gameInfo.setRank(1);
		gameInfo.setGameId(GameSdk.getGameId());
		gameInfo.setAppId(GameSdk.getAppId());
		gameInfo.setOrderId(orderId);
		gameInfo.setMerchantId(GameSdk.getMerchantId());
		gameInfo.setAppKey(GameSdk.getAppKey());
		gameInfo.setChannelId(GameSdk.getChannelId());

		gameInfo.setRoleName(GameSdk.getRoleName());

		gameInfo.setExtension1(GameSdk.getExtension1());
		gameInfo.setExtension2(GameSdk.getExtension2());

		PayManager.payByAlipay(getActivity(), gameInfo,
				orderCallback);
	}

	/**
	 * Amounts of 0 are ignored, and nothing changes when there is no network connection.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (amountAdapter.getAmount(position) == 0)
			return;

		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToast("");
			return;
		}
		// Choosing a preset empties and hides the custom field, so its text watcher does not
		// overwrite the chosen amount.
		customNumEdit.setText("");
		customNumEdit.clearFocus();
		otherMoneyLayout.setVisibility(View.INVISIBLE);

		amountAdapter.onGridItemClick(parent, view, position, id);
		amountAdapter.notifyDataSetChanged();

		// The amount is read back from the adapter after the click is applied, then the preview is
		// refreshed.
		selectedAmount = amountAdapter.getAmount(position);
		updateExchange();
	}
}
