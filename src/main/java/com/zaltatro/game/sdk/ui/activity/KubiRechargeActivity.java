/*
 * Recharges the user's game-coin balance through one of five methods, picked by index 0 to 4 in a
 * selection dialog. Index 0 pays online through PayManager.payByAlipay, index 1 opens the payment
 * activity from PayManager.startUpPayActivity, and indexes 2 to 4 submit a prepaid card number and
 * password through PayManager.payByMobile. A submit click becomes a background message, and the
 * background handler builds the order and calls PayManager. The callbacks or onActivityResult then
 * post UI messages that hide the loading view, show dialogs, report statistics or credit the
 * coins. rechargeType, selectedValue, selectedIndex and requesting are shared by the dialogs,
 * handlers and callbacks, so the type must be chosen before an amount, and the amount before
 * submitting.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.callback.QueryCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ExtraGameInfo;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.entity.StatusResponse;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class KubiRechargeActivity extends BaseCommonTitleFragmentActivity {
	/**
	 * Index of the chosen method in the type dialog's list. Values above 1 mean a card method:
	 * they select the card layout and the card conversion rates.
	 */
	int rechargeType = 0;
	/**
	 * Amount in the unit the orders multiply by 100. It is typed in for types 0 and 1, taken from
	 * an amount table for types 2 to 4, and is 0 when nothing valid is chosen.
	 */
	int selectedValue = 0;
	/**
	 * Position of selectedValue within the current type's amount table, used to preselect the row
	 * when the amount dialog opens again.
	 */
	int selectedIndex = 0;
	RelativeLayout cardLayout;
	RelativeLayout notCardLayout;
	RelativeLayout ratioLayout;
	private TextView rechargeTypeText;
	private Button valueButton;
	EditText customNumEdit;
	private TextView canGetGoldText;
	private EditText cardSnEdit;
	private EditText cardPasswordEdit;
	private TextView tipText;
	private TextView ratioInfoText;
	private LoadingView loadingView;
	LinearLayout successLayout;
	private TextView resultText;
	private ImageView arrowImage;
	/**
	 * Starts true to match the initial arrow and the visible ratio text; each tap on the title row
	 * flips it.
	 */
	boolean ratioExpanded = true;
	private TextView accountText;
	private TextView remainText;

	/**
	 * Set when an order is sent. It is cleared by the callbacks, the query and error messages and
	 * onActivityResult; while it is set, submitRecharge ignores clicks.
	 */
	boolean requesting = false;
	/**
	 * Request code for the payment activity; onActivityResult reads pay_result only under this
	 * code.
	 */
	private final int requestCodeRecharge = 100;
	private final int msgRechargeSuccess = 1002;
	private final int msgRechargeFailed = 1003;
	private final int msgShowLoading = 1004;
	private final int msgCardRecharge = 1005;
	private final int msgConfirmRecharge = 1006;
	private final int msgQueryResult = 1007;
	private final int msgRechargeError = 1008;

	/**
	 * Selectable amounts for card types 2, 3 and 4. The amount dialog lists them in this order,
	 * and a chosen index maps straight back into the same array.
	 */
	private int[] amountsOfType2 = new int[] { 10, 20, 30, 50, 100, 200, 300,
			500 };
	private int[] amountsOfType3 = new int[] { 20, 30, 50, 100, 200, 300, 500 };
	private int[] amountsOfType4 = new int[] { 20, 30, 50, 100 };

	/**
	 * Order id of the last online or payment-activity order, kept so reportResult can attach it to
	 * later failure or cancel reports.
	 */
	private String orderId = "";

	/**
	 * Receives the outcome of payOnline. It clears requesting and forwards the result to
	 * handleUiMessage, with the error text and status code in a Bundle on failure.
	 */
	OrderCallback payCallback = new OrderCallback() {

		@Override
		public void onSuccess() {
			requesting = false;
			Message msg = new Message();
			msg.what = msgRechargeSuccess;
			sendUiMessage(msg);
		}

		@Override
		public void onFailure(String message, String code) {
			requesting = false;
			Message msg = new Message();
			msg.what = msgRechargeFailed;
			Bundle data = new Bundle();
			data.putString("errorMsg", message);
			data.putString("statusCode", code);
			msg.setData(data);
			sendUiMessage(msg);
		}
	};
	/**
	 * Receives the outcome of submitCardRecharge. On success the returned text is passed on as the
	 * order id to query; on failure the text is shown in the tip line and reported after a
	 * one-second delay.
	 */
	QueryCallback cardCallback = new QueryCallback() {

		@Override
		public void onSuccess(String message) {
			Message msg = new Message();
			msg.what = msgQueryResult;
			msg.obj = message;
			sendUiMessage(msg);
		}

		@Override
		public void onFailure(String message) {
			Message msg = new Message();
			msg.what = msgRechargeError;
			msg.obj = message;
			sendUiMessageDelayed(msg, 1000);
		}
	};

	/**
	 * Sends a cancel or failure report for the current orderId, using an empty nickname when no
	 * user is logged in. result is 0 or 1 as the callers choose, and requestType is the charge
	 * type of the order.
	 */
	private void reportResult(int result, int resultMsgId, String ext1,
			int requestType) {
		User user = UserManager.getInstance().getCurrentUser();
		StatReporter.reportCancelPayment(KubiRechargeActivity.this,
				user == null ? "" : user.getNickName(), requestType, orderId,
				result, resultMsgId, ext1);
	}

	/**
	 * Looks up each view by name through ResourceUtils, fills the account and balance lines, and
	 * wires the click, focus and text listeners. It runs from onCreate after the layout is set, so
	 * every lookup depends on the layout chosen there.
	 */
	private void initViews() {
		setTitleText("\u5145\u503c\u6e38\u5e01");
		loadingView = (LoadingView) findViewById(ResourceUtils.getId(this,
				"kg_loadingView"));
		TextView accountInfoText = (TextView) findViewById(ResourceUtils.getId(
				this, "kg_account_info"));
		accountInfoText.setText(Html.fromHtml("<font color=#ff666666>"
				+ "\u5f53\u524d\u8d26\u53f7\uff1a" + "</font>"
				+ "<font color=#fd9526>"
				+ UserManager.getInstance().getDisplayName() + "</font>"));
		TextView kubiInfoText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_kubi_info"));

		// The balance line is built once here from the current user's coin count;
		// showRechargeSuccess updates remainText, not this view.
		kubiInfoText.setText(Html.fromHtml("<font color=#666666>"
				+ "\u6e38\u5e01\u4f59\u989d\uff1a" + "</font>"
				+ "<font color=#fd9526>"
				+ UserManager.getInstance().getCurrentUser().getKubiNum()
				+ "\u6e38\u5e01" + "</font>"));
		((TextView) findViewById(ResourceUtils.getId(this, "kg_btn_recharge_kubi")))
				.setText(PayManager.getConfigTip());

		rechargeTypeText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_kubi_recharge_type"));
		rechargeTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});

		customNumEdit = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_custom_num"));
		customNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank input, or a number too long for an int, counts as 0.
				if (TextUtils.isEmpty(customNumEdit.getText().toString()
						.trim()))
					selectedValue = 0;
				else
					try {
						selectedValue = Integer.parseInt(customNumEdit.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						selectedValue = 0;
					}
				updateCanGetGoldText();
			}
		});
		canGetGoldText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_recharge_can_get_gold"));

		cardLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_recharge_card"));
		notCardLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_recharge_not_card"));
		ratioLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_recharge_ratio"));

		tipText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_kubi_recharge_tip2"));
		cardSnEdit = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_recharge_mobile_sn_code"));
		// Focusing or editing either card field puts back the default tip, replacing any message
		// left there by validateCardNumber or validatePassword.
		cardSnEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					tipText.setText("\u4e00\u5b9a\u8981\u9009\u62e9\u6b63\u786e\u7684\u5145\u503c\u5361\u91d1\u989d\u54df");
			}
		});
		cardSnEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tipText.setText("\u4e00\u5b9a\u8981\u9009\u62e9\u6b63\u786e\u7684\u5145\u503c\u5361\u91d1\u989d\u54df");

			}
		});
		cardPasswordEdit = (EditText) findViewById(ResourceUtils.getId(this,
				"kg_et_recharge_mobile_passwd"));
		cardPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					tipText.setText("\u4e00\u5b9a\u8981\u9009\u62e9\u6b63\u786e\u7684\u5145\u503c\u5361\u91d1\u989d\u54df");
			}
		});
		cardPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tipText.setText("\u4e00\u5b9a\u8981\u9009\u62e9\u6b63\u786e\u7684\u5145\u503c\u5361\u91d1\u989d\u54df");
			}
		});
		((Button) findViewById(ResourceUtils.getId(this, "kg_btn_summit")))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						submitRecharge();
					}
				});
		((Button) findViewById(ResourceUtils.getId(this, "kg_btn_recharge_ratio")))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showRatioDialog();
					}
				});
		valueButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_recharge_value"));

		valueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showValueDialog();
			}
		});

		arrowImage = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_arrow"));
		RelativeLayout titleLayout = (RelativeLayout) findViewById(ResourceUtils
				.getId(this, "kg_rl_title"));
		ratioInfoText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_kubi_recharge_ratio_info"));
		ratioInfoText.setText(PayManager.buildBonusDescription());
		// Tapping the title row collapses or expands the ratio text and swaps the arrow between
		// the up and down images.
		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ratioExpanded = !ratioExpanded;
				arrowImage.setImageResource(ResourceUtils.getDrawableId(
						KubiRechargeActivity.this,
						ratioExpanded ? "kg_blue_arrow_up"
								: "kg_blue_arrow_down"));
				ratioInfoText.setVisibility(ratioExpanded ? View.VISIBLE
						: View.GONE);
			}
		});
		resultText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_result"));
		accountText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_account"));
		accountText.setText("\u5f53\u524d\u8d26\u53f7\uff1a"
				+ UserManager.getInstance().getDisplayName());
		remainText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_remain"));

		Button backToGameButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_back_to_game"));
		// Leaves with RESULT_CANCELED whatever happened to the order.
		backToGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		successLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"kg_layout_recharge_success"));
		// Shows the gold line once with the starting amount of 0.
		updateCanGetGoldText();
	}

	private void showMessageDialog(String message) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setOkBackground(ResourceUtils.getDrawableId(this,
				"kg_selector_bottom_single_filleted_corner_retangle"));
		// A null message becomes empty, so setMessageText never receives null.
		if (TextUtils.isEmpty(message))
			message = "";
		dialog.setMessageText(message);
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Shows the success panel and credits the coins to the in-memory user. Card types keep 85
	 * percent of amounts above 50 and 80 percent otherwise, then PayManager.getExtraCoins for the
	 * raw amount is added. Example: type 2 with 100 gives 100 * 0.85f = 85.0 plus any bonus, while
	 * type 0 with 30 credits 30 plus any bonus.
	 */
	private void showRechargeSuccess() {
		hideLoading();

		successLayout.setVisibility(View.VISIBLE);
		float kubiNum = selectedValue;
		if (rechargeType > 1) {
			if (selectedValue > 50)
				kubiNum = selectedValue * 0.85f;
			else
				kubiNum = selectedValue * 0.8f;
		}
		kubiNum += PayManager.getExtraCoins(selectedValue);
		resultText.setText("\u606d\u559c\u4e3b\u4eba\uff0c\u6210\u529f\u5145\u503c" + kubiNum
				+ "\u6e38\u5e01");
		User user = UserManager.getInstance().getCurrentUser();
		// Only the locally held balance changes here; the remaining-balance text is then read back
		// from it.
		user.setKubiNum(user.getKubiNum() + kubiNum);
		remainText.setText("\u6e38\u5e01\u4f59\u989d\uff1a"
				+ UserManager.getInstance().getCurrentUser().getKubiNum()
				+ "\u6e38\u5e01");
		StatReporter.reportPayment(this, 14);
	}

	/**
	 * Fills a RankItem with charge type 34, the amount in hundredths and a fresh order id, then
	 * starts the payment activity under requestCodeRecharge. The answer comes back in
	 * onActivityResult rather than in a callback.
	 */
	private void startPayRequest(String type) {
		requesting = true;
		RankItem rankItem = new RankItem();
		orderId = GameSdk.getNewOrderId();
		rankItem.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		rankItem.setChargeType(34);
		rankItem.setServerId(GameSdk.getServerId());
		// The amount is multiplied by 100, so 50 entered becomes 5000.
		rankItem.setMoney(selectedValue * 100);
		rankItem.setRank(0);
		rankItem.setGameId(GameSdk.getGameId());
		rankItem.setAppId(GameSdk.getAppId());
		rankItem.setOrderId(orderId);
		rankItem.setMerchantId(GameSdk.getMerchantId());
		rankItem.setAppKey(GameSdk.getAppKey());
		rankItem.setChannelId(GameSdk.getChannelId());
		rankItem.setRoleName(GameSdk.getRoleName());
		rankItem.setExtension1(GameSdk.getExtension1());
		rankItem.setExtension2(GameSdk.getExtension2());
		rankItem.setLabel(type);
		PayManager.startUpPayActivity(KubiRechargeActivity.this,
				requestCodeRecharge, rankItem);
	}

	// Card types (rechargeType > 1) convert at 0.8 up to 50 and at 0.85 above
	private void updateCanGetGoldText() {
		// When a bonus applies, the line shows the raw amount plus the bonus, with no card rate.
		// Otherwise, for card types, the plain line is replaced by the converted amount. Example:
		// type 3 with 20 and no bonus shows 20 * 0.8 = 16.0, and with 100 it shows 100 * 0.85 =
		// 85.0.
		if (PayManager.getExtraCoins(selectedValue) > 0) {
			canGetGoldText.setText(Html.fromHtml("<font color=#ff666666>\u53ef\u83b7\u5f97\u6e38\u5e01\u6570\uff1a"
					+ selectedValue + "\u6e38\u5e01</font><font color=#fd9526>+"
					+ PayManager.getExtraCoins(selectedValue) + "\u6e38\u5e01</font>"));
		} else {
			canGetGoldText.setText(Html.fromHtml("<font color=#ff666666>\u53ef\u83b7\u5f97\u6e38\u5e01\u6570\uff1a"
					+ selectedValue + "\u6e38\u5e01</font>"));
			if (rechargeType > 1 && selectedValue <= 50) {
				canGetGoldText.setText(Html.fromHtml("<font color=#ff666666>\u53ef\u83b7\u5f97\u6e38\u5e01\u6570\uff1a"
						+ selectedValue * 0.8 + "\u6e38\u5e01</font>"));
			} else if (rechargeType > 1 && selectedValue > 50) {
				canGetGoldText.setText(Html.fromHtml("<font color=#ff666666>\u53ef\u83b7\u5f97\u6e38\u5e01\u6570\uff1a"
						+ selectedValue * 0.85 + "\u6e38\u5e01</font>"));
			}
		}
	}

	/**
	 * Accepts only strings made wholly of digits, at least 8 of them. "12345678" passes, "1234567"
	 * and "1234 5678" fail, and null or empty gives false.
	 */
	private boolean isCardNumberValid(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(number)) {
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (pattern != null) {
				result = pattern.matcher(number).find();
			}
		}
		return result;
	}

	/**
	 * Shows the fixed rate text for the card types as an information dialog.
	 */
	private void showRatioDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle("兑换比例");
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setMessageText("\u9762\u503c\u226450\uff0c10\u5143=8.0 \u6e38\u5e01\n\u9762\u503c>50\uff0c10\u5143=8.5 \u6e38\u5e01");
		dialog.show();
	}

	/**
	 * Same rule as isCardNumberValid: 8 or more digits and nothing else.
	 */
	private boolean isPasswordValid(String password) {
		boolean result = false;
		if (!TextUtils.isEmpty(password)) {
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (pattern != null) {
				result = pattern.matcher(password).find();
			}
		}
		return result;
	}

	private void submitRecharge() {
		// A payment still in progress takes no second submit.
		if (requesting)
			return;
		// Type 0 goes to payOnline and type 1 to startPayRequest, both only after readCustomAmount
		// has set a positive amount. Any other type needs valid card fields and a confirmation
		// first.
		if (rechargeType == 0) {
			if (!readCustomAmount())
				showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u91d1\u989d");
			else
				sendEmptyBackgroundMessage(1001);
		} else if (rechargeType == 1) {
			if (!readCustomAmount())
				showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u91d1\u989d");
			else
				sendEmptyBackgroundMessage(msgCardRecharge);
		} else {
			if (validateInputs())
				showConfirmDialog();
		}
	}

	/**
	 * Parses the typed amount into selectedValue and returns true only for a positive result. An
	 * empty field returns false without touching selectedValue.
	 */
	private boolean readCustomAmount() {
		boolean result = false;
		if (!TextUtils.isEmpty(customNumEdit.getText().toString().trim())) {
			// parseInt accepts a leading sign, so "-5" is parsed and rejected below, as are 0 and
			// a number too long for an int.
			try {
				selectedValue = Integer.parseInt(customNumEdit.getText().toString()
						.trim());
			} catch (NumberFormatException e) {
				selectedValue = 0;
			}
			if (selectedValue <= 0)
				showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u91d1\u989d");
			else
				result = true;
		}
		return result;
	}

	/**
	 * Coin count shown in the confirmation dialog, truncated to a whole number: 20 gives (int)
	 * 16.0 = 16, and 100 gives 85. No bonus coins are added here.
	 */
	private String previewGoldText() {
		if (selectedValue <= 50) {
			return (int) (selectedValue * 0.8) + "\u6e38\u5e01";

		} else {
			return (int) (selectedValue * 0.85) + "\u6e38\u5e01";
		}
	}

	/**
	 * On OK the dialog closes and the card order is sent as msgConfirmRecharge; otherwise nothing
	 * is sent.
	 */
	private void showConfirmDialog() {
		final RechargeConfirmDialog dialog = new RechargeConfirmDialog(this);
		// The type is shifted down by one, so card types 2 to 4 reach the dialog as 1 to 3.
		dialog.setRechargeInfo(rechargeType - 1, selectedValue,
				previewGoldText());
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendEmptyBackgroundMessage(msgConfirmRecharge);
			}
		});
		dialog.show();
	}

	/**
	 * Lists the five methods in the order that defines rechargeType and preselects the current
	 * one. Picking the current entry again changes nothing.
	 */
	private void showTypeDialog() {
		final RechargeSelectDialog selectDialog = new RechargeSelectDialog(this);
		ArrayList<String> options = new ArrayList<String>();
		selectDialog.setSelectedIndex(rechargeType);
		selectDialog.setTitle("\u8bf7\u9009\u62e9\u5145\u503c\u65b9\u5f0f");
		options.add("\u652f\u4ed8\u5b9d");
		options.add("\u94f6\u884c\u5361");
		options.add("\u79fb\u52a8\u8bdd\u8d39\u5361");
		options.add("\u8054\u901a\u8bdd\u8d39\u5361");
		options.add("\u7535\u4fe1\u8bdd\u8d39\u5361");
		selectDialog.addOptions(options);
		selectDialog
				.setOnOptionSelectedListener(new RechargeSelectDialog.OnOptionSelectedListener() {

					@Override
					public void onOptionSelected(String option, int index) {
						if (rechargeType != index) {
							Message msg = Message.obtain();
							msg.what = 1000;
							msg.obj = option;
							msg.arg1 = index;
							// The UI message carries the index in arg1, so the layout switch in
							// handleUiMessage does not depend on rechargeType having been set yet.
							sendUiMessage(msg);
							rechargeType = index;
							selectedValue = 0;
							selectedIndex = 0;
							// Switching type resets the amount to the first entry of the new
							// type's table, e.g. 20 for type 3. Types 0 and 1 have no table and
							// fall back to 0.
							if (rechargeType == 2)
								selectedValue = amountsOfType2[selectedIndex];
							else if (rechargeType == 3)
								selectedValue = amountsOfType3[selectedIndex];
							else if (rechargeType == 4)
								selectedValue = amountsOfType4[selectedIndex];
							valueButton.setText(selectedValue
									+ "\u5143");
							updateCanGetGoldText();

						}
					}
				});
		selectDialog.show();
	}

	/**
	 * Appends the amounts of the type held in the field, each with the currency suffix. Types 0
	 * and 1 add nothing, so their amount dialog has no rows.
	 */
	private void fillOptions(ArrayList<String> options, int rechargeType) {

		if (this.rechargeType == 2) {
			for (int i = 0; i < amountsOfType2.length; i++) {
				options.add(amountsOfType2[i] + "\u5143");
			}
		}

		else if (this.rechargeType == 3) {
			for (int i = 0; i < amountsOfType3.length; i++) {
				options.add(amountsOfType3[i] + "\u5143");
			}
		}

		else if (this.rechargeType == 4) {
			for (int i = 0; i < amountsOfType4.length; i++) {
				options.add(amountsOfType4[i] + "\u5143");
			}
		}

	}

	/**
	 * Lets the user pick a face value for a card type. The chosen index sets the button text and
	 * also looks up selectedValue in the matching table.
	 */
	private void showValueDialog() {
		final RechargeSelectDialog selectDialog = new RechargeSelectDialog(this);
		ArrayList<String> options = new ArrayList<String>();
		selectDialog.setSelectedIndex(selectedIndex);
		selectDialog.setTitle("\u8bf7\u9009\u62e9\u9762\u503c");
		fillOptions(options, rechargeType);
		selectDialog.addOptions(options);
		selectDialog
				.setOnOptionSelectedListener(new RechargeSelectDialog.OnOptionSelectedListener() {

					@Override
					public void onOptionSelected(String option, int index) {
						valueButton.setText(option);
						selectedIndex = index;
						// Any type other than 2 or 3 reads from the type 4 table.
						if (rechargeType == 2)
							selectedValue = amountsOfType2[index];
						else if (rechargeType == 3)
							selectedValue = amountsOfType3[index];
						else
							selectedValue = amountsOfType4[index];
						updateCanGetGoldText();

					}
				});
		selectDialog.show();
	}

	private void showLoading() {
		loadingView.setText("\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u5019!");
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Builds an order with charge type 29, a fresh order id kept in orderId and the amount in
	 * hundredths, then hands it to PayManager.payByAlipay with payCallback.
	 */
	private void payOnline() {
		requesting = true;
		ExtraGameInfo info = new ExtraGameInfo();
		orderId = GameSdk.getNewOrderId();
		info.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		info.setChargeType(29);
		info.setServerId(GameSdk.getServerId());
		info.setMoney(selectedValue * 100);
		info.setRank(0);
		info.setGameId(GameSdk.getGameId());
		info.setAppId(GameSdk.getAppId());
		info.setOrderId(orderId);
		info.setMerchantId(GameSdk.getMerchantId());
		info.setAppKey(GameSdk.getAppKey());
		info.setChannelId(GameSdk.getChannelId());
		info.setRoleName(GameSdk.getRoleName());
		info.setExtension1(GameSdk.getExtension1());
		info.setExtension2(GameSdk.getExtension2());
		PayManager.payByAlipay(KubiRechargeActivity.this, info, payCallback);
	}

	/**
	 * The card number is checked first. If it fails, the password is not checked, so the tip line
	 * shows only the first problem.
	 */
	private boolean validateInputs() {
		return validateCardNumber() && validatePassword();
	}

	private boolean validateCardNumber() {
		boolean result = false;
		if (isCardNumberValid(cardSnEdit.getText().toString()))
			result = true;
		else
			tipText.setText("\u5145\u503c\u5361\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
		return result;
	}

	private boolean validatePassword() {
		boolean result = false;
		if (isPasswordValid(cardPasswordEdit.getText().toString()))
			result = true;
		else
			tipText.setText("\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
		return result;
	}

	/**
	 * Sends the card order with charge type 28. The card number travels in the detail field, the
	 * password in the url field, and the card type minus one in the message field, e.g. type 4
	 * sends "3".
	 */
	private void submitCardRecharge() {
		requesting = true;
		StatusResponse status = new StatusResponse();
		status.setUserName(UserManager.getInstance().getCurrentUser()
				.getNickName());
		status.setChargeType(28);
		status.setServerId(GameSdk.getServerId());
		status.setMoney(selectedValue * 100);
		status.setRetCode(0);
		status.setGameId(GameSdk.getGameId());
		status.setAppId(GameSdk.getAppId());
		// This order id is not stored in orderId, so reportResult does not see it; reportError
		// sends "0" for card failures instead.
		status.setOrderId(GameSdk.getNewOrderId());
		status.setMerchantId(GameSdk.getMerchantId());
		status.setAppKey(GameSdk.getAppKey());
		status.setChannelId(GameSdk.getChannelId());
		status.setRoleName(GameSdk.getRoleName());
		status.setDetail(cardSnEdit.getText().toString());
		status.setUrl(cardPasswordEdit.getText().toString());
		status.setMessage((rechargeType - 1) + "");
		status.setExtension1(GameSdk.getExtension1());
		status.setExtension2(GameSdk.getExtension2());
		PayManager.payByMobile(status, cardCallback);
	}

	/**
	 * Runs the work for each submit message: it first posts msgShowLoading to the UI, then builds
	 * and sends the order. Unknown codes are ignored.
	 */
	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			sendEmptyUiMessage(msgShowLoading);
			payOnline();
			break;
		case msgCardRecharge:
			sendEmptyUiMessage(msgShowLoading);
			startPayRequest("");
			break;
		case msgConfirmRecharge:
			sendEmptyUiMessage(msgShowLoading);
			submitCardRecharge();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies each result on the UI side. Code 1000 swaps the layouts for a new type, the success
	 * and failure codes come from payCallback, and msgQueryResult and msgRechargeError come from
	 * cardCallback.
	 */
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			rechargeTypeText.setText(msg.obj.toString());
			// Card types show cardLayout and ratioLayout and hide notCardLayout; types 0 and 1 do
			// the reverse.
			if (msg.arg1 > 1) {
				cardLayout.setVisibility(View.VISIBLE);
				notCardLayout.setVisibility(View.GONE);
				ratioLayout.setVisibility(View.VISIBLE);
			} else {
				cardLayout.setVisibility(View.GONE);
				notCardLayout.setVisibility(View.VISIBLE);
				ratioLayout.setVisibility(View.GONE);
			}
			break;
		case msgRechargeSuccess:
			hideLoading();
			showRechargeSuccess();
			break;
		case msgRechargeFailed:
			hideLoading();
			Bundle data = msg.getData();
			if (data != null) {
				String error = data.getString("errorMsg");
				if (!TextUtils.isEmpty(error))
					showMessageDialog(error);
				String code = data.getString("statusCode");
				// A null or non-numeric status code falls back to 4000 as the reported message id.
				int type = 4000;
				try {
					type = Integer.valueOf(code);
				} catch (Exception e) {
					type = 4000;
				}
				int result = 0;
				// Status "6001" is reported as result 0 and gets no failure statistic. Any other
				// code is reported as result 1 and also sends payment report 15.
				if ("6001".equals(code))
					result = 0;
				else
					result = 1;
				reportResult(result, type, error, 29);
				if (result == 1)
					StatReporter.reportPayment(KubiRechargeActivity.this, 15);
			}
			break;
		case msgShowLoading:
			// 隐藏输入法
			hideSoftInput(this);
			showLoading();
			break;
		// A non-empty order id from the card request opens the result-query activity with that id
		// and the amount. Its result comes back under request code 10001.
		case msgQueryResult:
			hideLoading();
			requesting = false;
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					Intent intent = new Intent();
					intent.setClass(KubiRechargeActivity.this,
							QueryKubiRechargeResultActivity.class);
					intent.putExtra("order_id", msg.obj.toString());
					intent.putExtra("order_value", selectedValue);

					startActivityForResult(intent, 10001);
				}
			}
			break;
		// Clears the busy state, shows the error text in the tip line, then reports it with card
		// charge type 28.
		case msgRechargeError:
			hideLoading();
			requesting = false;
			tipText.setText(msg.obj.toString());
			reportError(msg.obj.toString());
			StatReporter.reportPayment(KubiRechargeActivity.this, 15);
			break;
		default:
			break;
		}

	}

	/**
	 * Reports a card failure with charge type 28, order id "0", result 0 and message id -9000,
	 * using an empty nickname when no user is logged in.
	 */
	private void reportError(String message) {

		User user = UserManager.getInstance().getCurrentUser();
		StatReporter.reportCancelPayment(KubiRechargeActivity.this,
				user == null ? "" : user.getNickName(),
				28, "0", 0,
				-9000, message);

	}

	/**
	 * Handles two requests. For 10001 from the query activity, result 10002 means the card
	 * recharge succeeded. For requestCodeRecharge from the payment activity, pay_result is read as
	 * 1 for success, 2 for error or 3 for cancelled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (10001 == requestCode) {
			if (resultCode == 10002) {

				showRechargeSuccess();
			}
		}
		// Cleared for any returning activity, so a new submit is accepted afterwards.
		requesting = false;
		// Any result code other than RESULT_OK, or a missing intent, is ignored below.
		if (null != data && resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCodeRecharge:
				hideLoading();
				int result = data.getExtras().getInt("pay_result", 0);
				String ext1 = data.getStringExtra("result_description");
				switch (result) {
				case 1:
					showRechargeSuccess();
					break;
				case 2:
					if (!TextUtils.isEmpty(ext1))
						showMessageDialog(ext1);
					reportResult(1,
							-10000,
							"银联支付错误", 34);
					StatReporter.reportPayment(KubiRechargeActivity.this, 15);
					break;
				case 3:
					if (!TextUtils.isEmpty(ext1))
						showMessageDialog(ext1);
					reportResult(0, 0, "取消银联支付", 34);
					break;
				}
				break;
			// Any other request code that returns RESULT_OK with data, including 10001, closes
			// this screen with RESULT_CANCELED.
			default:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the landscape layout only when the SDK orientation is exactly
		// SCREEN_ORIENTATION_LANDSCAPE; any other value uses the portrait layout. initViews must
		// come after this because it looks up views in the chosen layout.
		setContentView(GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ResourceUtils
				.getLayoutId(this, "kg_kubi_recharge_home_activity_land") : ResourceUtils
				.getLayoutId(this, "kg_kubi_recharge_home_activity"));
		initViews();
		StatReporter.reportPayment(this, 16);
	}

}
