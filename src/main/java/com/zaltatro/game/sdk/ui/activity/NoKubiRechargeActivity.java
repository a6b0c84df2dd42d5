/*
 * Runs a game top-up screen where the player types an amount, picks one of two payment options and
 * sees how many game coins it buys. Text input and the option dialog set rechargeAmount and
 * payType, and updateGainText shows a locally formatted rate or, when that is empty, queries the
 * server through a background message. Submitting checks the amount and posts a background message
 * that builds an order with a fresh orderId. One route answers through onlinePayCallback, the
 * other through onActivityResult. Both outcomes end up as UI messages that close the screen with
 * the coin amount, or show an error and report the result.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.entity.OrderInfo;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

public class NoKubiRechargeActivity extends BaseCommonTitleFragmentActivity{

	/**
	 * Request code given to startUpPayActivity. onActivityResult handles only this code and closes
	 * the screen as canceled for any other code that arrives with data and RESULT_OK.
	 */
	private final int REQUEST_CODE_PAY = 100;
	/**
	 * Codes named MSG_UI_* are handled in handleUiMessage and MSG_BG_* in handleBackgroundMessage.
	 * The online payment request uses the literal 1001 instead of a constant.
	 */
	private final int MSG_UI_PAY_SUCCESS = 1002;
	private final int MSG_UI_PAY_FAILED = 1003;
	private final int MSG_UI_SHOW_LOADING = 1004;
	private final int MSG_BG_PAY_BANK = 1005;
	private final int MSG_BG_QUERY_GAIN = 1006;
	private final int MSG_UI_GAIN_UPDATE = 1007;
	private final int MSG_UI_TOAST = 1008;

	private TextView rechargeTypeView;

	/**
	 * getPayType maps 0 to 29 and 1 to 34. The value is also the selected index in the option
	 * dialog, so the order of the options there must match.
	 */
	int payType = 0; //0在线充值，1银行卡充值
	EditText customNumInput;
	private TextView canGetGoldView;
	private TextView resultView;
	/**
	 * Whole units as typed. Orders and gain queries send rechargeAmount * 100, so 5 becomes 500.
	 */
	int rechargeAmount = 0;
	
	int pendingCount = 0;
	boolean isPaying = false;
	boolean isFirstLoad = true;
	LinearLayout rechargeSuccessLayout;
	private LoadingView loadingView;
	private TextView ratioView;
	
	/**
	 * Last coin text shown to the player. finishRecharge returns it under the "youxibi" extra.
	 */
	String gameCoinAmount;
	/**
	 * Receives the result of loadGain. Neither branch touches views here; each passes its text to
	 * handleUiMessage, where the gain line or a toast is shown.
	 */
	ExchangeCallback gainCallback = new ExchangeCallback() {
		
		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = MSG_UI_GAIN_UPDATE;
			message.obj = msg;
			sendUiMessage(message);
		}
		
		@Override
		public void onFailure(String msg) {
			Message message = new Message();
			message.what = MSG_UI_TOAST;
			message.obj = msg;
			sendUiMessage(message);
		}
	};

	/**
	 * Replaced each time a payment starts. reportPayResult and the success event read it, so both
	 * refer to the latest order.
	 */
	private String orderId = "";
	/**
	 * Result handler for startOnlinePayment. On failure it packs reason and code into a Bundle
	 * under "errorMsg" and "statusCode", and handleUiMessage reads those keys back.
	 */
	OrderCallback onlinePayCallback = new OrderCallback (){

		@Override
		public void onSuccess() {
			isPaying = false;
			Message message = new Message();
			message.what = MSG_UI_PAY_SUCCESS;
			sendUiMessage(message);
		}

		@Override
		public void onFailure(String reason,String code) {
			isPaying = false;
			Message msg = new Message();
			msg.what = MSG_UI_PAY_FAILED;
			Bundle data = new Bundle();
			data.putString("errorMsg", reason);
			data.putString("statusCode", code);
			msg.setData(data);
			sendUiMessage(msg);
		}
		
	};
	
	/**
	 * Sends an empty nickname when there is no current user. The order id always comes from the
	 * orderId field.
	 */
	private void reportPayResult(int result, int resultCode,
			String resultDesc, int payType) {
		User user = UserManager.getInstance().getCurrentUser();
		StatReporter.reportCancelPayment(NoKubiRechargeActivity.this, user == null? "" : user.getNickName(),
				payType, orderId, result, resultCode,
				resultDesc);
	}

	/**
	 * Dialog with a single OK button that only dismisses it. A null or empty text gives an empty
	 * message.
	 */
	private void showErrorDialog(final String errorString) {
		final ConfirmDialog dialog = new ConfirmDialog(NoKubiRechargeActivity.this);
		dialog.setOkBackground(ResourceUtils.getDrawableRes(NoKubiRechargeActivity.this, "kg_selector_bottom_single_filleted_corner_retangle"));
		dialog.setMessageText(TextUtils.isEmpty(errorString) ? "" : errorString);
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
    /**
     * 初始化充值界面
     */
	private void initViews() {
		setTitleText("游戏充值");
		// Views are looked up by resource name through ResourceUtils, so this must run after
		// setContentView in onCreate.
		loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this,"kg_loadingView"));

		TextView accountInfo = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_account_info"));
		accountInfo.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font>"
						+ "<font color=#fd9526>"
						+ UserManager.getInstance().getDisplayName()
						+ "</font>"));
		TextView kubiInfo = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_kubi_info"));
		kubiInfo.setText(Html.fromHtml("<font color=#666666>游币余额："
				+ "</font>" + "<font color=#FE8E35>"
				+ UserManager.getInstance()
						.getCurrentUser().getKubiNum()
				+ "游币</font>"));
		TextView gameInfo = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_game_info"));
		gameInfo.setText("<"
				+ SignUtil.getAppName(NoKubiRechargeActivity.this)
				+ ">游戏订单");
		ratioView = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_ratio_info"));
		// Starts with the description for code 29, matching the default payType of 0.
		ratioView.setText(PayManager.buildChargeDescription(29));
		
		rechargeTypeView = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_kubi_recharge_type"));
		rechargeTypeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPayTypeDialog();
			}

		});

		customNumInput = (EditText) this.findViewById(ResourceUtils.getViewId(this,"kg_et_custom_num"));
		customNumInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty input, or a number too long for an int, counts as 0, so the gain text
				// still refreshes when the field is cleared.
				String rec = customNumInput.getText().toString().trim();
				if(TextUtils.isEmpty(rec))
				{
					rechargeAmount = 0;
				}
				else
				{
					try {
						rechargeAmount = Integer.parseInt(customNumInput.getText().toString().trim());
					} catch (NumberFormatException e) {
						rechargeAmount = 0;
					}
				}
				updateGainText();
			}
		});

		canGetGoldView = (TextView) findViewById(ResourceUtils.getViewId(this,"kg_tv_recharge_can_get_gold"));

		Button consumeNow = (Button) this.findViewById(ResourceUtils.getViewId(this,"kg_btn_summit"));
		consumeNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitRecharge();
			}
			
		});

		resultView = (TextView) this.findViewById(ResourceUtils.getViewId(this,"kg_tv_result"));

		Button backToGame = (Button) this.findViewById(ResourceUtils.getViewId(this,"kg_btn_back_to_game"));
		backToGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBackToGame();
				finish();
			}
			
		});

		rechargeSuccessLayout = (LinearLayout) this.findViewById(ResourceUtils.getViewId(this,"kg_layout_recharge_success"));
		
		// Called once with rechargeAmount at 0 so the gain line is filled before any input.
		updateGainText();
	}

	/**
	 * The parameter becomes the order label. The outcome arrives in onActivityResult under
	 * REQUEST_CODE_PAY.
	 */
	private void startBankPayment(String payType) {
		isPaying = true;
		RankItem info = new RankItem();
		orderId = GameSdk.getNewOrderId();
		info.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		info.setChargeType(34);
		info.setServerId(GameSdk.getServerId());
		// Amount in hundredths, so 12 typed gives 1200.
		info.setMoney(rechargeAmount * 100);
		info.setRank(0);
		info.setGameId(GameSdk.getGameId());
		info.setAppId(GameSdk.getAppId());
		info.setOrderId(orderId);
		info.setMerchantId(GameSdk.getMerchantId());//商户Id
		info.setAppKey(GameSdk.getAppKey());
		info.setChannelId(GameSdk.getChannelId());//渠道Id
		info.setRoleName(GameSdk.getRoleName());//角色名
		info.setExtension1(GameSdk.getExtension1());//扩展字段1
		info.setExtension2(GameSdk.getExtension2());//扩展字段2
		info.setLabel(payType);
		PayManager.startUpPayActivity(NoKubiRechargeActivity.this, REQUEST_CODE_PAY, info);
	}
	
	private void sendBackToGame() {
	    Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
	    sendBroadcast(intent);
	}
	
	/**
	 * Closes with result code 9998 and the last coin text. A null gameCoinAmount is passed as is.
	 */
	private void finishRecharge() {
		hideLoading();
		Intent i = new Intent();
		i.putExtra("youxibi", gameCoinAmount);
		setResult(9998, i);
		finish();
	}
	
	private int getPayType() {
		if(payType == 1) {
			return 34;
		}
		return 29;
	}

	/**
	 * When no local rate text is available, the gain is fetched in the background. The answer
	 * comes back through gainCallback as a gain update or a toast.
	 */
	private void updateGainText() {
		// Example: if formatCoinRate returns empty text, MSG_BG_QUERY_GAIN leads to loadGain, and
		// the answer returns through gainCallback as MSG_UI_GAIN_UPDATE.
		String gainAmount = PayManager.formatCoinRate(getPayType(), rechargeAmount);
		if(TextUtils.isEmpty(gainAmount)) {
			sendEmptyBackgroundMessage(MSG_BG_QUERY_GAIN);
		} else {
			gameCoinAmount = PayManager.formatCoinRate(getPayType(), rechargeAmount);
			canGetGoldView
			.setText(Html.fromHtml("<font color=#ff666666>可获得游戏币数："
					+ "</font><font color=#fd9526>" + gameCoinAmount + "</font>"));
		}
	}
	
	private void submitRecharge() {
		if(!isAmountValid()) {
			showToast("请输入正确金额");
			return;
		}
		if(payType == 0) {
			// 1001 is the background code for the online payment route.
			sendEmptyBackgroundMessage(1001);
		} else if(payType == 1) {
			sendEmptyBackgroundMessage(MSG_BG_PAY_BANK);
		}
	}
	
	/**
	 * Re-reads the field into rechargeAmount. Empty text, zero and a number too long for an int
	 * give false.
	 */
	private boolean isAmountValid() {
		boolean ret = false;
		if(!TextUtils.isEmpty(customNumInput.getText().toString().trim())) {
			try {
				rechargeAmount = Integer.parseInt(customNumInput.getText().toString().trim());
			} catch (NumberFormatException e) {
				rechargeAmount = 0;
			}
			if(rechargeAmount <= 0) {
				showToast("请输入正确金额");
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	private void showPayTypeDialog() {
		RechargeSelectDialog selectDialog = new RechargeSelectDialog(this);
		ArrayList<String> data = new ArrayList<String>();
		// The chosen index is stored directly as payType. This relies on the two options being
		// added in the order 0 then 1 below.
		selectDialog.setSelectedIndex(payType);
		selectDialog.setTitle("请选择充值方式");
		data.add("支付宝");
		data.add("银行卡");
		selectDialog.addOptions(data);
		selectDialog.setOnOptionSelectedListener(new RechargeSelectDialog.OnOptionSelectedListener() {

			@Override
			public void onOptionSelected(String option, int which) {
				payType = which;
				if(payType == 0) {
					ratioView.setText(PayManager.buildChargeDescription(29));
				} else {
					ratioView.setText(PayManager.buildChargeDescription(34));
				}
				rechargeTypeView.setText(option);
			}

		});
		selectDialog.show();
	}
	
	
	/**
	 * Gain query for the current amount. The SessionInfo fields carry the data as they stand:
	 * status holds the channel code, retry count the amount in hundredths, and the other setters
	 * hold game id, app id, merchant id and app key.
	 */
	private void loadGain() {
		int channel = 29;
		if(payType == 1) channel = 34;
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setStatus(channel);
		sessionInfo.setRetryCount(rechargeAmount * 100);
		sessionInfo.setErrorCode(GameSdk.getGameId());
		sessionInfo.setSessionTime(GameSdk.getAppId());
		sessionInfo.setUserType(GameSdk.getMerchantId());
		sessionInfo.setToken(GameSdk.getAppKey());
		PayManager.exchangeGameCoin(sessionInfo, gainCallback);
	}
	
	private void showLoading() {
		loadingView.setText("充值中，请稍候!");
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Same order fields as startBankPayment except charge type 29 and rank 1. The outcome comes
	 * back through onlinePayCallback rather than onActivityResult.
	 */
	private void startOnlinePayment() {
		OrderInfo info = new OrderInfo();
		orderId = GameSdk.getNewOrderId();
		info.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		info.setChargeType(29);
		info.setServerId(GameSdk.getServerId());
		info.setMoney(rechargeAmount * 100);
		info.setRank(1);
		info.setGameId(GameSdk.getGameId());
		info.setAppId(GameSdk.getAppId());
		info.setOrderId(orderId);
		info.setMerchantId(GameSdk.getMerchantId());
		info.setAppKey(GameSdk.getAppKey());
		info.setChannelId(GameSdk.getChannelId());//渠道Id
		info.setRoleName(GameSdk.getRoleName());//角色名
		info.setExtension1(GameSdk.getExtension1());//扩展字段1
		info.setExtension2(GameSdk.getExtension2());//扩展字段2
		PayManager.payByAlipay(NoKubiRechargeActivity.this, info, onlinePayCallback);
	}
	
	@Override
	protected void onBackClicked() {
		// Same rule as onBackPressed, so the title-bar back button and the device back button act
		// alike.
		if(rechargeSuccessLayout.getVisibility() == View.VISIBLE) {
			sendBackToGame();
			this.finish();
		} else {
			super.onBackClicked();
		}
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			// Loading is shown through a UI message before the order is built.
			sendEmptyUiMessage(MSG_UI_SHOW_LOADING);
			startOnlinePayment();
			break;
		case MSG_BG_PAY_BANK:
			sendEmptyUiMessage(MSG_UI_SHOW_LOADING);
			startBankPayment("");
		case MSG_BG_QUERY_GAIN:
			loadGain();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_PAY_SUCCESS:
			finishRecharge();
			break;
		case MSG_UI_PAY_FAILED:
			hideLoading();
			Bundle data = msg.getData();
			if (data != null) {
				String errorMsg = data.getString("errorMsg");
				if(!TextUtils.isEmpty(errorMsg)) {
					showErrorDialog(errorMsg);
				}
				String code = data.getString("statusCode");
				// Falls back to 4000 when the code is null or not an integer. For example, "6001"
				// reports result 0 with code 6001, while "abc" reports result 1 with code 4000.
				// Failures here are always reported with 29.
				int codeValue = 4000;
				try {
					codeValue = Integer.valueOf(code);
				} catch (Exception e) {
					//do nothing
				}
				reportPayResult("6001".equals(code) ? 0 : 1,
						codeValue, errorMsg,
						29);
			}
			break;
		case MSG_UI_SHOW_LOADING:
			// Hides the soft keyboard before the loading overlay appears.
			this.hideSoftInput(NoKubiRechargeActivity.this);
			showLoading();
			break;
		case MSG_UI_GAIN_UPDATE:
			// Blank answers are ignored, so the previous gain line stays on screen.
			if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				gameCoinAmount = msg.obj.toString();
				canGetGoldView
				.setText(Html.fromHtml("<font color=#ff666666>可获得游戏币数："
						+ "</font><font color=#fd9526>" + gameCoinAmount + "</font>"));
			}
			break;
		case MSG_UI_TOAST:
			if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isPaying = false;
		// Without data or without RESULT_OK the method returns here, after only clearing isPaying.
		if (data == null) {
			return;
		}

		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_PAY:
			hideLoading();
			Bundle extras = data.getExtras();
			// A result of 1 means success. A result of 2 is reported as result 1 with code -10000,
			// and 3 is reported as result 0 with code 0. Other values do nothing beyond hiding the
			// loading view.
			int payResult = extras.getInt("pay_result", 0);
			String resultDesc = data.getStringExtra("result_description");
			switch (payResult) {
			case 1:
				finishRecharge();
				Bundle bundle = new Bundle();
				bundle.putString("orderid", orderId);
				// Still runs after finishRecharge, because finish() only schedules the activity's
				// end. Event 6 carries the order id under "orderid".
				PlatformEventDispatcher.dispatchEvent(6, bundle);
				break;
			case 2:
				if(!TextUtils.isEmpty(resultDesc)) {
					showErrorDialog(resultDesc);
				}
				reportPayResult(1, -10000, "银联支付错误",
						34);
				break;
			case 3:
				if(!TextUtils.isEmpty(resultDesc)) {
					showErrorDialog(resultDesc);
				}
				reportPayResult(0, 0, "取消银联支付",
						34);
				break;
			default:
				break;
			}
			break;
			// Any other request code that comes with data and RESULT_OK closes the screen as
			// canceled.
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    if(rechargeSuccessLayout.getVisibility() == View.VISIBLE) {
			sendBackToGame();
			this.finish();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only SCREEN_ORIENTATION_LANDSCAPE selects the landscape layout; every other value uses
		// the portrait one.
		int layoutId = (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? ResourceUtils.getLayoutRes(this, "kg_no_kubi_recharge_home_activity_land") : ResourceUtils.getLayoutRes(this, "kg_no_kubi_recharge_home_activity");
		setContentView(layoutId);
		initViews();
	}
}
