/*
 * Bridges a WebView page to native code. Each @JavascriptInterface method can be called from page
 * script. Some read device, user, network or per-game download and install status and return it as
 * a JSON string or a number. Others act on the hosting GameCenterActivity: dialing, clipboard,
 * opening pages, login, closing and finishing. Most entry points first check isActivityUnavailable
 * and return a neutral value, because script can still call in after teardown. getAppState merges
 * download-service cache and DownloadTable data with PackageManager data through
 * buildAppStateJson, and initAppState pushes that same result back into the page through a
 * JavaScript callback on the UI thread.
 */
package com.zaltatro.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.manager.DownloadManager;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Html网页中需要native提供的方法，该类提供这些方法,供H5页面中的js调用
 */
public class AndroidMethodProvider {
	/**
	 * Host activity for every navigation, broadcast and guard check. It is assigned only in the
	 * constructor.
	 */
	private GameCenterActivity activity;
	/**
	 * Used only by initAppState to call back into the page; when null that callback is skipped.
	 */
	private WebView webView;

	public AndroidMethodProvider(GameCenterActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * Builds one status record for a game, choosing the state in a fixed order. When the package
	 * is installed, a finished download with a higher offered versionCode gives 1, a partly read
	 * download gives 5, and anything else gives 2. When it is not installed, an active download
	 * gives 3, a queued one 4, an in-progress install 6, and a finished download gives 1 if its
	 * file exists or 0 if not. Any other record gives 5, and with no record the state stays 0.
	 */
	@SuppressLint("NewApi")
	private JSONObject buildAppStateJson(String packageName, String filehash,
			int gameid, int versionCode) {
		JSONObject appJson = new JSONObject();
		try {
			// These defaults stand for every branch that does not overwrite them, so a game that
			// is not installed and has no cached download reports 0 with empty progress and zero
			// sizes.
			int state = 0;
			int installedVersionCode = -1;
			String progress = "";
			String speed = "";
			String firstInstallTime = "0";
			String downloadTime = "0";
			long readsize = 0;
			long filesize = 0;
			boolean installed = SignUtil.isPackageInstalled(activity, packageName);
			DownloadFile dFile = DownloadServiceClient
					.getDownloadFileFromCache(filehash);
			if (installed) {
				try {
					// If getPackageInfo throws after the installed check, the inner catch keeps
					// the defaults and the state is reported as 0.
					PackageInfo pkgi = activity.getPackageManager()
							.getPackageInfo(packageName, 0);
					if (dFile != null) {
						// 5: 下载完成
						if (dFile.getState() == DownloadManager.STATE_FINISHED) {
							// Example: an offered versionCode of 34 against 30 installed gives 1.
							// If the page omitted versioncode, it arrives as -1 and the result is
							// 2 whatever is installed.
							state = (versionCode != -1 && versionCode > pkgi.versionCode) ? 1
									: 2;
							installedVersionCode = pkgi.versionCode;
							// Install time is kept in milliseconds and sent in whole seconds, so
							// 12345678 becomes "12345".
							firstInstallTime = String.valueOf(pkgi.firstInstallTime / 1000L);
						} else if (dFile.getHaveRead() > 0) {
							state = 5;
							progress = String.valueOf(DownloadBroadcasts.getProgress(dFile));
							readsize = dFile.getHaveRead();
							filesize = dFile.getFileSize();
						} else {
							state = 2;
							installedVersionCode = pkgi.versionCode;
							firstInstallTime = String.valueOf(pkgi.firstInstallTime / 1000L);
						}
					} else {
						state = 2;
						installedVersionCode = pkgi.versionCode;
						firstInstallTime = String.valueOf(pkgi.firstInstallTime / 1000L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (dFile != null) {
					// The active and waiting checks come before the finished check, so a record
					// known to the download service is reported as 3 or 4 whatever its stored
					// state.
					if (DownloadServiceClient.isDownloading(filehash)) {
						state = 3;
						progress = String.valueOf(DownloadBroadcasts.getProgress(dFile));
						speed = String.valueOf(dFile.getStatis().getCurrentSpeed());
					} else if (DownloadServiceClient.isInWaitingQueue(filehash)) {
						state = 4;
						progress = String.valueOf(DownloadBroadcasts.getProgress(dFile));
					} else if (ApkInfoCache.getInstance().isInstalling(packageName)) {
						state = 6;
					} else if (dFile.getState() == DownloadManager.STATE_FINISHED) {
						if (FileUtil.fileExists(dFile.getFilePath())) {
							state = 1;
							// downloadTime comes from the stored table row rather than the cached
							// object, and it replaces "0" only when ext8 is non-empty.
							DownloadFile file = DownloadTable.getInstance()
										.findByKey(filehash);
							if (file != null && !TextUtils.isEmpty(file.getExt8())){
								downloadTime = file.getExt8();
							}
						} else {
							state = 0;
						}
					} else {
						state = 5;
						progress = String.valueOf(DownloadBroadcasts.getProgress(dFile));
					}
					// Sizes are sent for every not-installed case that has a record, including
					// states 6 and 0.
					readsize = dFile.getHaveRead();
					filesize = dFile.getFileSize();
				}
			}
			appJson.put("gameid", gameid);
			appJson.put("state", state);
			appJson.put("versionCode", installedVersionCode);
			appJson.put("progress", progress);
			appJson.put("speed", speed);
			appJson.put("firstInstallTime", firstInstallTime);
			appJson.put("downloadTime", downloadTime);
			appJson.put("readsize", readsize);
			appJson.put("filesize", filesize);
			appJson.put("filehash", filehash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appJson;
	}

	/**
	 * True when there is no activity, or it is finishing, or its page is destroyed. Entry points
	 * use it to do nothing once teardown has begun.
	 */
	private boolean isActivityUnavailable() {
		return activity == null || activity.isFinishing()
				|| activity.isPageDestroyed();
	}

	/**
	 * <p>
	 * 描述:调用系统拨号   功能
	 * </p>
	 * 
	 * @return void
	 * @param phone
	 */
	@JavascriptInterface
	public void callPhone(String phone) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "callPhone()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "callPhone()-->" + phone);
		try {
			// ACTION_DIAL only opens the dialer with the number filled in. If no app handles it,
			// startActivity throws and the catch below absorbs it.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 描述: 关闭游戏中心
	 * </p>
	 * 
	 * @return void
	 */
	@JavascriptInterface
	public void closeGameCenter() {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "closeGameCenter()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "closeGameCenter()");
		// The activity is not finished here. The close is announced by broadcast, so whichever
		// receiver is registered for this action does the closing.
		Intent intent = new Intent("com.zaltatro.game.sdk.action_close_game_center");
		activity.sendBroadcast(intent);
	}

	/**
	 * <p>
	 * 描述: 复制文本
	 * </p>
	 * 
	 * @return int: 操作结果  0: 失败  1:成功
	 * @param text
	 */
	@JavascriptInterface
	public int copyText(String text) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "copyText()---activity has destroy.");
			return 0;
		}
		LogUtil.d("AndroidMethodProvider", "copyText()--->" + text);
		try {
			// The clipboard service object is a subclass of the older android.text
			// ClipboardManager, so the cast holds and setText stores plain text.
			ClipboardManager cmb = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
	/**
	 * <p>
	 * 描述: 删除下载
	 * </p>
	 * @return void
	 * @param filehash 传递的fileHash
	 */
	@JavascriptInterface
	public void deleteDownload(String filehash){
		LogUtil.d("AndroidMethodProvider", "deleteDownload()--->" + filehash);
		// A null or empty hash, or a key with no table row, does nothing. There is no activity
		// guard because only the download store is touched.
		if (!TextUtils.isEmpty(filehash)) {
			DownloadFile dFile = DownloadTable.getInstance().findByKey(filehash);
			if (dFile != null)
			{
				SignUtil.deleteDownloadFile(dFile,true);
			}
		}
	}
	
	/**
	 * <p>
	 * 描述: 获取应用状态值
	 * </p>
	 * @return String: 应用当前状态json数组,如  [{"gameid":10,"state":1},{"gameid":10,"state":2}]
	 * @param apps :传入的应用信息数组,如 [{"gameid":10,"packagename":"","filehash":"aaa"},{"gameid":10,"packagename":"","filehash":"aaa"}]
	 */
	@JavascriptInterface
	public String getAppState(String apps) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "getAppState()---activity has destroy.");
			// Returns null here, but an empty string when the input is empty, an empty array, or
			// fails to parse, so callers must handle both.
			return null;
		}
		LogUtil.d("AndroidMethodProvider", "getAppState()---传入：>" + apps);
		String appState = "";
		try {
			if (!TextUtils.isEmpty(apps)) {
				JSONArray appStates = new JSONArray(apps);
				int length = appStates.length();
				if (length > 0) {
					JSONArray appJsonArray = new JSONArray();
					for (int i = 0; i < length; i++) {
						JSONObject object = appStates.getJSONObject(i);
						// gameid, packagename and filehash are required. If any element lacks one,
						// the outer catch discards the whole array and the empty string is
						// returned.
						int gameid = object.getInt("gameid");
						String packageName = object.getString("packagename");
						String filehash = object.getString("filehash");
						int versionCode = -1;
						// versioncode is optional. When it is missing or not an integer it stays
						// -1, which buildAppStateJson treats as no newer version.
						try {
							versionCode = object.getInt("versioncode");
						} catch (Exception e) {
						}
						JSONObject appJson = buildAppStateJson(packageName,filehash,gameid,versionCode);
						appJsonArray.put(appJson);
					}
					// Every backslash is removed from the serialized array, so escaped slashes
					// written as \/ come out as /.
					appState = appJsonArray.toString().replace("\\", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("AndroidMethodProvider", "getAppState()---返回：>" + appState);
		return appState;
	}

	/**
	 * <p>
	 * 描述: 获取设备信息
	 * </p>
	 * 
	 * @return String: 当前设备信息json，格式如下:
	 *         <p>
	 *         {imei:'...',clientVer:'...',from:5,model:'...',systemVer:'...',
	 *         resolution:'...',spid:'...',mid:'...',uuid:'...'}
	 *         </p>
	 */
	@JavascriptInterface
	public String getDeviceInfo() {
		LogUtil.d("AndroidMethodProvider", "getDeviceInfo()");
		// There is no activity guard, so the helpers receive the activity as it stands. A
		// JSONException leaves the empty string.
		String deviceInfo = "";
		try {
			JSONObject deviceJson = new JSONObject();
			deviceJson.put("imei", SignUtil.getDeviceId(activity));
			deviceJson.put("clientVer", GameSdk.getGameVersion());
			deviceJson.put("from", 5);
			deviceJson.put("model", SignUtil.getDeviceModel());
			deviceJson.put("systemVer", SignUtil.getOsVersion());
			deviceJson.put("resolution", SignUtil.getScreenSizeString(activity));
			deviceJson.put("spid", SignUtil.getCarrierType(activity));
			deviceJson.put("mid", SignUtil.getHashedDeviceId(activity));
			deviceJson.put("uuid", SignUtil.getOrCreateUuid(activity));
			// The same backslash stripping as getAppState is applied to the device JSON.
			deviceInfo = deviceJson.toString().replace("\\", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * <p>
	 * 描述: 获取网络类型
	 * </p>
	 * 
	 * @return int：网络类型
	 */
	@JavascriptInterface
	public int getNetType() {
		LogUtil.d("AndroidMethodProvider", "getNetType()");
		// The helper's code is returned directly, with no guard or try, so an exception reaches
		// the bridge.
		return SignUtil.getNetworkTypeCode(activity);
	}

	/**
	 * <p>
	 * 描述: 获取用户信息
	 * </p>
	 * 
	 * @return String: 格式如下：
	 *         <p>
	 *         {userid: '1222',username: '张三',headurl: '',token: 'rwerwerwer' ,
	 *         userType:'1',clientAppid:''}
	 *         </p>
	 *         userType:1--正式账户，2--游客
	 */
	@JavascriptInterface
	public String getUserInfo() {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "getUserInfo()---activity has destroy.");
			return null;
		}
		LogUtil.d("AndroidMethodProvider", "getUserInfo()");
		// With no current user the result is the empty string, while a torn-down activity yields
		// null.
		String userInfo = "";
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			try {
				JSONObject userJson = new JSONObject();
				userJson.put("userid", user.getKugouid());
				userJson.put("username", user.getNickName());
				userJson.put("headurl", "");
				userJson.put("token", user.getKugouToken());
				// Registered accounts report 1, all others 2.
				userJson.put("userType", user.isRegistered() ? 1 : 2);
				userJson.put("clientAppid", GameSdk.getAppId());
				userInfo = userJson.toString().replace("\\", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * <p>
	 * 描述: 返回上一页
	 * </p>
	 * @return void
	 */
	@JavascriptInterface
	public void goBack() {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "goBack()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "goBack()");
		// Going back finishes the whole activity; it does not step back through WebView history.
		activity.finish();
	}
	/**
	 * <p>
	 * 描述:  初始化软件状态调用
	 * </p>
	 * @return void
	 * @param apps :传入的软件数组,如 [{"gameid":10,"packagename":"","filehash":"aaa"},{"gameid":10,"packagename":"","filehash":"aaa"}]
	 */
	@JavascriptInterface
	public void initAppState(String apps){
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "initAppState()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "initAppState()---传入：>" + apps);
		// This runs on the thread that made the bridge call. Only the WebView call is posted to
		// the UI thread, because WebView must be used from there.
		final String appState= getAppState(apps);
		LogUtil.d("AndroidMethodProvider", "initAppState()---返回：>" + appState);
		activity.runOnUiThread(new Runnable() {
			public void run() {
			   // A null result (torn down) and an empty result (nothing parsed) both skip the
			   // callback, so the page then receives no call at all.
			   if(webView != null && !TextUtils.isEmpty(appState))
			   {
				   // The array is placed inside single quotes in the script, and because
				   // backslashes were already removed it carries no escape sequences.
				   webView.loadUrl("javascript:initAppStateCallBack('"+ appState+"')");
			   }
			 }
		});
		
	}

	/**
	 * <p>
	 * 描述: 安装app
	 * </p>
	 * @return int 0:安装成功 1:下载失败  2:该文件非apk文件
	 * @param filehash :传入的filehash
	 */
	@JavascriptInterface
	public int installApp(String filehash) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "installApp()---activity has destroy.");
			// A torn-down activity returns 2, the same code used for a file that is not an APK.
			return 2;
		}
		LogUtil.d("AndroidMethodProvider", "installApp()--->" + filehash);
		DownloadFile dFile = DownloadTable.getInstance().findByKey(filehash);
		LogUtil.d("AndroidMethodProvider", "installApp()--->file=null--" + (dFile==null));
		// 0 needs a table row, an existing file and a readable archive. A missing row gives 1.
		boolean installResult = dFile != null;
		if (dFile != null) {
			String path = dFile.getFilePath();
			if (FileUtil.fileExists(path)) {
				// A file still named with .temp is renamed before inspection, and the new path is
				// saved to the table so later lookups find it. For example, game.apk.temp becomes
				// game.apk.
				if (path.endsWith(".temp")) {
					String newPath = path.replace(".temp", "");
					FileUtil.renameFile(path, newPath);
					path = newPath;
					dFile.setFilePath(path);
					DownloadTable.getInstance().updateFileByKey(dFile, filehash);
				}
				LogUtil.d("AndroidMethodProvider", "installApp()--->filePath-" + path);
				PackageManager pm = activity.getPackageManager();
				// getPackageArchiveInfo returns null for a file that is not a valid APK, which
				// gives 2.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
				if (packageInfo != null) {
					// 0 means the install was handed to ApkInfoCache, not that it has finished.
					ApkInfoCache.getInstance().installApk(path);
				} else {
					return 2;
				}
			} else {
				installResult = false;
				// A row whose file is gone is removed from both the table and the service cache,
				// so later status queries report the game as not downloaded.
				DownloadTable.getInstance().deleteByKey(filehash);
				DownloadServiceClient.removeDownloadFileFromCache(filehash);
			}
		}
		return installResult?0:1;
	}

	/**
	 * <p>
	 * 描述: 登录
	 * </p>
	 * 
	 * @return void
	 */
	@JavascriptInterface
	public void invokeLogin(String source) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "invokeLogin()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "invokeLogin()");
		Intent it = new Intent(activity, LoginActivity.class);
		// source is kept on the host activity, not in the intent; the intent carries only
		// from_key.
		it.putExtra("from_key", 10);
		activity.setSource(source);
		activity.startActivity(it);
	}

	/**
	 * <p>
	 * 描述: 注册
	 * </p>
	 * @return void
	 */
	@JavascriptInterface
	public void invokeRegister(String source) {
		
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "invokeRegister()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "invokeRegister()");
		Intent it = new Intent(activity,RegisterByPhoneActivity.class);
		// Same pattern as invokeLogin: from_key goes in the intent, and source goes on the host
		// activity before the start.
		it.putExtra("from_key", 10);
		activity.setSource(source);
		activity.startActivity(it);
	}

	/**
	 * <p>
	 * 描述: 打开app
	 * </p>
	 * 
	 * @param packageName
	 *            :
	 * @return void
	 */
	@JavascriptInterface
	public void openApp(String packageName) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "openApp()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "openApp()--->" + packageName);
		// Launching is left entirely to SignUtil; an empty or unknown package name is passed
		// through unchanged.
		SignUtil.launchApp(activity, packageName);
	}
	/**
	 * <p>
	 * 描述: 用系统浏览器打开
	 * </p>
	 * @return void
	 * @param url  浏览器打开的链接地址
	 */
	@JavascriptInterface
	public void openBrowser(String url){
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "openBrowser()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "openBrowser()--->" + url);
		// Opens the url outside this activity through SignUtil, unlike openUrl, which stays inside
		// GameCenterActivity.
		SignUtil.openUrl(url, activity);
	}

	/**
	 * <p>
	 * 描述: 打开页面
	 * </p>
	 * 
	 * @param url
	 *            :
	 * @return void
	 */
	@JavascriptInterface
	public void openUrl(String url) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "openUrl()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "openUrl()-->" + url);
		// Starts GameCenterActivity again with the url extra instead of loading the address into
		// the current WebView.
		Intent intent = new Intent(activity, GameCenterActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * <p>
	 * 描述: 显示页面
	 * </p>
	 */
	@JavascriptInterface
	public void showPage() {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "showPage()---activity has destroy.");
			return;
		}
		LogUtil.d("AndroidMethodProvider", "showPage()");
		// The page only asks for itself to be shown; what showing involves is decided by the
		// activity.
		activity.showPage();
	}

	/**
	 * <p>
	 * 描述: 开始下载
	 * </p>
	 * 
	 * @param download
	 *            : 下载jason数据 {gameid:'12',gamename:'示例游戏',
	 *            downloadUrl:'http://download.example/game.apk',
	 *            packagename: 'com.example.game', versioncode: '34',
	 *            versionName: '1.2.1', filehash: 'asdfqwerqwef', fileSize:
	 *            '1321248', positionid: '1' }
	 * @return int: 1：成功 0：失败
	 */
	@JavascriptInterface
	public int startDownload(String download) {
		LogUtil.d("AndroidMethodProvider", "startDownload()--->" + download);
		// There is no activity guard, and only a JSONException sets 0; other exceptions from the
		// download calls propagate to the bridge.
		int result = 1;
		try {
			JSONObject downloadJson = new JSONObject(download);
			// The download fields travel in a ChargeOrder. gameid goes in status, gamename in
			// orderId, packagename in payUrl, filehash in remark, fileSize in createTime,
			// downloadUrl in channel, versioncode in amount, versionName in productName and
			// positionid in quantity.
			ChargeOrder order = new ChargeOrder();
			order.setStatus(downloadJson.getInt("gameid"));
			order.setOrderId(downloadJson.getString("gamename"));
			String filehash = downloadJson.getString("filehash");
			order.setPayUrl(downloadJson.getString("packagename"));
			order.setRemark(filehash);
			order.setCreateTime(downloadJson.getLong("fileSize"));
			order.setChannel(downloadJson.getString("downloadUrl"));
			order.setAmount(downloadJson.getInt("versioncode"));
			order.setProductName(downloadJson.getString("versionName"));
			order.setQuantity(downloadJson.getInt("positionid"));
			order.setPlatform(1);
			ParamsWrapper paramsWrapper = DownloadBroadcasts.createParamsWrapper(order);
			// The table row for this hash is flagged before the download is started.
			DownloadTable.getInstance().setExt9ByKey(filehash, 1);
			DownloadBroadcasts.startDownload(paramsWrapper,null);
		} catch (JSONException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * <p>
	 * 描述: 停止下载
	 * </p>
	 * 
	 * @param filehash
	 *            :
	 * @return void
	 */
	@JavascriptInterface
	public void stopDownload(String filehash) {
		if (isActivityUnavailable()) {
			LogUtil.d("AndroidMethodProvider", "stopDownload()---activity has destroy.");
			return;
		}
		// Empty or null hashes are ignored, and the stopping itself is delegated to the activity.
		if (!TextUtils.isEmpty(filehash)) {
			activity.stopDownload(filehash);
		}
	}
}
