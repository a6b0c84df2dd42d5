/*
 * Hosts a web game center page in a WebView and relays download, install, login and network events
 * to that page's JavaScript. onCreate sets up the window, takes the URL from the intent or falls
 * back to HOME_URL, wires the WebView with the "android" bridge and loads the page. The WebView
 * and title callbacks set loadFailed, and updateLoadingState turns that flag into either hiding
 * the loading layer or showing the retry view. Download updates arrive either from the listener
 * through uiHandler or as broadcasts, and both paths end in sendProgressToJs or sendErrorToJs. On
 * the default page over Wi-Fi, a background message restarts cached downloads whose ext9 is "1".
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.v4.ViewCompat;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;
import com.zaltatro.game.sdk.utils.DownloadBroadcasts;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * @Description: 游戏中心
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class GameCenterActivity extends BaseCommonTitleFragmentActivity {
	// Built once, when the class is initialized, from the device id, hashed id, UUID and channel
	// id, so GameSdk's app context must be available before this class is first used. The values
	// then stay fixed for the life of the process.
	public static final String HOME_URL = "https://center.game.zaltatro.com/m/?plat=5&imei="+SignUtil.getDeviceId(GameSdk.getAppContext())+"&mid="+SignUtil.getHashedDeviceId(GameSdk.getAppContext())+"&uuid=" + SignUtil.getOrCreateUuid(GameSdk.getAppContext())+"&channelid=" + GameSdk.getChannelId();
	private WebView webView;
	private WebSettings webSettings;
	private FrameLayout gameCenterLayout;
	private View backButton;
	private View loadingLayout;
	// Set in onDestroy and read through isPageDestroyed; it is never cleared.
	private boolean destroyed; //标示是否销毁(true表示销毁)
	private TipsLayout tipsLayout;
	private AndroidMethodProvider jsProvider;
	// Set through setSource and passed back to the page in the login and register callbacks.
	private String source = "";
	// The page opened in onCreate; shouldOverrideUrlLoading compares link hosts against it.
	private String url = "";
	// Set by onReceivedError or by an error-looking title, and cleared only by loadGamePage. It
	// decides between hiding the loader and showing the retry view, and it disables WebView back
	// navigation.
	private boolean loadFailed = false;
	// Keeps showLoadFailedView from inflating a second retry view when both error paths fire for
	// one load.
	private boolean failViewShown = false;
	// True only when the intent carried no URL. It enables resuming downloads after the page loads
	// or when Wi-Fi comes up.
	private boolean defaultPage = false;  //打开游戏中心的默认页面

	// Forwards download callbacks as messages: what 1 carries a progress value and what 2 carries
	// an error code, with the file in obj in both cases.
	private IProgressListener progressListener = new IProgressListener() {

		@Override
		public void onProgressChanged(DownloadFile file, int progress) {
			Message msg = uiHandler.obtainMessage();
			msg.what = 1;
			msg.obj = file;
			msg.arg1 = progress;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onError(DownloadFile file, int errorCode) {
			Message msg = uiHandler.obtainMessage();
			msg.what = 2;
			msg.obj = file;
			msg.arg1 = errorCode;
			uiHandler.sendMessage(msg);
		}

	};

	// The no-argument Handler binds to the looper of the thread that builds the activity, so the
	// WebView calls below run there and not on the listener's thread.
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A message without a DownloadFile in obj is dropped, whatever its what value.
			if (msg.obj != null && msg.obj instanceof DownloadFile) {
				DownloadFile file = (DownloadFile) msg.obj;
				switch (msg.what) {
					case 1:
						int progress = msg.arg1;
						sendProgressToJs(file, progress);
						break;
					case 2:
						int errorCode = msg.arg1;
						sendErrorToJs(file, errorCode);
						break;
					default:
						break;
				}
			}
		};
	};

	// 格式化剩余时间
	private String formatLeftTime(DownloadFile file) {
		// Treats the speed as KB per second. Example: size 10485760 B, read 5242880 B, so 5120 KB
		// remain; at 512 KB/s that is 5120/512 = 10, times 1000, giving 10000 ms.
		int currentSpeed = file.getStatis().getCurrentSpeed(); // KB 速度
		long fileSize = file.getFileSize(); // B 文件大小
		long haveRead = file.getHaveRead(); // B 已经下载好了多少
		long leftRead = (fileSize - haveRead) / 1024; // KB 剩余多少
		// A zero speed yields an empty string rather than a division by zero.
		if (currentSpeed == 0) {
			return "";
		}
		// The integer division happens before the multiply, so 5120 KB at 3000 KB/s gives 1000 ms,
		// and any remainder below the speed gives 0.
		long ms = leftRead / currentSpeed * 1000; // 剩余几毫秒
		return SignUtil.formatDuration(ms);
	}

	// The progress argument is mapped to the page's button state. 3 gives 3 before the waiting
	// queue is checked. A queued file gives 4, even if progress is 4 or 5. Otherwise 4 gives 5, 5
	// gives 7, and anything else stays 0.
	private void sendProgressToJs(DownloadFile file, int progress) {
		try {
			LogUtil.d("AndroidMethodProvider", "onProgressChanged()--->" + progress);
			if (file != null) {
				int buttonState = 0;
				if (progress == 3) {
					buttonState = 3;
				} else if (DownloadServiceClient.isInWaitingQueue(file.getKey())) {
					buttonState = 4; // 等待
				} else if (progress == 4) {
					buttonState = 5;
				} else if (progress == 5) {
					buttonState = 7;
				}
				JSONObject object = new JSONObject();
				object.put("filehash", file.getKey()); // 文件hash
				object.put("filesize", file.getFileSize()); // 文件总大小
				object.put("readsize", file.getHaveRead()); // 已下载文件大小
				object.put("lefttime", formatLeftTime(file)); // 剩余时间
				object.put("progress", DownloadBroadcasts.getProgress(file)); // 总进度
				object.put("speed", file.getStatis().getCurrentSpeed()); // 当前速度
				object.put("state", buttonState); // 当前下载状态
				// Every backslash is removed from the JSON before it is embedded in the
				// single-quoted argument of progressChangeCallBack.
				String jsonDownloadInfo = object.toString().replace("\\", "");
				webView.loadUrl("javascript:progressChangeCallBack('" + jsonDownloadInfo + "')");
			}
		} catch (Exception e) {
			// JSON or WebView failures are only printed, so the page misses this update.
			e.printStackTrace();
		}
	}

	// Only the file key reaches the page; the code in the second parameter is just logged.
	private void sendErrorToJs(DownloadFile file, int progress) {
		LogUtil.d("AndroidMethodProvider", "onError()--->" + progress);
		if (file != null) {
			String key = file.getKey(); // hash值
			webView.loadUrl("javascript: downloadErrorCallBack ('" + key + "')");
		}
	}

	// Must run before setContentView: requestWindowFeature and setTheme only take effect before
	// content is set. It throws at once when GameSdk's configuration is invalid.
	private void initWindow() {
		if (!GameSdk.isConfigValid()) {
			throw new RuntimeException("AppCenter还没有初始化.");
		}
		if (GameSdk.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(ResourceUtils.getStyleId(this, "kg_MyActivity"));
		// Paired with removeListener in onDestroy.
		DownloadServiceClient.addListener(progressListener);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		gameCenterLayout = (FrameLayout) findViewById(ResourceUtils.getId(this,
				"kg_gamecenter_layout"));
		webView = (WebView) findViewById(ResourceUtils.getId(this,
				"kg_gamecenter_web"));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(0);
		// The vertical scroll bar is hidden only on API level 10 and below.
		if (Build.VERSION.SDK_INT <= 10) {
			webView.setVerticalScrollBarEnabled(false);
		}
		loadingLayout = findViewById(ResourceUtils.getId(this, "kg_gamecenter_loading_layout"));
		backButton = findViewById(ResourceUtils.getId(this, "kg_common_btn_back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					finish();
				}
			}
		});
		tipsLayout = (TipsLayout) findViewById(ResourceUtils.getId(this,"kg_tips_layout"));
		tipsLayout.setLoadingText("");
		tipsLayout.setLoadingViewBackground(ResourceUtils.getDrawableId(this, "kg_gamecenter_loading"));
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		//启动数据缓存
		try {
			webSettings.setAppCacheEnabled(true);
			String appCachePath = getApplication().getDir("cache", Context.MODE_PRIVATE).getAbsolutePath();
			webSettings.setAppCachePath(appCachePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			webSettings.setDatabaseEnabled(true);
			String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
			webSettings.setDatabasePath(databasePath);
		}catch (Exception e){
			e.printStackTrace();
		}
		// Below API 19, images stay off during the first load, and onPageFinished turns them on.
		if(Build.VERSION.SDK_INT >= 19) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}

		// Offline, cached pages are preferred so the center can still open; when connected, the
		// default cache rules apply.
		if (!NetworkUtil.isNetworkConnected(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		jsProvider = new AndroidMethodProvider(this, webView);
		// Exposes jsProvider to page scripts as the global "android".
		webView.addJavascriptInterface(jsProvider, "android");
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ErrorTitleChromeClient());
		ViewCompat.setLayerType(webView,
				View.LAYER_TYPE_NONE, null);
	}

	// Also serves as the retry action: it resets both failure flags so the next load's callbacks
	// start clean, then shows the loading layer again.
	private void loadGamePage() {
		loadFailed = false;
		failViewShown = false;
		loadingLayout.setVisibility(View.VISIBLE);
		tipsLayout.show(1);
		LogUtil.d("AndroidMethodProvider", "url-->"+url);
		webView.loadUrl(url);
	}

	// Called from onPageFinished and, through UI message 2, from showPage.
	private void updateLoadingState() {
		if (!loadFailed) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			showLoadFailedView();
		}
	}


	@SuppressLint("NewApi")
	private void showLoadFailedView() {
		// Blanks the WebView with an empty document so the failed page isn't shown behind the
		// overlay. The retry view reloads through loadGamePage, which clears failViewShown again.
		if (!failViewShown) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View retryView = inflater.inflate(ResourceUtils.getLayoutId(this,
					"kg_layout_load_faile_two"), null);
			retryView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadGamePage();
				}
			});
			webView.loadData("<html><p></p></html>", "text/html", "utf-8");
			loadingLayout.setVisibility(View.VISIBLE);
			tipsLayout.setCustomView(retryView);
			tipsLayout.show(3);
			failViewShown = true;
		}
	}
	//==============================
	//下载逻辑相关
	//==============================
	synchronized private void resumeAbnormalDownloads() {
		//继续下载被异常暂停的任务
		ArrayList<DownloadFile> list = DownloadServiceClient.getDownloadFilesFromCache();
		if (list != null) {
			for (DownloadFile df : list) {
				// Null entries and entries in state 5 are skipped.
				if(df==null || df.getState()== 5){
					continue;
				}
				String ext9 = df.getExt9();
				if (!TextUtils.isEmpty(ext9) && ext9.equals("1")) {
					LogUtil.d("111","--------------continueAbnormalPauseDownload()---开启继续下载->"+df.getFileName());
					DownloadBroadcasts.startDownload(DownloadBroadcasts.toDownloadInfo(df), null);
				}
			}
		}
	}
	synchronized public void stopDownload(String key) {
		DownloadFile df = DownloadServiceClient.getDownloadFileFromCache(key);
		if (df != null) {
			LogUtil.d("111","stopDownload()--->"+ df.getFileName());
		}
		// The resume flag for the key is set to 0 before the pause is requested.
		DownloadBroadcasts.setResumeFlag(key, 0);
		DownloadBroadcasts.pauseDownload(key);
	}

	// Lets the page hide the loader from outside the WebView callbacks, 200 ms later, through
	// handleUiMessage case 2.
	public void showPage() {
		sendEmptyUiMessageDelayed(2, 200);

	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isPageDestroyed() {
		return destroyed;
	}

	public String getSource() {
		return source;
	}

	class PageWebViewClient extends WebViewClient {

		// 页面错误回调函数
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Only records the failure; the retry view appears when onPageFinished calls
			// updateLoadingState.
			LogUtil.d("AndroidMethodProvider", "onReceivedError()---->" + errorCode);
			loadFailed = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Completes the image deferral set in initViews for API levels below 19.
			if (!webSettings.getLoadsImagesAutomatically()) {
				webSettings.setLoadsImagesAutomatically(true);
			}
			updateLoadingState();

			// Background message 1 runs resumeAbnormalDownloads, only for the default page on a
			// connected Wi-Fi network.
			if(defaultPage && NetworkUtil.isNetworkConnected(GameCenterActivity.this) && NetworkUtil.getNetworkType(GameCenterActivity.this).equals("wifi")) {
				sendEmptyBackgroundMessage(1); //检查断点
			}
			super.onPageFinished(view, url);
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The parameter url shadows the field, so the check below names
			// GameCenterActivity.this.url to compare against the start page.
			LogUtil.d("AndroidMethodProvider", "shouldOverrideUrlLoading()--->"+ url);
			// Only the page's own host loads here, with the bridge; other links open in the browser.
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GameCenterActivity.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				SignUtil.openInBrowser(GameCenterActivity.this, url);
			}
			// Returning true in both branches means the WebView never navigates by itself;
			// same-host links go through loadUrl instead.
			return true;
		}
	}

	class ErrorTitleChromeClient extends WebChromeClient {
		String[] errorKeywords = { "404", "NOT FOUND", "ERROR PAGE", "400", "403", "408", "500", "501", "502", "503" };

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (TextUtils.isEmpty(title)) {
				return;
			}
			// Upper-casing makes the match ignore case; for example "Error Page" becomes "ERROR
			// PAGE" and matches. Any title containing one of the keywords counts as a failed load.
			title = title.toUpperCase();
			LogUtil.d("AndroidMethodProvider", "onReceivedTitle()--->" + title);
			for (String errKey : errorKeywords) {
				if (title.contains(errKey)) {
					loadFailed = true;
					showLoadFailedView();
					return;
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		// After a failed load, back leaves the activity instead of stepping through the WebView
		// history.
		if (webView.canGoBack() && !loadFailed) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		// A missing or empty "url" extra selects HOME_URL, marks the default page and reports the
		// visit.
		url = getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)) {
			defaultPage = true;
			url = HOME_URL;
			StatReporter.reportGameCenter(this);
		}

		setContentView(ResourceUtils.getLayoutId(this, "kg_activity_gamecenter"));
		initViews();
		loadGamePage();
	}

	@Override
	protected void onDestroy() {
		// Clears webView at the end; broadcasts that arrive after this call loadUrl on that field.
		super.onDestroy();
		destroyed = true;
		try {
			// Unregistering first stops progress callbacks from reaching a WebView that is being
			// destroyed.
			DownloadServiceClient.removeListener(progressListener);
			// Detaches the WebView from its parent before destroy.
			gameCenterLayout.removeAllViews();
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleBackgroundMessage(Message message) {
		switch (message.what) {
			case 1:
				resumeAbnormalDownloads();
				break;
		}
	}


	@Override
	public void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zaltatro.game.sdk.action_app_install".equals(action)) {
			String packageName = intent.getStringExtra("packageName");
			LogUtil.d("AndroidMethodProvider", "onReceive()---安装游戏回调->" + packageName);
			// The package name goes into the JS argument without any escaping.
			webView.loadUrl("javascript:installAppCallBack('" + packageName + "')");
		} else 	if ("com.zaltatro.game.sdk.action_app_remove".equals(action)) {
			String packageName = intent.getStringExtra("packageName");
			LogUtil.d("AndroidMethodProvider", "onReceive()---卸载游戏回调->" + packageName);
			webView.loadUrl("javascript:uninstallAppCallBack('" + packageName + "')");
		} else if("com.zaltatro.game.sdk.action_delete_downloadfile".equals(action)) {
			String fileKey = intent.getStringExtra("downloadfile_key");
			LogUtil.d("AndroidMethodProvider", "onReceive()---删除下载回调->" + fileKey);
			webView.loadUrl("javascript:deleteDownloadCallBack('" + fileKey + "')");
		} else if ("com.zaltatro.game.sdk.action_download_state_changed".equals(action)) {
			// GameSdk's broadcast of a download's state (notifyType 1) or error (2), told to JS as the listener's are.
			DownloadFile file = DownloadServiceClient.getDownloadFileFromCache(intent.getStringExtra("key"));
			if (intent.getIntExtra("notifyType", 1) == 2) {
				sendErrorToJs(file, intent.getIntExtra("state", 0));
			} else {
				sendProgressToJs(file, intent.getIntExtra("state", 0));
			}
		} else if ("com.zaltatro.game.sdk.action_install_state_changed".equals(action)) {
			// state 1 start, 2 success, 3 fail; a finished install is told as the package broadcast is
			if (intent.getIntExtra("state", 0) == 2) {
				webView.loadUrl("javascript:installAppCallBack('" + intent.getStringExtra("packageName") + "')");
			}
		}  else if ("com.zaltatro.game.sdk.action_close_game_center".equals(action)) {
			finish();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The delayed message replaces any pending one, so a burst of connectivity broadcasts
			// leads to a single resume pass 2000 ms after the last one.
			if (NetworkUtil.isNetworkConnected(this) && NetworkUtil.getNetworkType(this).equals("wifi")) {
				LogUtil.d("AndroidMethodProvider", "onReceive()---网络切换/WIFI可用->");
				if(defaultPage) {
 					removeBackgroundMessages(1);
					sendEmptyBackgroundMessageDelayed(1, 2000);
				}

			}
		} else if ("com.zaltatro.game.sdk.action_login_success".equals(action)) {
			if(jsProvider!=null) {
				// Returns the stored source to the page together with the bridge's user info.
				webView.loadUrl("javascript:invokeLoginCallBack('"+getSource()+"','"+jsProvider.getUserInfo()+"')");
				LogUtil.d("AndroidMethodProvider", "onReceive()---登录成功:source-->"+getSource()+"--userinfo-->"+jsProvider.getUserInfo());
			}
		} else if ("com.zaltatro.game.sdk.action_register_success".equals(action)) {
			if(jsProvider!=null) {
				webView.loadUrl("javascript:invokeRegisterCallBack('"+getSource()+"','"+jsProvider.getUserInfo()+"')");
				LogUtil.d("AndroidMethodProvider", "onReceive()---注册成功:source-->"+getSource()+"--userinfo-->"+jsProvider.getUserInfo());
			}
		}
	}

	@Override
	public void handleUiMessage(Message message) {
		switch (message.what) {
		case 2: {
			updateLoadingState();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setupActions(ArrayList<String> intentActions) {
		intentActions.add("com.zaltatro.game.sdk.action_app_install");
		intentActions.add("com.zaltatro.game.sdk.action_app_remove");
		intentActions.add("com.zaltatro.game.sdk.action_download_state_changed");
		intentActions.add("com.zaltatro.game.sdk.action_install_state_changed");
		intentActions.add("com.zaltatro.game.sdk.action_delete_downloadfile");
		intentActions.add("com.zaltatro.game.sdk.action_close_game_center");
		intentActions.add(ConnectivityManager.CONNECTIVITY_ACTION);
		intentActions.add("com.zaltatro.game.sdk.action_login_success");
		intentActions.add("com.zaltatro.game.sdk.action_register_success");
	}
 }
