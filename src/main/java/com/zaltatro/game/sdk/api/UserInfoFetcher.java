/*
 * Fetches a user's profile from the server and returns it as a UserInfo, which holds both the
 * server reply and the profile. fetchUserInfo builds the parameters, preparing the password
 * according to source, sends UserInfoRequest through KGHttpClient.request with a UserInfoResponse,
 * then lets that response fill the UserInfo. Profile fields are filled only when the stored code
 * counts as success.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserInfoFetcher {

	static class UserInfoRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=NewSdkKuGou/getUserInfo";
		}

	}

	static class UserInfoResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((UserInfo) obj);
		}

		@Override
		public void setContext(byte[] responseBytes) {
			this.responseBytes = responseBytes;
		}

		/**
		 * Decodes with the platform default charset, copies the header fields, then on success
		 * reads the profile strings from the result object. All reads come before the setters, so
		 * a missing profile key throws before any profile field is set. Any decode failure, even
		 * one after the code was stored, ends with the code set back to null.
		 */
		public void parseResponse(UserInfo info) {
			if (info == null || responseBytes == null) {
				return;
			}
			int length = responseBytes.length;
			if (length <= 0)
				return;

			String respStr;
			try {
				respStr = new String(responseBytes);
				JSONObject resultObj = new JSONObject(respStr);
				JSONObject responseObj = resultObj.getJSONObject("response");
				String code = responseObj.getString("code");
				String msg = responseObj.getString("message");
				String data = responseObj.getString("message_cn");
				String token = responseObj.getString("prompt");

				info.setCode(code);
				info.setMsg(msg);
				info.setData(data);
				info.setToken(token);
				if (info.isSuccess()) {
					JSONObject dataObj = resultObj.getJSONObject("result");
					String kugouId = dataObj.getString("kugouid");
					String username = dataObj.getString("username");
					String signature = dataObj.getString("signature");
					String sex = dataObj.getString("sex");
					String birthday = dataObj.getString("birthday");
					String age = dataObj.getString("age");
					String province = dataObj.getString("province");
					String city = dataObj.getString("city");
					// unreadmails is optional: if it is absent or not convertible, getInt throws,
					// the inner catch swallows it and the count stays 0 rather than failing the
					// whole profile.
					int unreadMails = 0;
					try {
						unreadMails = dataObj.getInt("unreadmails");
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					info.setKugouId(kugouId);
					info.setUsername(username);
					info.setSignature(signature);
					info.setSex(sex);
					info.setBirthday(birthday);
					info.setAge(age);
					info.setProvince(province);
					info.setCity(city);
					info.setUnreadMails(unreadMails);
				}
			} catch (Exception e) {
				// decode exception
				info.setCode(null);
			}
		}

	}
	
	/**
	 * Extends BaseResponse so one object carries both the code and message fields and the profile;
	 * age and birthday are kept as the server's strings, not parsed.
	 */
	public static class UserInfo extends BaseResponse {
		private String kugouId;				//用户ID
		private String username;			//呢称
		private String signature;			//签名
		private String sex;					//性别
		private String birthday;			//生日
		private String age;					//年龄
		private String province;			//省
		private String city;				//市
		private int unreadMails = 0;		//未读邮件数
		
		public String getKugouId() {
			return kugouId;
		}
		public void setKugouId(String kugouId) {
			this.kugouId = kugouId;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getSignature() {
			return signature;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		public String getSex() {
			return sex;
		}
		public void setSex(String sex) {
			this.sex = sex;
		}
		public String getBirthday() {
			return birthday;
		}
		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}
		public String getAge() {
			return age;
		}
		public void setAge(String age) {
			this.age = age;
		}
		public String getProvince() {
			return province;
		}
		public void setProvince(String province) {
			this.province = province;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public int getUnreadMails() {
			return unreadMails;
		}
		public void setUnreadMails(int unreadMails) {
			this.unreadMails = unreadMails;
		}
		
	}

	/**
	 * Returns null when an exception escapes the request; the parser catches its own decode
	 * errors, so those give a non-null UserInfo with a null code.
	 */
	public UserInfo fetchUserInfo(int merchantId, long appId, String prikey,
			String username, String password, int source, long tappid, int gameid) {
		UserInfoRequest request = new UserInfoRequest();
		UserInfo responseResult = new UserInfo();
		ResponsePackage rp = new UserInfoResponse();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MerchantId", merchantId);
		map.put("AppId", appId);
		// The user name is sent as given, without GBK URL-encoding.
		map.put("UserName", username);

		String sign = SignUtil.buildSign(merchantId, appId, prikey);
		map.put("Sign", sign);
		map.put("source", source);
		map.put("TappId", tappid);
		map.put("gameid", gameid);

		String encyptPwd;
		// With source 0 the password is encrypted with PasswordUtil and then GBK URL-encoded; any
		// other source sends the password unchanged.
		if (source == 0) {
			String pass = PasswordUtil.encrypt(password);
			encyptPwd = UrlEncodeUtil.encode(pass, "GBK");
		} else {
			encyptPwd = password;
		}
		map.put("Password", encyptPwd);
		request.setParams(map);
		try {
			KGHttpClient.request(request, rp);
			rp.getResponseData(responseResult);
		} catch (Exception e) {
			responseResult = null;
		}
		return responseResult;
	}
}
