/*
 * Logs a user in, either with an SDK password or with a token from another source, and returns the
 * account details in a UserLoginResult. login builds the parameters, runs a UserLoginRequest
 * through KGHttpClient, and then has UserLoginResponseParser fill the result from the body
 * received via setContext. UserLoginResult is public and static and also serves PasswordLoginApi,
 * which posts to the same endpoint and reads a subset of these keys.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserLoginApi {

	public UserLoginApi() {
	}

	/**
	 * The parameter building before the try runs unguarded, so an exception from encoding or
	 * signing reaches the caller; an exception during the request returns null instead.
	 */
	public UserLoginResult login(String username, String password,
			int merchantId, long appId, int gameId, String appKey, int sdkVersion,int source,long tappId) {
		UserLoginRequest req = new UserLoginRequest();
		UserLoginResult res = new UserLoginResult();
		ResponsePackage parser = new UserLoginResponseParser();
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("MerchantId", merchantId);
		reqParams.put("AppId", appId);
		reqParams.put("GameId", gameId);
		reqParams.put("UserName", UrlEncodeUtil.encode(username,"gbk"));
		reqParams.put("Sign",
				SignUtil.buildSign(merchantId, appId, appKey));
		reqParams.put("sdkversion",sdkVersion);
		reqParams.put("source",source);
		// Source 0 is a password login, so the password is encrypted and GBK-encoded; any other
		// source sends the password unchanged together with TappId, which is left out for source
		// 0.
		if(source == 0){
			reqParams.put("Password", UrlEncodeUtil.encode(PasswordUtil.encrypt(password),"GBK"));
		}else{
			reqParams.put("TappId",tappId);
			reqParams.put("Password",password);
		}
	
		req.setParams(reqParams);

		try {
			KGHttpClient.request(req, parser);
			parser.getResponseData(res);

		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	static class UserLoginRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=NewSdk/Login";
		}

	}

	/**
	 * Fields start as empty strings or zero and keep those values until the parser sets them from
	 * a successful reply, so callers can read them without null checks even after a failed login.
	 */
	public static class UserLoginResult extends BaseResponse {

		private static final long serialVersionUID = -4820735216365527465L;

		private String username = "";
		private String nickname = "";
		private String unixtime = "";
		private String token = "";
		/**
		 * kgToken and kgUserId stay empty unless the reply carries both kg_token and kg_userid.
		 */
		private String kgToken = "";
		private String kgUserId = "";
		
		/**
		 * hasGift and canGetGift stay 0 unless both hasgift and cangetgift are present.
		 */
		private int hasGift;
		private int canGetGift;

		/**
		 * Stays 0 when the reply has no unreadmails.
		 */
		private int unreadMails;

		public void setKubiNum(float kubiNum) {
			this.kubiNum = kubiNum;
		}

		/**
		 * Stays 0 when kubinum is absent, null or empty.
		 */
		private float kubiNum;

		private int tempAccount;
		private String bindedPhone = "";
	
		/**
		 * 是否是临时账号
		 **/
		public void setTempAccount(int tempaccount){
			this.tempAccount = tempaccount;
		}
		
		public int getTempAccount(){
			return tempAccount;
		}
		
		/**
		 * 是否有新福利
		 **/
		public void setHasGift(int has){
			this.hasGift = has;
		}
		
		
		public void setBindedPhone(String bindedPhone) {
			this.bindedPhone = bindedPhone;
		}

		public String getUsername() {
			return username;
		}

		public void setCanGetGift(int canGetGift) {
			this.canGetGift = canGetGift;
		}

		/**
		 * 多少未读邮件
		 **/
		public void setUnreadMails(int mails){
			this.unreadMails = mails;
		}
		
		public void setUsername(String username) {
			this.username = username;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(String unixtime) {
			this.unixtime = unixtime;
		}

		public String getResultToken() {
			return token;
		}

		public void setResultToken(String token) {
			this.token = token;
		}

		public String getKgToken() {
			return kgToken;
		}

		public void setKgToken(String kgToken) {
			this.kgToken = kgToken;
		}

		public String getKgUserId() {
			return kgUserId;
		}

		public void setKgUserId(String kgUserId) {
			this.kgUserId = kgUserId;
		}

		public int getHasGift(){
			return hasGift;
		}
		
		public int getCanGetGift(){
			return canGetGift;
		}
		
		public float getKubiNum(){
			return kubiNum;
		}
		
		public int getUnreadMails(){
			return unreadMails;
		}
		public String getBindedPhone() {
			return bindedPhone;
		}
		
	}

	static class UserLoginResponseParser implements ResponsePackage {
		private byte[] body;

		public void parseResponse(UserLoginResult o) {
			if (o == null)
				return;

			// A missing or empty body leaves the result as constructed; this parser never sets the
			// ok flag.
			if (body != null && body.length > 0) {
				try {
					String respStr = new String(body, "utf-8");
					LogUtil.d("test","UserLogin:"+body.length);
					JSONObject json = new JSONObject(respStr);
					JSONObject resp = json.getJSONObject("response");
					String code = resp.getString("code");
					String msg = resp.getString("message");
					String msg_cn = resp.getString("message_cn");
					String token = resp.getString("prompt");
					o.setCode(code);
					o.setMsg(msg);
					o.setData(msg_cn);
					o.setToken(token);
					// The result block is read only after isSuccess holds. Required values are
					// read into locals and set last, so a missing required key leaves those fields
					// at their defaults while code becomes null. The optional pairs are different:
					// they are stored as soon as they parse.
					if (o.isSuccess()) {
						json = json.getJSONObject("result");
						String username = json.getString("username");
						String nickname = json.getString("nickname");
						String unixtime = json.getString("unixtime");
						String token2 = json.getString("token");

						// Both keys must be non-null; one without the other is ignored rather than
						// stored alone.
						if (!json.isNull("kg_token")
								&& !json.isNull("kg_userid")) {
							String kgToken = json.getString("kg_token");
							String kgUserid = json.getString("kg_userid");
							o.setKgToken(kgToken);
							o.setKgUserId(kgUserid);
						}
						// tempaccount and bindedphone are required here, so a reply lacking either
						// fails the whole parse.
						int is_tempAccount = json.getInt("tempaccount");
						String bindedphone = json.getString("bindedphone");
						
						if(!json.isNull("hasgift") && !json.isNull("cangetgift")){
							int hasGift = json.getInt("hasgift");
							int canGetGift = json.getInt("cangetgift");
							o.setHasGift(hasGift);
							o.setCanGetGift(canGetGift);
						}
						if(!json.isNull("kubinum")){
							String kubinumStr = json.getString("kubinum");
							if(!TextUtils.isEmpty(kubinumStr)){
								// Text such as "3.5" becomes 3.5f; a non-numeric value throws
								// NumberFormatException and clears code through the catch.
								float kubinum = Float.valueOf(kubinumStr);
								o.setKubiNum(kubinum);
							}
						}
						
						if(!json.isNull("unreadmails")){
							int unreadMails = json.getInt("unreadmails");
							o.setUnreadMails(unreadMails);
						}
						o.setUsername(username);
						o.setNickname(nickname);
						o.setUnixtime(unixtime);
						o.setResultToken(token2);
						o.setTempAccount(is_tempAccount);
						o.setBindedPhone(bindedphone);
					}

				} catch (Exception e) {
					// A null code marks a reply that arrived but could not be parsed; the response
					// strings set earlier stay in place.
					o.setCode(null);
				}
			}
		}

		@Override
		public void getResponseData(Object o) {
			parseResponse((UserLoginResult) o);
		}

		@Override
		public void setContext(byte[] context) {
			this.body = context;
		}

	}
}
