/*
 * Profile holder for a game user: numeric id, names, levels, contact details, gender, remark,
 * avatar URL, two long time values, status and a free-form extra string. Every field has a plain
 * getter and setter with no validation or cross-field logic. userName and nickName stay
 * independent, and nothing keeps timestamp and expireTime consistent.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class GameUserInfo implements IEntity {
	private static final long serialVersionUID = 7987851592106086009L;
	private int userId;
	private String nickName;
	private int level;
	private int vipLevel;
	private String email;
	private String phone;
	/**
	 * gender, level, vipLevel and status are raw ints; this class defines no encoding for them and
	 * stores any value, negative ones included.
	 */
	private int gender;
	private String remark;
	private String avatarUrl;
	private String userName;
	/**
	 * timestamp and expireTime are longs passed through unchanged; no unit is applied here, so
	 * both must be set in the same unit before they are compared.
	 */
	private long timestamp;
	private int status;
	/**
	 * extra is an opaque string stored as given; it is not parsed in this class.
	 */
	private String extra;
	private long expireTime;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getLevel() {
		return level;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
