package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 
 * 游戏相关信息
 * 
 */
public class GameInfo implements IEntity {

	private static final long serialVersionUID = -1680862349126023881L;
	
	/**
	 * Plain holder with no checks in any setter, so negative ids, levels or coins pass through.
	 * ExtraGameInfo extends this class, so field changes here reach it too.
	 */
	private int gameId;
	private String gameName;
	private int serverId;
	private String serverName;
	private String roleName;
	private int level;
	private int vip;
	private int coins;
	private int status;
	private String imageUrl;
	private String description;
	private String extraInfo;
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
	
}
