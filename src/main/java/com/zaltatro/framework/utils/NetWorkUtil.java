/*
 * Two methods forward unchanged to the SDK's NetworkUtil; only isCmwap queries ConnectivityManager
 * itself.
 */
package com.zaltatro.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.game.sdk.utils.NetworkUtil;

/**
 * Network state for the download library; the type and the connected test are NetworkUtil's.
 */
public class NetWorkUtil {

	/** "wifi", "2G", "3G", "4G" or "unknown". */
	public static String getNetworkType(Context context) {
		return NetworkUtil.getNetworkType(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkConnected(context);
	}

	/** True when the active mobile connection goes through the cmwap access point. */
	public static boolean isCmwap(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no connection, and the null check turns that
		// into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}
}
