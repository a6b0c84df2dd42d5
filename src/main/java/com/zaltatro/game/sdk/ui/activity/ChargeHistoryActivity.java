/*
 * Shows the current user's payment records, keeping one of three panels visible: a loading view,
 * the history list or a result panel. Loading runs as a message relay. MSG_LOAD goes to
 * handleBackgroundMessage, which posts MSG_SHOW_LOADING and starts the request. historyCallback
 * turns the outcome into MSG_SHOW_LIST or MSG_SHOW_RESULT, and handleUiMessage applies it to the
 * views. The retry button restarts the same relay from MSG_LOAD.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.ChargeHistoryAdapter;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.TListCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.LoginCredential;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

public class ChargeHistoryActivity extends BaseCommonTitleFragmentActivity implements
		View.OnClickListener {

	private Context context;

	private View historyLayout;
	private View resultLayout;
	private LoadingView loadingView;
	private ListView listView;
	private ImageView resultFlagImage;
	private TextView resultText;
	private View emptyLayout;
	private Button retryButton;

	private ChargeHistoryAdapter adapter;

	/**
	 * These codes are shared by both handlers. MSG_LOAD is handled only in
	 * handleBackgroundMessage, and the other three only in handleUiMessage.
	 */
	private final int MSG_LOAD = 1;
	private final int MSG_SHOW_LOADING = 2;
	private final int MSG_SHOW_LIST = 3;
	private final int MSG_SHOW_RESULT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(ResourceUtils.getLayoutRes(this,
				"kg_activity_charge_history"));
		setTitleText(ResourceUtils.getStringRes(context,
				"kg_kugou_game_charge_history"));
		initViews();
		// The first load is queued only after initViews, because every UI message it leads to
		// touches the views found there.
		sendEmptyBackgroundMessage(MSG_LOAD);

		// Reports a payment statistic with event code 4 each time the screen is created.
		StatReporter.reportPayment(context, 4);
	}

	private void initViews() {

		historyLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_charge_history"));
		resultLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_result"));
		loadingView = (LoadingView) findViewById(ResourceUtils.getIdRes(
				context, "kg_loadingView"));
		listView = (ListView) findViewById(ResourceUtils.getIdRes(context,
				"kg_listView"));
		retryButton = (Button) findViewById(ResourceUtils.getIdRes(context,
				"kg_btn_request_again"));
		resultFlagImage = (ImageView) findViewById(ResourceUtils.getIdRes(
				context, "kg_img_result_flag"));
		resultText = (TextView) findViewById(ResourceUtils.getIdRes(context,
				"kg_tv_result"));
		emptyLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_empty"));

		// The adapter starts with an empty list and is filled later by MSG_SHOW_LIST.
		adapter = new ChargeHistoryAdapter(context, new ArrayList<LoginCredential>());
		View spaceTop = new View(this);
		spaceTop.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SignUtil.dpToPx(this, 10.0F)));
		// The 10 dp spacer is added as a header before setAdapter, the order older ListView
		// versions require, so it scrolls with the rows.
		listView.addHeaderView(spaceTop);
		listView.setAdapter(adapter);
		// When the adapter holds no records, emptyLayout is shown in place of the list rather than
		// the result panel.
		listView.setEmptyView(emptyLayout);
		retryButton.setOnClickListener(this);
	}

	/**
	 * The three show methods each leave exactly one of loadingView, historyLayout and resultLayout
	 * visible.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showHistory() {
		loadingView.setVisibility(View.GONE);
		historyLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showResult() {
		loadingView.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the request outcome into UI messages, so views change only in handleUiMessage whatever
	 * thread the callback runs on.
	 */
	TListCallback historyCallback = new TListCallback() {

		@Override
		public void onError(String error) {

			Message msg = new Message();
			msg.what = MSG_SHOW_RESULT;
			// The error text travels in obj. handleUiMessage ignores null or empty text and keeps
			// the previous message.
			msg.obj = error;
			sendUiMessage(msg);
		}

		@Override
		public void onItemsLoaded(ArrayList<LoginCredential> tlist) {
			Message msg = new Message();
			msg.what = MSG_SHOW_LIST;
			msg.obj = tlist;
			sendUiMessage(msg);
		}
	};

	/**
	 * Sends the SDK merchant id, app id and app key, with the current user's nickname as the
	 * account. The result comes back only through historyCallback.
	 */
	private void loadChargeHistory() {
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		String account = UserManager.getInstance().getCurrentUser()
				.getNickName();
		UserManager.getInstance().loadPayRecords(merchantId, appId, account, appKey,
				historyCallback);

	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_LOAD:
			// Loading is shown before the request starts, so a retry after an error switches from
			// the result panel back to the spinner.
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			loadChargeHistory();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			showLoading();
			break;
		case MSG_SHOW_LIST:
			showHistory();
			// A null list still switches to the history panel but leaves the previous rows in
			// place.
			if (msg.obj != null) {
				ArrayList<LoginCredential> tlist = (ArrayList<LoginCredential>) msg.obj;
				adapter.setItems(tlist);
				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_SHOW_RESULT:
			showResult();
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
				resultText.setText(msg.obj.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// A retry restarts the full relay, so the loading view appears again before the new
		// request is sent.
		if (view == retryButton) {
			sendEmptyBackgroundMessage(MSG_LOAD);
		}
	}

}
