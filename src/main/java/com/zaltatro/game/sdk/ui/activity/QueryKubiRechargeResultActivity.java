/*
 * Polls the pay result for the order named in the intent, showing a 180-second countdown while
 * queries repeat. startCheck posts MSG_START_CHECK. That message starts the countdown on the UI
 * thread and schedules MSG_QUERY on the background thread after QUERY_DELAY_MS. queryCallback
 * turns outcomes into UI messages. Success dispatches event 6 and finishes with result 10002. A
 * "not yet" answer schedules another query, and an error stops polling and re-enables both
 * buttons. When the countdown reaches zero, polling stops and the counter resets to 180, so the
 * button can start a new round.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.PaymentCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.PayResultQuery;
import com.zaltatro.game.sdk.utils.ResourceUtils;

public class QueryKubiRechargeResultActivity extends
		BaseCommonTitleFragmentActivity {

	private final int MSG_QUERY = 8;
	private final int MSG_START_CHECK = 9;
	private final int MSG_CHECK_DONE = 10;
	private final int MSG_CHECK_RESULT = 11;
	private final int MSG_CHECK_FAILED = 12;
	private final int MSG_COUNTDOWN = 13;

	/**
	 * The delay before each query.
	 */
	private final int QUERY_DELAY_MS = 10000;

	private boolean checking = false;
	private ImageView checkStateImage;
	/**
	 * Seconds left in the current round; it is reset to 180 when a round runs out.
	 */
	private int remainingSeconds = 180;

	private void initViews() {
		checkResultButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_check_result"));
		checkResultButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCheck();
			}
		});
		quitButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_quit_kugou"));
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting returns result code 10003 to the caller.
				setResult(10003);
				finish();
			}
		});
		setTitleText("游币充值");
		// The back control is hidden, so the user leaves through the two buttons.
		setBackVisibility(View.INVISIBLE);
		checkStateImage = (ImageView) findViewById(ResourceUtils.getId(this,
				"kg_iv_check_state"));
	}

	private Button quitButton;
	private Button checkResultButton;

	private String orderId;

	private int orderValue;

	PaymentCallback queryCallback = new PaymentCallback() {

		@Override
		public void onError(String reason) {
			Message msg = new Message();
			msg.what = MSG_CHECK_FAILED;
			msg.obj = reason;
			sendUiMessage(msg);
		}

		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = MSG_CHECK_DONE;
			sendUiMessage(msg);
		}

		@Override
		public void onFailure() {
			Message msg = new Message();
			msg.what = MSG_CHECK_RESULT;
			sendUiMessage(msg);
		};
	};

	/**
	 * orderId travels in the callbackUrl field, and the other fields carry GameSdk values. The
	 * answer arrives through queryCallback.
	 */
	private synchronized void queryPayResult() {
		PayResultQuery payOrder = new PayResultQuery();
		payOrder.setAmount(GameSdk
				.getAppId());
		payOrder.setProductName(UserManager.getInstance()
				.getCurrentUser().getNickName());
		payOrder.setOrderId(GameSdk
				.getAppKey());
		payOrder.setStatus(28);
		payOrder.setPayType(GameSdk
				.getMerchantId());
		payOrder.setCallbackUrl(orderId);
		PayManager.checkPayResult(payOrder, queryCallback);
	}

	public void startCheck() {
		// Goes through a 100 ms delayed UI message rather than starting the check directly, so the
		// start always happens inside handleUiMessage.
		sendEmptyUiMessageDelayed(MSG_START_CHECK, 100);
	};

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_QUERY:
			queryPayResult();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_CHECK:
			checking = true;
			sendEmptyUiMessage(MSG_COUNTDOWN);
			sendEmptyBackgroundMessageDelayed(MSG_QUERY,
					QUERY_DELAY_MS);
			quitButton.setEnabled(false);
			checkResultButton.setEnabled(false);
			checkStateImage.setImageResource(ResourceUtils.getDrawableId(this,
					"kg_img_checking"));
			break;
		case MSG_CHECK_DONE:
			checking = false;
			checkStateImage.setImageResource(ResourceUtils.getDrawableId(this,
					"kg_img_checked"));
			// Stops the countdown so no later tick changes the buttons after finish.
			removeUiMessages(MSG_COUNTDOWN);
			Bundle data = new Bundle();
        	data.putString("orderid", orderId);
        	PlatformEventDispatcher.dispatchEvent(6,
        			data);
			this.setResult(10002);
			finish();
			break;
		case MSG_CHECK_RESULT:
			checkStateImage.setImageResource(ResourceUtils.getDrawableId(this,
					"kg_img_checked"));
			// Removes any pending query before scheduling the next one, so at most one query is
			// waiting at a time.
			removeBackgroundMessages(MSG_QUERY);
			sendEmptyBackgroundMessageDelayed(MSG_QUERY, QUERY_DELAY_MS);
			break;
		case MSG_CHECK_FAILED:
			checking = false;
			removeUiMessages(MSG_COUNTDOWN);
			checkResultButton.setText("查看本次游戏充值结果");
			this.quitButton.setEnabled(true);
			this.checkResultButton.setEnabled(true);
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			checkStateImage.setImageResource(ResourceUtils.getDrawableId(this,
					"kg_img_checked"));
			break;
		case MSG_COUNTDOWN:
			checkResultButton.setText("(" + remainingSeconds
					+ ")正在查询充值结果，请稍后…");
			// Counts 180 down to 0, one tick per second, which is 181 displayed values. At 0, the
			// pending query is cancelled and the buttons return.
			if (remainingSeconds > 0) {
				remainingSeconds--;
				sendEmptyUiMessageDelayed(MSG_COUNTDOWN, 1000);
			} else {
				remainingSeconds = 180;
				checking = false;
				showToast("由于网络延时，未能及时查询到结果");
				removeBackgroundMessages(MSG_QUERY);
				checkResultButton.setText("重新查询");
				this.quitButton.setEnabled(true);
				this.checkResultButton.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtils
				.getLayoutId(this, "kg_kubi_recharge_query_card_result_activity"));
		orderId = getIntent().getStringExtra("order_id");
		orderValue = getIntent().getIntExtra("order_value", 0);
		initViews();
		// Starts polling as soon as the screen opens, without waiting for a click.
		startCheck();
	}

}
