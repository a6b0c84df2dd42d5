/*
 * Holds the settings a game passes to the SDK. These are identifiers for the merchant, app, game
 * and channel, the app key and code, and display and feature switches. Defaults are full screen,
 * push on, forced update on, restart on account change, and an online game type. The string
 * setters trim input and turn null into an empty string, while numeric ids are stored unchecked.
 * Only subclasses or classes in this package can change the game type, through the protected
 * setter.
 */
package com.zaltatro.game.sdk.api.common;

import android.text.TextUtils;

public abstract class BaseSDKConfig {
	
	/**
	 * 联网游戏
	 */
	public static final int GAME_TYPE_ONLINE = 0;
	
	/**
	 * 单机游戏
	 */
	public static final int GAME_TYPE_SINGLE = 1;

	/**
	 * The ids are 0 until set.
	 */
	private int merchantId;

	private long appId;

	/**
	 * Null until setAppKey is called; after that it is never null.
	 */
	private String appKey;

	private int gameId;

	/**
	 * Null until setCode is called; after that it is never null.
	 */
	private String code;
	
	/**
	 * 是否全屏
	 */
	private boolean isFullScreen = true;
	
	/**
	 * 横竖屏设置
	 */
    private int activityOrientation = 0;
    
    /**
     * 用户切换账号后是否需要重启应用,默认为需要
     */
    private boolean needRestartWhenAccountChanged = true;

    /**
	 * 是否隐藏支付模块
	 */
	private boolean  needHidePayModule = false;

	/**
	 * 是否隐藏游戏中心
	 */
	private boolean  needHideGameCenter = false;
	
	/**
	 * Push stays on unless setPushMessage(false) is called.
	 */
	private boolean isPushMessage = true;
	
	/**
	 * 联网游戏 单机游戏
	 */
	private int gameType = GAME_TYPE_ONLINE;
	
	/**
	 * 是否支持强制更新
	 */
	private boolean isSupportForceUpdate = true;
	
	/**
	 * 渠道id
	 */
	private int channelId;

	public int getActivityOrientation() {
		return activityOrientation;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getCode() {
		return code;
	}

	public int getGameId() {
		return gameId;
	}

	public int getGameType() {
		return gameType;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}
	
	public boolean isNeedHideGameCenter() {
		return needHideGameCenter;
	}

	public boolean isNeedHidePayModule() {
		return needHidePayModule;
	}

	public boolean isNeedRestartWhenAccountChanged() {
		return needRestartWhenAccountChanged;
	}

	public boolean isPushMessage() {
		return isPushMessage;
	}

	public boolean isSupportForceUpdate() {
		return isSupportForceUpdate;
	}

	/**
	 * 横竖屏设置
	 */
	public void setActivityOrientation(int activityOrientation) {
		this.activityOrientation = activityOrientation;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	/**
	 * key
	 */
	public void setAppKey(String appKey) {
		// Leading and trailing whitespace is removed: " abc " is stored as "abc", and null is
		// stored as an empty string.
		this.appKey = TextUtils.isEmpty(appKey) ? "" : appKey.trim();
	}
	
	/**
	 * 渠道id
	 */
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setCode(String code) {
		// Normalised like the app key: trimmed, and null becomes an empty string.
		this.code = TextUtils.isEmpty(code) ? "" : code.trim();
	}

	
	/**
	 * 是否全屏
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * 游戏id
	 */
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	
	/**
	 * Only GAME_TYPE_ONLINE (0) and GAME_TYPE_SINGLE (1) are defined. Any other int is stored as
	 * is.
	 */
	protected void setGameType(int gameType) {
		this.gameType = gameType;
	}

	/**
	 * 商家id
	 */
	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
	/**
	 * 是否需要隐藏游戏中心
	 */
	public void setNeedHideGameCenter(boolean needHideGameCenter) {
		this.needHideGameCenter = needHideGameCenter;
	}

	/**
	 * 是否需要隐藏支付模块
	 */
	public void setNeedHidePayModule(boolean needHidePayModule) {
		this.needHidePayModule = needHidePayModule;
	}

	/**
	 * 设置切换账号的行为，是否需要重启
	 */
	public void setNeedRestartWhenAccountChanged(boolean needRestartWhenAccountChanged) {
		this.needRestartWhenAccountChanged = needRestartWhenAccountChanged;
	}

	/**
	 * 应用是否需要内置推送功能
	 */
	public void setPushMessage(boolean isPushMessage) {
		this.isPushMessage = isPushMessage;
	}

	
	/**
	 * Defaults to true; passing false turns forced updates off.
	 */
	public void setSupportForceUpdate(boolean isSupportForceUpdate) {
		this.isSupportForceUpdate = isSupportForceUpdate;
	}
}
