/*
 * Plain holder for a user's identity and profile values; the setters store values unchanged.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class UserInfo implements IEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * userId is an int here, while ChargeOrder keeps its userId as a long.
	 */
	private int userId;
	private String userName;
	private String token;
	private String nickName;
	private int level;
	private String avatar;
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getLevel() {
		return level;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
}
