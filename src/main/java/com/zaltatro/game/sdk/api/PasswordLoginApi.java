/*
 * Logs a user in with a username and password against the same login endpoint as UserLoginApi and
 * returns a UserLoginResult. login builds the parameters, runs a PasswordLoginRequest through
 * KGHttpClient, and then lets PasswordLoginResponseParser fill the result from the body set via
 * setContext. An exception from the request step gives null, while a malformed reply gives a
 * result whose code is null.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.UserLoginApi.UserLoginResult;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 密码登录接口
 */
public class PasswordLoginApi {

	public UserLoginResult login(String username, String password,
			int merchantId, long appId, int gameId, String appKey) {
		PasswordLoginRequest req = new PasswordLoginRequest();
		UserLoginResult res = new UserLoginResult();
		ResponsePackage parser = new PasswordLoginResponseParser();
		// The map is built outside the try, so anything thrown by encoding, PasswordUtil.encrypt
		// or SignUtil.buildSign reaches the caller instead of becoming null.
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("MerchantId", merchantId);
		reqParams.put("AppId", appId);
		reqParams.put("GameId", gameId);
		reqParams.put("UserName", UrlEncodeUtil.encode(username,"gbk"));
		// The password is encrypted first and the ciphertext is then GBK URL-encoded; the sign is
		// built from merchantId, appId and appKey, and appKey itself is not sent.
		reqParams.put("Password", UrlEncodeUtil.encode(PasswordUtil.encrypt(password),"GBK"));
		reqParams.put("Sign",
				SignUtil.buildSign(merchantId, appId, appKey));
		req.setParams(reqParams);

		try {
			KGHttpClient.request(req, parser);
			parser.getResponseData(res);

		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	static class PasswordLoginRequest extends BaseRequest {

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

	static class PasswordLoginResponseParser implements ResponsePackage {
		private byte[] body;

		public void parseResponse(UserLoginResult o) {
			if (o == null)
				return;

			// A missing or empty body leaves the result as constructed; unlike the message
			// parsers, this parser never sets the ok flag.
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
					// All result values are read into locals before any setter runs, so a missing
					// key or bad number leaves username and the rest at their defaults and only
					// code is cleared.
					if (o.isSuccess()) {
						json = json.getJSONObject("result");
						String username = json.getString("username");
						String nickname = json.getString("nickname");
						String unixtime = json.getString("unixtime");
						String token2 = json.getString("token");
						int is_tempAccount = json.getInt("tempaccount");
						String bindedphone = json.getString("bindedphone");
						if(!json.isNull("kubinum")){
							String kubinumStr = json.getString("kubinum");
							if(!TextUtils.isEmpty(kubinumStr)){
								// kubinum arrives as text: "12.5" becomes 12.5f, an empty string
								// is skipped, and a non-numeric value throws into the catch.
								float kubinum = Float.valueOf(kubinumStr);
								o.setKubiNum(kubinum);
							}
						}
						o.setUsername(username);
						o.setNickname(nickname);
						o.setUnixtime(unixtime);
						o.setResultToken(token2);
						o.setTempAccount(is_tempAccount);
						o.setBindedPhone(bindedphone);
					}

				} catch (Exception e) {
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
