/*
 * Holds a player's game, server and role details together with a second group of order fields, as
 * plain accessors with no checks and no derived values. Every field defaults to 0 or null until
 * its setter runs. ExtraGameInfo builds on this class by adding a rank.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 
 * 游戏相关信息
 * 
 */
public class GameInfo implements IEntity {

	private static final long serialVersionUID = -1680862349126023881L;
	
	private int gameId;
	private String gameName;
	private int serverId;
	private String serverName;
	private String roleName;
	/**
	 * Nothing here checks ranges, so a negative level, vip or coins value is stored as given.
	 */
	private int level;
	private int vip;
	private int coins;
	private int status;
	private String imageUrl;
	private String description;
	private String extraInfo;
	/**
	 * timestamp is a long with no unit fixed here.
	 */
	private long timestamp;
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getGameName() {
		return gameName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public int getGameId() {
		return gameId;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getServerId() {
		return serverId;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public String getServerName() {
		return serverName;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setCoins(int coins) {
		this.coins = coins;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getLevel() {
		return level;
	}
	public int getVip() {
		return vip;
	}
	public int getCoins() {
		return coins;
	}
	public int getStatus() {
		return status;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getDescription() {
		return description;
	}
	
	/**
	 * The order request fields read by the recharge APIs.
	 */
	private int merchantId;
	/**
	 * appId is a long, matching the long appId the API classes send, while merchantId stays an
	 * int.
	 */
	private long appId;
	private String appKey;
	private int channelId;
	private String userName;
	private String orderId;
	/**
	 * money is an int, so it holds whole numbers only; no unit is fixed here.
	 */
	private int money;
	private int chargeType;
	/**
	 * The extension values default to null until set, and nothing here turns null into "".
	 */
	private String extension1;
	private String extension2;
	public int getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
	public long getAppId() {
		return appId;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public String getExtension1() {
		return extension1;
	}
	public void setExtension1(String extension1) {
		this.extension1 = extension1;
	}
	public String getExtension2() {
		return extension2;
	}
	public void setExtension2(String extension2) {
		this.extension2 = extension2;
	}
}
