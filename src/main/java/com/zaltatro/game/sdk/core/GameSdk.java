/*
 * Holds the SDK's process-wide state in static fields that init fills once, and exposes it through
 * getters that return fixed defaults while no config is set. init checks its arguments, validates
 * the config, and writes the channel id read from a raw resource into that config. Outside the
 * push and location processes it then sets up directories, the install-state listener and the
 * download service connection, reports app start, and may check for a forced update on a
 * background thread. When the download service connects, progressListener is made the global
 * listener; it and installStateListener turn download and install events into broadcasts and
 * statistics reports. The start methods open SDK screens from the caller's Activity, and exit
 * tears down downloads before killing the process.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.game.sdk.api.ForceUpdateApi;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.ForceUpdateActivity;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.GameForumActivity;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.utils.ApkInfoCache;
import com.zaltatro.game.sdk.utils.DownloadBroadcasts;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GameSdk {
	/**
	 * Application context from init, or whatever setAppContext was given; the listeners below
	 * broadcast through it.
	 */
	private static Context appContext;
	private static BaseSDKConfig sdkConfig;
	private static int appType;
	private static String gameVersion;
	private static OnPlatformEventListener platformListener;
	private static DynamicParamsProvider dynamicParamsProvider;
	/**
	 * Stays false until init validates the config, and stays false if validation fails.
	 */
	private static boolean configValid;

	/**
	 * Callers raise and lower this counter in pairs; nothing here clamps it, so unbalanced calls
	 * can leave it below zero.
	 */
	private static int activityCount;
	/**
	 * Set only when init runs outside the push and location processes; otherwise it stays null,
	 * and exit checks for that.
	 */
	private static DownloadServiceClient.ContextHolder downloadHandle;

	public static void incrementActivityCount() {
		++activityCount;
	}

	public static void decrementActivityCount() {
		--activityCount;
	}

	public static int getActivityCount() {
		return activityCount;
	}


	// The raw "channel" resource must hold exactly one non-empty line with the channel id.
	private static int readChannelId() {
		// Stays 0 on every failure: a missing resource, a line count other than one, or a line
		// that Integer.parseInt rejects. Example: lines "", "123", "" give one entry and a result
		// of 123, while lines "1" and "2" give 0 and an error log.
		int cid = 0;
		InputStream in = null;
		BufferedReader br = null;
		try {
			in = appContext.getResources().openRawResource(
					ResourceUtils.getRawId(appContext, "channel"));
			br = new BufferedReader(new InputStreamReader(in));
			List<String> channels = new ArrayList<String>();
			String line = "";
			while ((line = br.readLine()) != null) {
				// Only truly empty lines are skipped, so a trailing blank line is fine. A line of
				// spaces still counts, and parsing it throws, which also yields 0.
				if (!TextUtils.isEmpty(line)) {
					channels.add(line);
				}
			}
			if (channels.size() == 1) {
				cid = Integer.parseInt(channels.get(0));
			} else {
				Log.e("configcheck", "!!!Kugou SDK res/raw/channel文件填写有误!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close errors are swallowed so they cannot replace the parsed result.
			try {
				if (in != null) {
					in.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}
		return cid;
	}

	/**
	 * Checks run in a fixed order and only the first failing field is logged: merchant id, app id,
	 * app key, code, then game id.
	 */
	private static boolean validateConfig() {
		if (getMerchantId() == 0) {
			Log.e("configcheck", "配置信息merchatid不能为空或0");
		} else if (getAppId() == 0) {
			Log.e("configcheck", "配置信息appid不能为空或0");
		} else if (TextUtils.isEmpty(getAppKey())) {
			Log.e("configcheck", "配置信息appkey不能为空或填写错误");
		} else if (TextUtils.isEmpty(getCode())) {
			Log.e("configcheck", "配置信息Code不能为空或填写错误");
		} else if (getGameId() == 0) {
			Log.e("configcheck", "配置信息gameid不能为空或0");
		} else {
			return true;
		}

		return false;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static BaseSDKConfig getSdkConfig() {
		return sdkConfig;
	}

	public static int getAppType() {
		return appType;
	}

	public static String getGameVersion() {
		return gameVersion;
	}

	public static OnPlatformEventListener getPlatformListener() {
		return platformListener;
	}

	/**
	 * Each config getter returns a default while sdkConfig is null, which is the case before init.
	 * isFullScreen, isNeedRestartWhenAccountChanged and isPushMessage default to true; the others
	 * default to false, 0 or null.
	 */
	public static long getAppId() {
		return sdkConfig != null ? sdkConfig.getAppId() : 0;
	}

	public static String getAppKey() {
		return sdkConfig != null ? sdkConfig.getAppKey() : null;
	}

	public static String getCode() {
		return sdkConfig != null ? sdkConfig.getCode() : null;
	}

	public static int getGameId() {
		return sdkConfig != null ? sdkConfig.getGameId() : 0;
	}

	public static int getActivityOrientation() {
		return sdkConfig != null ? sdkConfig.getActivityOrientation() : 0;
	}

	public static boolean isFullScreen() {
		return sdkConfig != null ? sdkConfig.isFullScreen() : true;
	}

	public static boolean isNeedRestartWhenAccountChanged() {
		return sdkConfig != null ? sdkConfig.isNeedRestartWhenAccountChanged()
				: true;
	}

	public static boolean isNeedHidePayModule() {
		return sdkConfig != null ? sdkConfig.isNeedHidePayModule() : false;
	}

	public static boolean isNeedHideGameCenter() {
		return sdkConfig != null ? sdkConfig.isNeedHideGameCenter() : false;
	}

	public static boolean isPushMessage() {
		return sdkConfig != null ? sdkConfig.isPushMessage() : true;
	}

	public static int getGameType() {
		return sdkConfig != null ? sdkConfig.getGameType() : 0;
	}

	public static boolean isSupportForceUpdate() {
		return sdkConfig != null ? sdkConfig.isSupportForceUpdate() : false;
	}

	public static int getChannelId() {
		return sdkConfig != null ? sdkConfig.getChannelId() : 0;
	}

	public static String getRoleName() {
		// "UNKNOWN" is returned only when no provider is set; a null or empty role name from the
		// provider becomes "".
		String r = "UNKNOWN";
		if (dynamicParamsProvider != null) {
			r = dynamicParamsProvider.getRoleName();
			r = TextUtils.isEmpty(r) ? "" : r;
		}
		return r;
	}

	public static int getServerId() {
		// The server id is at least 1. Example: a provider value of 0 or -3 gives 1, and 7 stays
		// 7.
		int s = 1;
		if (dynamicParamsProvider != null) {
			s = dynamicParamsProvider.getServerId();
			s = s <= 0 ? 1 : s;
		}
		return s;
	}

	/**
	 * Asks the provider for a new id on every call, so toDebugString also calls createNewOrderId.
	 */
	public static String getNewOrderId() {
		String o = "";
		if (dynamicParamsProvider != null) {
			o = dynamicParamsProvider.createNewOrderId();
			o = TextUtils.isEmpty(o) ? "" : o;
		}
		return o;
	}

	public static String getExtension1() {
		String o = "";
		if (dynamicParamsProvider != null) {
			o = dynamicParamsProvider.getExtension1();
			o = TextUtils.isEmpty(o) ? "" : o;
		}
		return o;
	}

	public static String getExtension2() {
		String o = "";
		if (dynamicParamsProvider != null) {
			o = dynamicParamsProvider.getExtension2();
			o = TextUtils.isEmpty(o) ? "" : o;
		}
		return o;
	}

	public static boolean isConfigValid() {
		return configValid;
	}

	/**
	 * Stores the context as given, unlike init, which keeps the application context.
	 */
	public static void setAppContext(Context appContext) {
		GameSdk.appContext = appContext;
	}

	public static int getMerchantId() {
		return sdkConfig != null ? sdkConfig.getMerchantId() : 0;
	}

	public static String toDebugString() {
		StringBuilder sb = new StringBuilder();
		// If a provider callback throws, the exception is printed and the lines built so far are
		// returned.
		try {
			sb.append("MerchantId=" + getMerchantId()).append("\n")
					.append("AppId=" + getAppId()).append("\n")
					.append("AppKey=" + getAppKey()).append("\n")
					.append("Code=" + getCode()).append("\n")
					.append("GameId=" + getGameId()).append("\n")
					.append("RoleName=" + getRoleName()).append("\n")
					.append("Extendsion1=" + getExtension1()).append("\n")
					.append("Extendsion2=" + getExtension2()).append("\n")
					.append("OrderId=" + getNewOrderId()).append("\n")
					.append("GameType=" + getGameType()).append("\n")
					.append("PushMessage=" + isPushMessage()).append("\n")
					.append("isSupportForceUpdate=" + isSupportForceUpdate())
					.append("\n")
					.append("ChannelId=" + getChannelId()).append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void init(Context context, BaseSDKConfig sdkConfig,
			int appType, String gameVersion,
			OnPlatformEventListener eventListener,
			DynamicParamsProvider dynamicParamsProvider) {
		// Every argument except gameVersion must be non-null; a null one throws before any field
		// is written.
		if (context == null) {
			throw new RuntimeException("context can't be null.");
		}
		if (sdkConfig == null) {
			throw new RuntimeException("sdkConfig can't be null.");
		}
		if (eventListener == null) {
			throw new RuntimeException("eventListener can't be null.");
		}
		if (dynamicParamsProvider == null) {
			throw new RuntimeException("dynamicParamsProvider can't be null.");
		}
		// Keeps the application context rather than the caller's context, so an Activity passed in
		// is not held in a static field.
		GameSdk.appContext = context.getApplicationContext();
		GameSdk.sdkConfig = sdkConfig;
		GameSdk.appType = appType;
		GameSdk.gameVersion = gameVersion;
		GameSdk.platformListener = eventListener;
		GameSdk.dynamicParamsProvider = dynamicParamsProvider;

		// Validation reads through the getters, so it must run after sdkConfig is assigned. If it
		// fails, the fields stay set but the exception stops the rest of init.
		configValid = validateConfig();
		if (!configValid) {
			throw new RuntimeException("sdk初始化失败.");
		}
		// A failed channel read is not fatal: 0 overwrites whatever channel id the config held.
		int cid = readChannelId();
		GameSdk.sdkConfig.setChannelId(cid);
		Log.d("dax", "channelid-->" + cid);

		// Auxiliary processes (push, location) skip the rest of the setup.
		String processName = SignUtil.getCurrentProcessName(context);
		if (!"com.zaltatro.game.sdk.pushservice".equals(processName) && !"com.zaltatro.sdk.bdlocation".equals(processName)) {
			AppDirs.createDirs();

			ApkInfoCache.getInstance().init(appContext);
			ApkInfoCache.getInstance().setInstallStateListener(installStateListener);
			// The returned handle is kept so exit can disconnect; progressListener is installed
			// only when downloadCallback hears the connection.
			GameSdk.downloadHandle = DownloadServiceClient.connect(appContext,
					downloadCallback);
			StatReporter.reportAppStart(context);
			// The forced update screen opens when the server has a newer version for this package.
			if (isSupportForceUpdate()) {
				// The update check runs on its own thread, and its result opens the screen from
				// that thread.
				new Thread(new Runnable() {
					public void run() {
						ForceUpdateApi.ForceUpdateResult result = new ForceUpdateApi().fetchForceUpdate(getMerchantId(),
								getAppId(), getChannelId(), getGameId(), appContext.getPackageName(), getAppKey());
						// A null result, a non-ok result or a non-forced update leaves the game
						// running. NEW_TASK is required because appContext is not an Activity.
						if (result != null && result.isOk() && result.getInfo().isForced()) {
							Intent intent = new Intent(appContext, ForceUpdateActivity.class);
							intent.putExtra("checkUpdateInfo", result.getInfo());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
					}
				}).start();
			}
		}
	}

	public static void exit(boolean killProcess) {
		// With killProcess false this method does nothing.
		if (killProcess) {
			// Teardown errors are printed and skipped, so the process is still killed.
			try {
				DownloadServiceClient.stopAllDownloads();

				if (GameSdk.downloadHandle != null) {
					DownloadServiceClient.disconnect(GameSdk.downloadHandle);
				}
				if (appContext != null) {
					appContext.stopService(new Intent(appContext,
							DownloadService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static void startLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("from_key", 3);
		activity.startActivity(intent);
	}

	public static void startGameCenter(Activity activity) {
		Intent intent = new Intent(activity, GameCenterActivity.class);
		activity.startActivity(intent);
	}

	public static void startGameForum(Activity activity) {
		Intent intent = new Intent(activity, GameForumActivity.class);
		activity.startActivity(intent);
	}

	public static void startGiftBag(Activity activity) {
		Intent intent = new Intent(activity, GiftBagActivity.class);
		activity.startActivity(intent);
	}

	public static void startUserCenter(Activity activity) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		activity.startActivity(intent);
	}

	public static void startRegisterByPhone(Activity activity) {
		Intent intent = new Intent(activity, RegisterByPhoneActivity.class);
		// from_key is 7 when a user copy exists and 6 otherwise.
		if (UserManager.getInstance().getUserCopy() != null) {
			intent.putExtra("from_key", 7);
		} else {
			intent.putExtra("from_key", 6);
		}
		activity.startActivity(intent);
	}

	public static void startRechargeActivity(Activity activity) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		activity.startActivity(intent);
	}

	public static void startRechargeActivityWithType(Activity activity, int type) {
		Intent intent = RechargeActivity.createIntent(activity, type);
		activity.startActivity(intent);
	}

	/**
	 * Registers progressListener as the global download listener only once the service connection
	 * is reported.
	 */
	private static DownloadServiceClient.ConnectCallback downloadCallback = new DownloadServiceClient.ConnectCallback() {
		@Override
		public void onConnected() {
			DownloadServiceClient.setGlobalListener(progressListener);
		}
	};

	/**
	 * Each callback sends the same action, with state 1 for start, 2 for success and 3 for
	 * failure, plus the path, version code and package.
	 */
	private static ApkInfoCache.InstallStateListener installStateListener = new ApkInfoCache.InstallStateListener() {
		@Override
		public void onInstallFail(String pkg, String path, int versionCode, int appId) {
			Intent intent = ApkInfoCache.createInstallStateIntent("com.zaltatro.game.sdk.action_install_state_changed", 3, path, versionCode, pkg);
			appContext.sendBroadcast(intent);
		}

		@Override
		public void onInstallStart(String pkg, String path, int versionCode) {
			Intent intent = ApkInfoCache.createInstallStateIntent("com.zaltatro.game.sdk.action_install_state_changed", 1, path, versionCode, pkg);
			appContext.sendBroadcast(intent);
		}

		@Override
		public void onInstallSuccess(String pkg, String path, int versionCode) {
			Intent intent = ApkInfoCache.createInstallStateIntent("com.zaltatro.game.sdk.action_install_state_changed", 2, path, versionCode, pkg);
			appContext.sendBroadcast(intent);
		}
	};

	// Maps a download error code to the status code sent with the statistics report.
	private static void reportDownloadStatus(DownloadFile file, int localStatus) {
		// A null file sends nothing. The switch maps error codes to report codes; for example 16
		// becomes 15 and 11 becomes 13. Codes not listed are reported as 0.
		if (file != null) {
			int statusCode = 0;
			switch (localStatus) {
			case 16:
				statusCode = 15;
				break;
			case 13:
				statusCode = 18;
				break;
			case 12:
				statusCode = 20;
				break;
			case 11:
				statusCode = 13;
				break;
			case 10:
				statusCode = 6;
				break;
			case 15:
				statusCode = 31;
				break;
			case 17:
				statusCode = 8;
				break;
			case 14:
				statusCode = 17;
			}

			String deviceId = SignUtil.getHashedDeviceId(appContext);
			String uuid = SignUtil.getOrCreateUuid(appContext);
			User user = UserManager.getInstance().getCurrentUser();
			// Without a current user the report carries the id "0" and an empty token.
			String kugouId = user != null ? user.getKugouid() : "0";
			String token = user != null ? user.getKugouToken() : "";
			long appId = getAppId();
			String clientChannelId = file.getExt10();

			// Sent with the fixed type 18, the value "0" and the mapped code, after the file's
			// ext6 and ext7.
			StatReporter.reportGameCenterStat(appContext, file.getExt6(), file.getExt7(), 18,
					"0", statusCode, "", deviceId, uuid, kugouId, token,
					appId, clientChannelId);
		}
	}

	/**
	 * Both callbacks use the file key as the package name in broadcasts. onProgressChanged acts
	 * only on files with classId 1.
	 */
	private static IProgressListener progressListener = new IProgressListener() {
		@Override
		public void onProgressChanged(DownloadFile downloadFile, int state) {
			String packageName = downloadFile.getKey();
			int classId = downloadFile.getClassId();

			String deviceId = SignUtil.getHashedDeviceId(appContext);
			String uuid = SignUtil.getOrCreateUuid(appContext);
			User user = UserManager.getInstance().getCurrentUser();
			String kugouId = user != null ? user.getKugouid() : "0";
			String token = user != null ? user.getKugouToken() : "";
			long appId = getAppId();
			String clientChannelId = downloadFile.getExt10();

			if (classId == 1) {
				// On state 5 a stat is sent with type 16 for a new download or 17 otherwise, with
				// the download speed as text. Then the time in seconds is stored in the file's
				// ext8 row.
				if (state == 5) {
					if (downloadFile.isNewDownload()) {
						StatReporter.reportGameCenterStat(appContext,
								downloadFile.getExt6(),
								downloadFile.getExt7(), 16,
								downloadFile.getStatis().getDownloadSpeed()
										+ "", 0, "", deviceId, uuid, kugouId,
								token, appId, clientChannelId);
					} else {
						StatReporter.reportGameCenterStat(appContext,

						downloadFile.getExt6(),

						downloadFile.getExt7(), 17,
								downloadFile.getStatis().getDownloadSpeed()
										+ "", 0, "", deviceId, uuid, kugouId,
								token, appId, clientChannelId);
					}

					long id = downloadFile.getId();
					// Milliseconds become whole seconds. Example: 1234567 ms is stored as 1234.
					long currentTimeSeconds = System.currentTimeMillis() / 1000;
					DownloadTable.getInstance().setExt8ById(id,
							currentTimeSeconds);
				}
				// Only states 1, 4, 5 and 6 are broadcast, with the kind value 1; other states
				// send nothing.
				if ((state == 1) || (state == 4) || (state == 5)
						|| (state == 6)) {
					Intent intent = DownloadBroadcasts.createStateIntent(packageName,
							1, state);
					intent.putExtra("classId", downloadFile.getClassId());
					appContext.sendBroadcast(intent);
				}
			}
		}

		@Override
		public void onError(DownloadFile downloadFile, int errorCode) {
			String packageName = downloadFile.getKey();
			int classId = downloadFile.getClassId();
			// The error broadcast, with the kind value 2 and the error code, goes out only for
			// classId 1. The resume flag and the statistics report below apply to every class.
			if (classId == 1) {
				Intent intent = DownloadBroadcasts.createStateIntent(
						packageName, 2, errorCode);
				intent.putExtra("classId", classId);
				appContext.sendBroadcast(intent);
			}
			DownloadBroadcasts.setResumeFlag(packageName,
					1);
			reportDownloadStatus(downloadFile, errorCode);
		}
	};
}
