/*
 * Shows a game forum in a WebView. Its URL comes from a game-info request and carries the current
 * user's credentials. onCreate and the retry button post MSG_LOAD to the background handler, which
 * shows the loader and starts the request. The callback then posts either MSG_SHOW_FORUM with the
 * config or MSG_SHOW_ERROR with a message to the UI handler. The forum view replaces the loader
 * only when the page finishes loading. Page scripts can read the same user data through the
 * "KgSdkOperator" bridge.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.GameInfoListener;
import com.zaltatro.game.sdk.core.GameApiFacade;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GameConfig;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

/**
 * 游戏论坛
 * 
 * @Description: 游戏论坛
 */
public class GameForumActivity extends BaseCommonTitleFragmentActivity implements
		android.view.View.OnClickListener {
	private WebView forumWebView;
	private Button retryButton;
	private View resultLayout;
	private TextView resultText;
	private LoadingView loadingView;
	/**
	 * MSG_LOAD is handled by the background handler; the other three are handled by the UI
	 * handler.
	 */
	private final int MSG_LOAD = 1;
	private final int MSG_SHOW_LOADING = 2;
	private final int MSG_SHOW_FORUM = 3;
	private final int MSG_SHOW_ERROR = 4;
	/**
	 * Set in loadForumUrl; shouldOverrideUrlLoading compares link hosts against it.
	 */
	private String forumUrl;

	private void loadForumUrl(GameConfig config) {
		// The forum address comes from the config's notice field. The bare URL is saved for host
		// checks, while the WebView loads the URL with the user parameters added.
		String url = config.getNotice();
		forumUrl = url;
		forumWebView.loadUrl(appendUserParams(url));
	}

	/**
	 * Appends after "&", so the URL must already have a query. Example: "p?x=1" becomes
	 * "p?x=1&sdk_username=<nick>&sdk_password=<encoded>&sdk_sign=<sign>&sdk_plat=1". With no user,
	 * the URL is returned unchanged.
	 */
	private String appendUserParams(String url) {
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder builder = new StringBuilder();
			String username = user.getNickName();
			String password = user.getPassword();
			String decryptedPassword = "";
			if (!TextUtils.isEmpty(password)) {
				decryptedPassword = SignUtil.decryptString(password);
			}
			// The signature is computed over the decrypted password before it is URL-encoded. The
			// username is appended without encoding.
			String sign = SignUtil.signParams(username, decryptedPassword);
			if (!TextUtils.isEmpty(decryptedPassword)) {
				decryptedPassword = UrlEncodeUtil.encode(decryptedPassword,
						"utf-8");
			}
			builder.append(url)
					.append("&")
					.append("sdk_username=")
					.append(username == null ? "" : username)
					.append("&")
					.append("sdk_password=")
					.append(decryptedPassword == null ? "" : decryptedPassword)
					.append("&").append("sdk_sign=")
					.append(sign == null ? "" : sign).append("&sdk_plat=1");
			return builder.toString();
		}
		return url;
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(ResourceUtils
				.getId(this, "kg_loadingView"));
		resultLayout = findViewById(ResourceUtils.getId(this, "kg_layout_result"));
		retryButton = (Button) findViewById(ResourceUtils.getId(this,
				"kg_btn_again"));
		retryButton.setOnClickListener(this);
		resultText = (TextView) findViewById(ResourceUtils.getId(this,
				"kg_tv_result"));
		forumWebView = (WebView) findViewById(ResourceUtils.getId(this,
				"kg_wv_game_forum"));
		forumWebView.setVerticalScrollBarEnabled(false);
		WebSettings settings = forumWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// The cache is disabled and cleared, so each visit fetches the forum again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		forumWebView.clearCache(true);
		forumWebView.setWebViewClient(new AppWebViewClient());
		forumWebView.setWebChromeClient(new AppWebChromeClient());
		forumWebView.addJavascriptInterface(new AndroidMethodProvider(),
				"KgSdkOperator");
	}

	/**
	 * Called on the background thread; its result arrives through gameInfoCallback.
	 */
	private void loadForumConfig() {
		GameApiFacade.requestGameInfo(GameSdk.getMerchantId(),
				GameSdk.getAppId(), GameSdk.getAppKey(), GameSdk.getGameId(),
				gameInfoCallback);
	}

	/**
	 * Each of the three show methods makes exactly one of loader, WebView and result layout
	 * visible.
	 */
	private void showResultView() {
		loadingView.setVisibility(View.GONE);
		forumWebView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	private void showForumView() {
		loadingView.setVisibility(View.GONE);
		forumWebView.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		forumWebView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onBackClicked() {
		if (forumWebView.canGoBack()) {
			forumWebView.goBack();
		} else {
			// Calls super so this does not re-enter the overridden onBackPressed, which delegates
			// here.
			super.onBackPressed();
		}
	}

	@Override
	public void handleBackgroundMessage(Message message) {
		super.handleBackgroundMessage(message);
		switch (message.what) {
		case MSG_LOAD: {
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			loadForumConfig();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message message) {
		super.handleUiMessage(message);
		switch (message.what) {
		case MSG_SHOW_LOADING: {
			showLoadingView();
			break;
		}
		case MSG_SHOW_FORUM: {
			if (message.obj != null && message.obj instanceof GameConfig) {
				// Starts the load only; the loader stays visible until onPageFinished calls
				// showForumView.
				loadForumUrl((GameConfig) message.obj);
			}
			break;
		}
		case MSG_SHOW_ERROR: {
			if (message.obj != null && message.obj instanceof String) {
				String error = (String) message.obj;
				// An empty error leaves the previous text in place but still shows the result
				// view.
				if (!TextUtils.isEmpty(error)) {
					showToast(error);
					resultText.setText(error);
				}
			}
			showResultView();
			break;
		}
		}
	}
	
	@Override
	public void onBackPressed() {
		onBackClicked();
	}
	
	@Override
	public void onClick(View view) {
		if (view == retryButton) {
			sendEmptyBackgroundMessage(MSG_LOAD);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceUtils.getLayoutId(this, "kg_activity_game_forum");
		// A layout id of 0 means the layout was not found; in that case only a toast is shown.
		if (layoutId != 0) {
			setContentView(layoutId);
			setTitleText(ResourceUtils.getString(this, "kg_game_forum"));
			initViews();
		} else {
			showToast(ResourceUtils.getString(this, "kg_layout_not_found"));
		}
		sendEmptyBackgroundMessage(MSG_LOAD);
		StatReporter.reportPayment(this, 1);
	}

	/**
	 * Callbacks build new Messages and hand them to the UI handler, so the views are changed on
	 * the UI thread.
	 */
	GameInfoListener gameInfoCallback = new GameInfoListener() {

		@Override
		public void onFailed(String error) {
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = error;
			sendUiMessage(msg);
		}

		@Override
		public void onSuccess(GameConfig config) {
			Message msg = new Message();
			msg.what = MSG_SHOW_FORUM;
			msg.obj = config;
			sendUiMessage(msg);
		}
	};

	class AppWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the forum's own host loads here, with the bridge; other links open in the browser.
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(forumUrl).getHost())) {
				view.loadUrl(url);
			} else {
				SignUtil.openInBrowser(GameForumActivity.this, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showForumView();
		}
	}

	class AppWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Replaces the WebView's own alert dialog; returning true tells the WebView that the
			// alert is handled here.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The pending alert is resolved through cancel() when OK is pressed.
							result.cancel();
						}
					});
			b.show();
			return true;
		}

	}

	class AndroidMethodProvider {
		@JavascriptInterface
		public String getCurrentUser() {
			User user = UserManager.getInstance().getCurrentUser();
			if (user == null) {
				return "";
			} else {
				String username = user.getNickName();
				String password = user.getPassword();
				String decryptedPassword = "";
				if (!TextUtils.isEmpty(password)) {
					decryptedPassword = SignUtil.decryptString(password);
				}
				String sign = SignUtil.signParams(username, decryptedPassword);
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("username", username == null ? "" : username);
				info.put("password", decryptedPassword == null ? ""
						: decryptedPassword);
				info.put("sign", sign == null ? "" : sign);
				info.put("plat", 1);
				String back = SignUtil.mapToJson(info).replace("\\", "");
				return back;
			}
		}
	}
}
