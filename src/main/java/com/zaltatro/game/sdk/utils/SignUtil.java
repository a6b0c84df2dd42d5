/*
 * Groups static helpers for signing, device and app identity, text formats and small UI tasks. The
 * only shared state is the XOR key, used both to mask and to unmask bytes. Digests go through
 * SignUtil2.md5Hex. The cipher key is derived again on each call from GameSdk's app key, so
 * encryptString and decryptString need GameSdk to hold the key first. Identity helpers fall back
 * to "" or 0 instead of throwing. getOrCreateUuid writes to the settings store on its first call.
 */
package com.zaltatro.game.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.preferences.SettingsStore;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Signing, device identity, local data encoding and small UI helpers of the SDK. The String
 * helpers that feed request headers and params never return null (Hashtable refuses null).
 */
public class SignUtil {

	private static final String TAG = "SignUtil";

	// Key of the XOR obfuscation of the local user and config files.
	private static final byte[] XOR_KEY = "KGSDK".getBytes();

	// ---- signing and encoding ----

	/**
	 * Request sign: upper-case MD5 hex of merchantId, appId and appKey joined with no separator.
	 */
	public static String buildSign(int merchantId, long appId, String appKey) {
		// The leading "" makes Java join the values as text; without it, merchantId + appId would
		// be added as numbers. For example, 12, 345 and "k" give md5Hex("12345k").
		return SignUtil2.md5Hex("" + merchantId + appId + appKey);
	}

	/**
	 * Sign of the forum login params: MD5 hex of user name and password.
	 */
	public static String signParams(String userName, String password) {
		// A null part counts as "", so a null password signs the same as an empty one.
		return SignUtil2.md5Hex((userName == null ? "" : userName) + (password == null ? "" : password));
	}

	private static String cipherKey() {
		// The first 8 hex characters give the 8-byte key DES needs. Because it is derived on every
		// call, a changed app key takes effect at once.
		return SignUtil2.md5Hex(GameSdk.getAppKey()).substring(0, 8);
	}

	/**
	 * Base64 of DES/CBC/PKCS5 with the first 8 characters of md5Hex(appKey) as key and IV (the
	 * key derivation KGPlatform uses for SSO).
	 */
	public static String encryptString(String plain) {
		return CipherUtil.encrypt(plain, cipherKey());
	}

	/**
	 * Inverse of encryptString; text that it did not make (a password the player typed) comes
	 * back as it is.
	 */
	public static String decryptString(String encrypted) {
		String plain = CipherUtil.decrypt(encrypted, cipherKey());
		// A null from CipherUtil.decrypt is treated as plain text. Callers therefore cannot tell a
		// failed decrypt from text that was never encrypted.
		return plain == null ? encrypted : plain;
	}

	/**
	 * XORs the bytes in place with a fixed key; xorDeobfuscate undoes it.
	 */
	public static void xorObfuscate(byte[] data) {
		// The key repeats every XOR_KEY.length bytes. Byte i uses key byte i % length; with a
		// 5-byte key, byte 7 uses key byte 2.
		for (int i = 0; i < data.length; i++) {
			data[i] ^= XOR_KEY[i % XOR_KEY.length];
		}
	}

	public static void xorDeobfuscate(byte[] data) {
		// XOR with the same key twice gives back the input, so one routine serves both directions.
		xorObfuscate(data);
	}

	public static String mapToJson(Map<String, ?> map) {
		// An empty map gives "{}".
		return new JSONObject(map).toString();
	}

	public static String getStackTraceString(Throwable e) {
		StringWriter writer = new StringWriter();
		// The trace is written to an in-memory writer and returned as text for logging.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	// ---- device and app identity ----

	public static String getImei(Context context) {
		// getDeviceId can throw a SecurityException without the phone-state permission, so any
		// failure gives "".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The device id sent as "imei": the IMEI, or the Android id where the IMEI can't be read.
	 */
	public static String getDeviceId(Context context) {
		String imei = getImei(context);
		// With no IMEI it falls back to the Android id, which may itself be "", giving an empty
		// device id.
		return imei.length() > 0 ? imei : getAndroidId(context);
	}

	/**
	 * The "mid": MD5 hex of the device id.
	 */
	public static String getHashedDeviceId(Context context) {
		return SignUtil2.md5Hex(getDeviceId(context));
	}

	/**
	 * The install's uuid, created once and kept in the "setting" preferences.
	 */
	public static String getOrCreateUuid(Context context) {
		String uuid = SettingsStore.getKugouPlatformUuid(context);
		// The length check expects the store to return "" rather than null when no uuid is kept.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			// Saved at once, so every later call, including generateDeviceToken, sees the same
			// value for this install.
			SettingsStore.setKugouPlatformUuid(context, uuid);
		}
		return uuid;
	}

	/**
	 * The guest user name: 32 hex characters from the device id and the install's uuid.
	 */
	public static String generateDeviceToken(Context context) {
		// Stays the same across launches unless the stored uuid or the device id read changes.
		return SignUtil2.md5Hex(getDeviceId(context) + getOrCreateUuid(context));
	}

	public static int getVersionCode(Context context) {
		try {
			// Any failure in the package lookup gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G.
	 */
	public static int getNetworkTypeCode(Context context) {
		// Any other text, including null or an unknown type, maps to 0; calling equals on the
		// constant avoids a null check.
		String type = NetworkUtil.getNetworkType(context);
		if ("wifi".equals(type)) {
			return 1;
		} else if ("2G".equals(type)) {
			return 2;
		} else if ("3G".equals(type)) {
			return 3;
		} else if ("4G".equals(type)) {
			return 4;
		}
		return 0;
	}

	/**
	 * The SIM operator code (MCC+MNC), "" without a SIM.
	 */
	public static String getCarrierType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The operator code is MCC followed by MNC, so MCC 460 and MNC 00 give "46000".
			String op = tm.getSimOperator();
			return op == null ? "" : op;
		} catch (Exception e) {
			return "";
		}
	}

	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Reads the current display metrics, so width and height swap with the orientation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * "widthxheight" in pixels, e.g. "1080x1920".
	 */
	public static String getScreenSizeString(Context context) {
		int[] size = getScreenSize(context);
		return size[0] + "x" + size[1];
	}

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null. In that case, or when no entry has this pid, the
		// name is "".
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return "";
	}

	public static void logDeviceInfo(Context context) {
		// Calls getOrCreateUuid, so logging can itself create and store the uuid.
		LogUtil.d(TAG, "imei=" + getDeviceId(context) + " mid=" + getHashedDeviceId(context) + " uuid="
				+ getOrCreateUuid(context) + " model=" + getDeviceModel() + " os=" + getOsVersion()
				+ " resolution=" + getScreenSizeString(context) + " nettype=" + getNetworkTypeCode(context)
				+ " spid=" + getCarrierType(context) + " version=" + getVersionName(context));
	}

	/**
	 * Typing the app key turns the SDK log on.
	 */
	public static boolean enableDebugIfKeyMatches(String key) {
		// key must not be null. The log stays on once set, because this method only ever turns it
		// on.
		if (key.equals(GameSdk.getAppKey())) {
			LogUtil.setDebug(true);
			return true;
		}
		return false;
	}

	// ---- text and formats ----

	private static boolean isChinese(char c) {
		// Covers the CJK block U+4E00 to U+9FA5 only. Other Chinese ranges and full-width
		// punctuation count as not Chinese.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static boolean containsChinese(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a character is neither a letter, a digit nor Chinese.
	 */
	public static boolean containsSpecialChar(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Spaces, underscores and accented letters all count as special, so "ab_1" gives true.
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || isChinese(c))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNumeric(String s) {
		// An empty string gives false, because + needs at least one digit. A sign or a decimal
		// point also makes it false.
		return s.matches("[0-9]+");
	}

	/**
	 * Display width: a Chinese character counts 2, any other 1.
	 */
	public static double getTextWidth(String s) {
		double width = 0;
		for (int i = 0; i < s.length(); i++) {
			// For example, "ab中" gives 1 + 1 + 2 = 4.
			width += isChinese(s.charAt(i)) ? 2 : 1;
		}
		return width;
	}

	public static String formatFileSize(long size) {
		// Each step divides by 1024. 1023 gives "1023B", and 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		// From 1 GiB on, the unit stays GB, so 2048 GiB prints as "2048.00GB".
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * "mm:ss", or "hh:mm:ss" from one hour on.
	 */
	public static String formatDuration(long ms) {
		// Milliseconds are cut to whole seconds. 3725000 ms is 3725 s, shown as "01:02:05", and
		// 59999 ms shows as "00:59".
		long s = ms / 1000;
		if (s >= 3600) {
			return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getCurrentDate() {
		// Makes a new formatter on each call, since SimpleDateFormat is not thread-safe. The date
		// is in the device time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Name of the local cache file of an image URL (MD5 hex of the URL).
	 */
	public static String getFileName(String url) {
		// Null is hashed as "", so all null URLs share one file name.
		return SignUtil2.md5Hex(url == null ? "" : url);
	}

	// ---- UI ----

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. 3 dp at density 1.5 gives 4.5 +
		// 0.5, which is 5; cutting alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static void fadeIn(Context context, View view, long duration) {
		// No fillAfter is set, so after the animation ends the view draws with its own alpha
		// again.
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		view.startAnimation(anim);
	}

	public static void openInBrowser(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets callers pass a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// With no app to open the URL, the exception is printed and the call returns quietly.
			e.printStackTrace();
		}
	}

	public static void openUrl(String url, Context context) {
		openInBrowser(context, url);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// With no launch intent, such as for a package that is not installed, nothing happens.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Finishes the SDK screens (each finishes on action_back_to_game), e.g. before a restart.
	 */
	public static void finishSdkActivities() {
		// Sent through the application context, so it works without an activity at hand. Screens
		// not listening for the action stay open.
		GameSdk.getAppContext().sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
	}

	/**
	 * Called with the event id just dispatched (1 enter game, 3 account changed, 5 registered).
	 * Nothing in the SDK reads a state back, so it is only logged.
	 */
	public static void handleSdkState(int state) {
		LogUtil.d(TAG, "sdk state " + state);
	}

	// ---- users and downloads ----

	/**
	 * Keeps the logged-in or registered user in the local user store.
	 */
	public static void buildUserBundle(User user) {
		UserManager.getInstance().saveUser(user);
	}

	public static void saveUser(User user) {
		buildUserBundle(user);
	}

	/**
	 * Installs a finished download; a record whose file is gone is dropped.
	 */
	public static void checkDownloadFileStatus(Context context, String key) {
		// An unknown key leaves everything as it is.
		DownloadFile file = DownloadTable.getInstance().findByKey(key);
		if (file == null) {
			return;
		}
		String path = file.getFilePath();
		if (!FileUtil.fileExists(path)) {
			// The record is removed from both the table and the service cache, so the two stay in
			// step.
			DownloadTable.getInstance().deleteByKey(key);
			DownloadServiceClient.removeDownloadFileFromCache(key);
			return;
		}
		// A finished file still named .temp is renamed first, so "a.apk.temp" becomes "a.apk"
		// after cutting 5 characters.
		if (path.endsWith(".temp")) {
			String newPath = path.substring(0, path.length() - 5);
			FileUtil.renameFile(path, newPath);
			path = newPath;
		}
		// Uses the path after any rename, so the installer gets the final file name.
		ApkInfoCache.getInstance().installApk(path);
	}

	/**
	 * Stops the download, drops its record (and the file when deleteFile) and tells the game
	 * center with action_delete_downloadfile.
	 */
	public static void deleteDownloadFile(DownloadFile file, boolean deleteFile) {
		String key = file.getKey();
		// Pausing comes first, so the download stops before its record and file are removed.
		DownloadBroadcasts.pauseDownload(key);
		DownloadTable.getInstance().deleteByKey(key);
		DownloadServiceClient.removeDownloadFileFromCache(key);
		if (deleteFile) {
			FileUtil.deleteRecursively(file.getFilePath());
		}
		Intent intent = new Intent("com.zaltatro.game.sdk.action_delete_downloadfile");
		intent.putExtra("downloadfile_key", key);
		// Sent after the record is gone, so receivers that reload the table no longer see it.
		GameSdk.getAppContext().sendBroadcast(intent);
	}
}
