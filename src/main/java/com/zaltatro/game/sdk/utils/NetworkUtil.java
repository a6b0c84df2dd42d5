/*
 * Classifies the active network as unknown, wifi, 2G, 3G or 4G, and calls the device connected
 * whenever the class is not unknown.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		String networkType = getNetworkType(context);
		// Only getNetworkType's own values reach this line, and among them only unknown is a
		// suffix of unknown, so the result is false just when there is no active network.
		return !"unknown".endsWith(networkType);
	}

	public static String getNetworkType(Context context) {
		String netType = "unknown";
		ConnectivityManager connectivity = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取NetworkInfo对象
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}else{
			// Any active network other than Wi-Fi is graded by the telephony type; types not
			// listed, including unknown ones, fall through to 3G.
			TelephonyManager mobileManager = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE);
			int curNetworkType = mobileManager.getNetworkType();
			switch (curNetworkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE: 
			case TelephonyManager.NETWORK_TYPE_CDMA://移动手机支持2G GPRS or 联通手机支持2G CMMD 和 电信手机 支持2G
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_LTE: //移动手机支持4G业务
				return "4G";
			default:
				return "3G";
			}
		}
	}
	
}
