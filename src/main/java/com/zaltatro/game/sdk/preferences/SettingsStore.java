/*
 * Keeps small per-app flags, strings and counters in the private SharedPreferences file named
 * setting, each with a static setter and a matching getter. Every write uses commit, which writes
 * synchronously, and its boolean result is discarded. When a key was never written, getters fall
 * back to a default: true for the first-start flag, an empty string for most text, "0" for the
 * push message version, 0 for integer counters and the current time for the stored date.
 */
package com.zaltatro.game.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.game.sdk.utils.SignUtil;

public class SettingsStore {
	public static void setFirstStartFlag(Context context,boolean isFirst){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_kugou_game_app_first_start", isFirst);
		edit.commit();
	}
	/**
	 * Stays true until setFirstStartFlag stores false, since true is also the default for a
	 * missing key.
	 */
	public static boolean isFirstStart(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("is_kugou_game_app_first_start", true) ;
	}
	public static void setKugouPlatformUuid(Context context, String uuid){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("kugou_platform_uuid", uuid);
		editor.commit();
	}
	
	public static String getKugouPlatformUuid(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString("kugou_platform_uuid", "");
	}
	
	public static void setGameCenterRedPoint(Context context, String redPoint){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("game_center_red_point", redPoint);
		editor.commit();
	}
	
	public static String getGameCenterRedPoint(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString("game_center_red_point", "");
	}
	
	public static void setGameCenterRedPointTemp(Context context, String redPointTemp){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("game_center_red_point_temp", redPointTemp);
		editor.commit();
	}
	
	public static String getGameCenterRedPointTemp(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString("game_center_red_point_temp", "");
	}
	
	/**
	 * Records the moment of the call; the caller cannot pass its own time.
	 */
	public static void setShowEveryZeroDate(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("Show_Every_Zero_Date", System.currentTimeMillis());
		edit.commit();
	}
	
	/**
	 * When nothing was stored, returns the current time, so a first read looks like a value
	 * written just now rather than 0.
	 */
	public static long getShowEveryZeroDate(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getLong("Show_Every_Zero_Date", System.currentTimeMillis());
	}
	
	public static void setPushMessageVersion(Context context, String version){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("push_message_version", version);
		edit.commit();
	}
	
	public static String getPushMessageVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString("push_message_version", "0");
	}
	
	 /**
	  * The stored key is SignUtil.getCurrentDate(), a dash and the int key. A value set for key 5
	  * is read back only while getCurrentDate returns the same string; after that string changes
	  * the read gives 0, and the older entries stay in the file.
	  */
	 public static void setKeyedInt(Context context, int key, int val)
	 {
	    SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt(SignUtil.getCurrentDate() + "-" + key, val);
	    editor.commit();
	 }
	 
	 public static int getKeyedInt(Context context, int key)
	 {
	    SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	    return sp.getInt(SignUtil.getCurrentDate() + "-" + key, 0);
	 }
	 
	 public static int getSmsCodeTimes(Context context)
	 {
	    SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	    return sp.getInt("sms_code_times", 0);
	 }
	 
	 /**
	  * Reads the current count through getSmsCodeTimes and writes it plus one, so a missing count
	  * becomes 1 and 2 becomes 3. Unlike setKeyedInt, the count is not tied to a date, and only
	  * resetSmsCodeTimes lowers it.
	  */
	 public static void incrementSmsCodeTimes(Context context)
	 {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	    int incr = getSmsCodeTimes(context) + 1;
	    sp.edit().putInt("sms_code_times", incr).commit();
	 }
	 
	 /**
	  * Writes 0 instead of removing the key, which reads the same as a count that was never
	  * written.
	  */
	 public static void resetSmsCodeTimes(Context context)
	 {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	    sp.edit().putInt("sms_code_times", 0).commit();
	 }
}
