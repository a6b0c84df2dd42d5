/*
 * Serializable record of one account: identity and login fields, profile details, counters and
 * reminder flags. Most strings start empty rather than null, but the setters store whatever they
 * are given, null included. copySimpleUser builds a new instance that carries only identity, token
 * and profile fields. toString checks LogUtil.isDebug: debug builds get a JSON dump, others a
 * short multi-line text.
 */
package com.zaltatro.game.sdk.api.common;

import com.zaltatro.framework.base.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

	/**
	 * isRegistered compares userType with this value. TEMP_USER is also the default, because an
	 * unset int field is 0.
	 */
	public static final int REGISTED_USER = 1;
	public static final int TEMP_USER = 0;
	/**
	 * Sex is stored as text, so compare these with getSex using equals rather than ==.
	 */
	public static final String MEN = "1";
	public static final String WOMEN = "0";

	/**
	 * Fixed so that serialized users stay readable after compatible class changes. Changing it
	 * makes previously serialized users fail to deserialize.
	 */
	private static final long serialVersionUID = 2970969657132511477L;
	private long kugouTokenAppId;

	private String userName = "";
	private String nickName = "";
	private String passwordInternal = "";
	private String unixTime = "";
	private String token = "";
	private String kugouid = "";
	private String signature = "";
	private String sex = "";
	private String birthday = "";
	private String age = "";
	private String province = "";
	private String city = "";
	private int unreadmails = 0;
	private String bindPhoneNum = "";
	private String kugouToken = "";
	private boolean canGetGift = false;
	/**
	 * -1 marks a balance that has not been set. getKubiNum reports any negative value as 0.
	 */
	private float kubiNum = -1;
	private boolean unreadMailReminded = false;
	private boolean gameCenterNeedRedPointRemind = false;
	private int userType;
	private boolean needRemindModifyPsd = false;// 是否需要提示修改密码

	/**
	 * 是否有可领取的礼包
	 */
	private boolean hasGift = false;

	public User() {
		super();
	}

	/**
	 * All other fields keep their defaults. Names are not null-checked, so a null argument stays
	 * null.
	 */
	public User(String userName, String nickName, String passwordInternal,
			int userType) {
		this.userName = userName;
		this.nickName = nickName;
		this.passwordInternal = passwordInternal;
		this.userType = userType;
	}

	/**
	 * 复制一个只含基本信息的用户
	 */
	public User copySimpleUser() {
		// Fields not copied keep their defaults in the new instance: password, signature, kugouid
		// and kugouToken are empty, kugouTokenAppId and unreadmails are 0, kubiNum is -1, and all
		// flags are false.
		User user = new User();
		user.nickName = nickName;
		user.userName = userName;
		user.token = token;
		user.unixTime = unixTime;
		user.userType = userType;
		user.sex = sex;
		user.age = age;
		user.birthday = birthday;
		user.province = province;
		user.city = city;
		user.bindPhoneNum = bindPhoneNum;
		return user;
	}

	public String getAge() {
		return age;
	}

	public String getBindPhoneNum() {
		return bindPhoneNum;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public float getKubiNum() {
		// The getter writes back: the first read of a negative value stores 0, so the -1 marker is
		// gone after that. For example, after setKubiNum(-5), getKubiNum returns 0 and later reads
		// also see 0.
		if (kubiNum < 0) {
			kubiNum = 0;
		}
		return kubiNum;
	}

	public String getKugouToken() {
		return kugouToken;
	}

	public long getKugouTokenAppId() {
		return kugouTokenAppId;
	}

	public String getKugouid() {
		return kugouid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassword() {
		return passwordInternal;
	}

	public String getProvince() {
		return province;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getToken() {
		return token;
	}

	public String getUnixTime() {
		return unixTime;
	}

	public int getUnreadmails() {
		return unreadmails;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserType() {
		return userType;
	}

	public boolean isCanGetGift() {
		return canGetGift;
	}

	public boolean isGameCenterNeedRedPointRemind() {
		return gameCenterNeedRedPointRemind;
	}

	public boolean isHasGift() {
		return hasGift;
	}

	public boolean isNeedRemindModifyPsd() {
		return needRemindModifyPsd;
	}

	public boolean isRegistered() {
		// Only userType 1 counts as registered; 0 and any unknown value are treated as not
		// registered.
		return userType == REGISTED_USER;
	}

	public boolean isUnreadMailReminded() {
		return unreadMailReminded;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBindPhoneNum(String bindPhoneNum) {
		this.bindPhoneNum = bindPhoneNum;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCanGetGift(boolean canGetGift) {
		this.canGetGift = canGetGift;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setGameCenterNeedRedPointRemind(
			boolean gameCenterNeedRedPointRemind) {
		this.gameCenterNeedRedPointRemind = gameCenterNeedRedPointRemind;
	}

	public void setHasGift(boolean hasGift) {
		this.hasGift = hasGift;
	}

	public void setKubiNum(float kubiNum) {
		this.kubiNum = kubiNum;
	}

	public void setKugouToken(String kugouToken) {
		this.kugouToken = kugouToken;
	}

	public void setKugouTokenAppId(long kugouTokenAppId) {
		this.kugouTokenAppId = kugouTokenAppId;
	}

	public void setKugouid(String kugouid) {
		this.kugouid = kugouid;
	}

	public void setNeedRemindModifyPsd(boolean needRemindModifyPsd) {
		this.needRemindModifyPsd = needRemindModifyPsd;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassword(String password) {
		this.passwordInternal = password;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}

	public void setUnreadMailReminded(boolean unreadMailReminded) {
		this.unreadMailReminded = unreadMailReminded;
	}

	public void setUnreadmails(int unreadmails) {
		this.unreadmails = unreadmails;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
	public String toString() {
		// In debug builds the output is compact JSON, with null strings written as empty ones. If
		// building the JSON throws, the method falls back to Object.toString.
		if (LogUtil.isDebug()) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("userName", userName == null ? "" : userName);
				jo.put("nickName", nickName == null ? "" : nickName);
				jo.put("password",
						passwordInternal == null ? "" : passwordInternal);
				jo.put("userType", userType);
				jo.put("unixTime", unixTime == null ? "" : unixTime);
				jo.put("token", token == null ? "" : token);
				jo.put("sex", sex == null ? "" : sex);
				jo.put("age", age == null ? "" : age);
				jo.put("birthday", birthday == null ? "" : birthday);
				jo.put("province", province == null ? "" : province);
				jo.put("city", city == null ? "" : city);
				jo.put("bindPhoneNum", bindPhoneNum == null ? "" : bindPhoneNum);
				return jo.toString();
			} catch (Exception e) {
			}
			return super.toString();
		} else {
			// Otherwise the output is six "label: value" lines with no trailing newline. Null
			// strings show as the text null, because no substitution is done here.
			StringBuilder sb = new StringBuilder();
			sb.append("nickName: ").append(nickName).append("\n");
			sb.append("userName: ").append(userName).append("\n");
			sb.append("unixTime: ").append(unixTime).append("\n");
			sb.append("token: ").append(token).append("\n");
			sb.append("bindPhoneNum: ").append(bindPhoneNum).append("\n");
			sb.append("userType: ").append(userType);
			return sb.toString();
		}
	}
}
