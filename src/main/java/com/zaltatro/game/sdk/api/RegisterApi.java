/*
 * Registers an account. register builds a signed parameter map, with GBK-encoded names and a
 * password handled according to source, and sends it through KGHttpClient. RegisterResponse then
 * parses the JSON into a RegisterResult: header fields first, then account and token fields on
 * success, or a list of suggested usernames when the code is "19". Transport errors propagate to
 * the caller as AppException, and parse errors clear the result code.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterApi {

	public RegisterResult register(
			int merchantId,
			long appId, 
			String inputName, 
			String tempName,
			String password, 
			int gameId, 
			int serverId,
			String appKey,
			String imei,
			int source,
			String checkCode, 
			long tAppId,
			int channelId,
			int regType) throws AppException {

		RegisterRequest request = new RegisterRequest();
		RegisterResult result = new RegisterResult();
		ResponsePackage resp = new RegisterResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Names are sent GBK-encoded, while the response is decoded as UTF-8.
		params.put("UserName", UrlEncodeUtil.encode(inputName,"gbk"));
		params.put("TempName", UrlEncodeUtil.encode(tempName,"gbk"));
		String sign = SignUtil.buildSign(merchantId, appId, appKey);
		params.put("Sign", sign);
		params.put("GameId", gameId);
		params.put("ServerId", serverId);
		params.put("imei", imei);
		params.put("source", source);
		params.put("channelid", channelId);
		params.put("regtype", regType);
		
		// CheckCode is added only when it is non-null and non-empty.
		if(!TextUtils.isEmpty(checkCode)){
			params.put("CheckCode", checkCode);//验证码
		}
		
		
		// With source 0 the password passes through PasswordUtil.encrypt and is then GBK-encoded.
		// Any other source sends the password as given and adds tAppId, which is otherwise left
		// out.
		if(source == 0){
			String encryString = PasswordUtil.encrypt(password);
			params.put("Password", UrlEncodeUtil.encode(encryString,"GBK"));
		}else{
			params.put("Password", password);
			params.put("tAppId", tAppId);
		}

		request.setParams(params);
		// Unlike the exchange and location calls, an AppException is rethrown, so the caller must
		// handle network failure.
		try {
			KGHttpClient.request(request, resp);
			resp.getResponseData(result);
		} catch (AppException e) {
			throw e;
		}
		return result;
	}

	static class RegisterRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=NewSdkGame/RegisterV2";
		}

	}

	static class RegisterResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object result) {
			parseResponse((RegisterResult)result);
		}

		@Override
		public void setContext(byte[] bytes) {
			this.responseBytes = bytes;
		}

		public void parseResponse(RegisterResult result) {
			if (result != null && responseBytes != null && responseBytes.length > 0) {
				try {
					String resp = new String(responseBytes, "utf-8"); 
					LogUtil.d("test", "UserRegister: response received");
					JSONObject jsonObject = new JSONObject(resp);
					JSONObject response = jsonObject
							.getJSONObject("response");
					String code = response.getString("code");
					String message = response
							.getString("message");
					String message_cn = response
							.getString("message_cn");
					String prompt = response.getString("prompt");
					result.setCode(code);
					result.setMsg(message);
					result.setData(message_cn);
					result.setToken(prompt);
					// username, nickname, unixtime, token, kg_token and kg_userid are all
					// required. Any missing key throws into the catch below.
					if (result.isSuccess()) {
						JSONObject msgObj = jsonObject.getJSONObject("result");
						String username = msgObj.getString("username");
						String nickname = msgObj.getString("nickname");
						String unixtime = msgObj.getString("unixtime");
						String token = msgObj.getString("token");
						String kgtoken = msgObj.getString("kg_token");
						String kgUserId = msgObj.getString("kg_userid");
						
						// Both gift fields are stored only when both are present and non-null;
						// otherwise they stay 0.
						if(!msgObj.isNull("hasgift") && !msgObj.isNull("cangetgift")){
							int hasGift = msgObj.getInt("hasgift");
							int canGetGift = msgObj.getInt("cangetgift");
							result.setHasGift(hasGift);
							result.setCanGetGift(canGetGift);
						}
						// kubinum arrives as a string. A non-numeric value makes Float.valueOf
						// throw, which ends in the catch below.
						if(!msgObj.isNull("kubinum")){
							String kubistr = msgObj.getString("kubinum");
							if(!TextUtils.isEmpty(kubistr))
								result.setKubiNum(Float.valueOf(kubistr));
						}
						
						if(!msgObj.isNull("unreadmails")){
							result.setUnreadMails(msgObj.getInt("unreadmails"));
						}
						
						if(!msgObj.isNull("password")){
							String oriPasswrod = msgObj.getString("password");
							result.setPassword(oriPasswrod);
						}
						
						result.setUsername(username);
						result.setNickname(nickname);
						result.setUnixTime(unixtime);
						result.setResultToken(token);
						result.setKgToken(kgtoken);
						result.setKgUserId(kgUserId);
					} else {
						// Only code "19" reads recommendusernames from "result". Other failure
						// codes leave only the header fields set.
						if ("19".equals(code)) {
							ArrayList<String> recommendUsers = new ArrayList<String>();
							JSONObject msgObj = jsonObject.getJSONObject("result");
							JSONArray usernamearr = msgObj.getJSONArray("recommendusernames");
							for (int i = 0; i < usernamearr.length(); i++) {
								recommendUsers.add(usernamearr.getString(i));
							}
							result.setRecommendUsers(recommendUsers);
							return;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure after setCode, including in the success branch, clears the code
					// to null while the message fields stay set.
					result.setCode(null);
				}
			}
		}
	}

	/**
	 * Text fields default to "" and numbers to 0, so optional values the server leaves out read as
	 * empty or zero. recommendUsers stays null unless the code was "19".
	 */
	public static class RegisterResult extends BaseResponse {
		private static final long serialVersionUID = 8776873993003977566L;
		private ArrayList<String> recommendUsers;

		public ArrayList<String> getRecommendUsers() {
			return recommendUsers;
		}

		public void setRecommendUsers(ArrayList<String> recommendUsers) {
			this.recommendUsers = recommendUsers;
		}
		
		private String username = "";
		private String nickname = "";
		private String password = "";
		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getNickname() {
			return nickname;
		}
		
		private int unreadMails ;
		public void setUnreadMails(int unreadMails) {
			this.unreadMails = unreadMails;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
		private String unixTime = "";
		
		public void setUnixTime(String unixTime) {
			this.unixTime = unixTime;
		}

		public String getUnixTime() {
			return unixTime;
		}
		
		private String resultToken = "";
		public void setResultToken(String resultToken) {
			this.resultToken = resultToken;
		}

		public String getResultToken() {
			return resultToken;
		}
		
		private  String kgToken = "";
		
		public void setKgToken(String kgToken) {
			this.kgToken = kgToken;
		}

		public String getKgToken() {
			return kgToken;
		}
		
		

		private  String kgUserId = "";

		public void setKgUserId(String kgUserId) {
			this.kgUserId = kgUserId;
		}

		public String getKgUserId() {
			return kgUserId;
		}
		
		private   int hasGift ;

		public int getHasGift() {
			return hasGift;
		}

		public void setHasGift(int hasGift) {
			this.hasGift = hasGift;
		}
		
		private int canGetGift;
		
		public int getCanGetGift() {
			return canGetGift;
		}

		public void setCanGetGift(int canGetGift) {
			this.canGetGift = canGetGift;
		}
		
		private float kubiNum;

		public void setPassword(String oriPasswrod) {
			this.password = oriPasswrod;
		}
		
		public void setKubiNum(float kubinum){
			this.kubiNum = kubinum;
		}
		
		public float getKubiNum() {
			return kubiNum;
		}
		
		public int getUnreadMails() {
			return unreadMails;
		}

		public String getPassword() {
			return password;
		}
		
		
		
	}

}
