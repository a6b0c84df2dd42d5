/*
 * Stores a game's configuration on top of NoticeEntity. The setters copy values in unchanged, and
 * the class adds no logic of its own.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 
 * 游戏相关信息
 * 
 */
public class GameConfig extends NoticeEntity {

	private static final long serialVersionUID = 682498805313509854L;
	/**
	 * appId is an int here, while GameInfo and the API classes carry appId as a long.
	 */
	private int appId;
	private String gameName;
	private String packageName;
	private String iconUrl;
	private String downloadUrl;
	private String versionName;
	private String channel;
	private String appKey;
	private String appSecret;
	private String language;
	private String[] tags;
	private int orientation;
	private String notice;

	public String getNotice() {
		return notice;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to that array show
	 * through here.
	 */
	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
