/*
 * Data holder for one game entry: numeric id, package name, display name, version code, icon URL,
 * sort index and size, each with a getter and setter. Nothing is derived or validated, so null
 * strings and negative numbers are stored and returned exactly as given.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class GameItem implements IEntity {
	/**
	 * The fixed serialVersionUID keeps serialized instances readable across builds; change it only
	 * together with an incompatible field change.
	 */
	private static final long serialVersionUID = 1668005166546554995L;
	private int gameId;
	private String packageName;
	private String gameName;
	private int versionCode;
	private String iconUrl;
	private int sortIndex;
	/**
	 * size is an int with no unit attached in this class, so callers must agree on the unit;
	 * values beyond Integer.MAX_VALUE cannot be held.
	 */
	private int size;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameName() {
		return gameName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getSize() {
		return size;
	}

}
