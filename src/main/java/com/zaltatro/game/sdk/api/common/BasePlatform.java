/*
 * Static entry points through which the game opens SDK screens, reads user and configuration data,
 * and sends role and statistics reports. Each method first calls checkInit, which throws while
 * GameSdk reports its configuration as invalid. The SDK therefore has to be initialised before any
 * of these calls. After the check, the work is handed to GameSdk, UserManager or StatReporter.
 */
package com.zaltatro.game.sdk.api.common;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.api.GameRoleApi;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.utils.SignUtil;

public abstract class BasePlatform {
	
	/**
	 *  @Description : 切换账号
	 */
	public static void changeAccount(Activity activity){
		checkInit();
		// Switching accounts starts the same login flow used for a first sign-in.
		GameSdk.startLogin(activity);
	}
	
	/**
	 *  @Description : 检测SDK是否初始化			 
	 */
	public static void checkInit() {
		// Throwing stops every entry point at once when it is called too early, instead of letting
		// it work with missing configuration.
		if(!GameSdk.isConfigValid()){
			throw new RuntimeException("sdk还没有初始化.");
		}
	}
	
	/**
	 *  @Description : 进入游戏中心
	 */
	public static void enterGameCenter(Activity activity) {
		checkInit();
		GameSdk.startGameCenter(activity);
		
	}
	
	/**
	 *  @Description : 进入充值中心
	 */
	public static void enterRechargeCenter(Activity activity){ 
		checkInit();
		GameSdk.startRechargeActivity(activity);
	}
	
	/**
	 *  @Description : 进入充值中心，带充值类型参数
	 */
	public static void enterRechargeCenter(Activity activity,int rechargeType){ 
		checkInit();
		GameSdk.startRechargeActivityWithType(activity, rechargeType);
	}
	
	/**
	 *  @Description : 进入注册
	 */
	public static void enterRegister(Activity activity){
		checkInit();
		GameSdk.startRegisterByPhone(activity);
	}
	
	/**
	 *  @Description : 获取当前用户信息
	 */
	public static User getCurrentUser(){
		checkInit();
		return UserManager.getInstance().getUserCopy();
	}
	
	/**
	 *  @Description : 得到游戏配置信息		
	 */
	public static BaseSDKConfig getSDKConfig() {
		checkInit();
		return GameSdk.getSdkConfig();
	}
	
	/**
	 *  @Description : 获取版本号
	 */
	public static String getVersionName(){
		checkInit();
		return GameSdk.getGameVersion();
	}
	
	/**
	 *  @Description : 上报角色信息
	 */
	public static void notifyGameInfoChanged(final String rolename,final int gamelevel){
		checkInit();
		try {
			// All values are read on the calling thread before the worker starts, so the thread
			// only captures finals. With no current user, getNickName throws NullPointerException
			// here; the catch prints it and nothing is uploaded.
			final int merchantid = GameSdk.getMerchantId();
			final long appid = GameSdk.getAppId();
			final String appKey = GameSdk.getAppKey();
			final String imei = SignUtil.getImei(GameSdk.getAppContext());
			final int gameid = GameSdk.getGameId();
			final int serverid = GameSdk.getServerId();
			final String username = UserManager.getInstance().getCurrentUser().getNickName();
			final int gameType = GameSdk.getGameType();
			final int channelid = GameSdk.getChannelId();
			// The upload runs on its own thread so the network call does not block the caller. The
			// surrounding try covers only the setup, so errors inside run are not caught there.
			new Thread(){
				public void run() {
					GameRoleApi api = new GameRoleApi();
					api.uploadGameInfo(merchantid, appid, appKey, imei,
							gameid, serverid, username, gameType, channelid, "0", rolename, gamelevel);
				};
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  @Description : 关闭释放SDK
	 */
	public static void release(boolean flag){
		
		checkInit();
		GameSdk.exit(flag);
	}
	
	/**
	 *  @Description : 发送自定义统计
	 */
	public static void sendCustomStatics(Context context, int statType){
		checkInit();
		StatReporter.reportStat(context, statType);
	}
	
	/**
	 *  @Description : 进入统计点时调用
	 */
	public static void sendEnterGameStatics( String position, int oid){
		checkInit();
		// Entry and exit reports share reportEnter and differ only in the last argument: 0 here
		// and 1 in sendExitGameStatics.
		StatReporter.reportEnter(GameSdk.getAppContext(), "0", position, oid, 0);
	}
	
	/**
	 *  @Description : 退出统计点时调用
	 */
	public static void sendExitGameStatics( String position, int oid){
		checkInit();
		StatReporter.reportEnter(GameSdk.getAppContext(), "0", position, oid, 1);
		
	}
}
