/*
 * Registers an account at the same endpoint as RegisterApi but with fewer parameters, and returns
 * RegisterApi's RegisterResult. The password is always encrypted, and no ServerId, source or
 * tAppId is sent. Its own response parser reads a subset of the fields RegisterApi reads.
 * Transport errors propagate as AppException.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.RegisterApi.RegisterResult;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleRegisterApi {

	public RegisterResult register(int merchantId, long appId,
			String checkCode, String inputName, String tempName,
			String password, String imei, int gameId, int channelId,
			String appKey,int regType) throws AppException {

		SimpleRegisterRequest request = new SimpleRegisterRequest();
		RegisterResult result = new RegisterResult();
		ResponsePackage resp = new SimpleRegisterResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("UserName", UrlEncodeUtil.encode(inputName,"gbk"));
		params.put("TempName", UrlEncodeUtil.encode(tempName,"gbk"));
		String sign = SignUtil.buildSign(merchantId, appId, appKey);
		params.put("Sign", sign);
		params.put("GameId", gameId);
		params.put("imei", imei);
		params.put("channelid", channelId);
		params.put("regtype", regType);
		// Unlike RegisterApi with a non-zero source, the password is always sent encrypted and
		// then GBK-encoded.
		params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encrypt(password),"GBK"));
		if (!TextUtils.isEmpty(checkCode)) {
			params.put("CheckCode", checkCode);
		}

		request.setParams(params);
		try {
			KGHttpClient.request(request, resp);
			resp.getResponseData(result);
		} catch (AppException e) {
			throw e;
		}
		return result;
	}

	static class SimpleRegisterRequest extends BaseRequest {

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

	static class SimpleRegisterResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object result) {
			parseResponse((RegisterResult) result);
		}

		@Override
		public void setContext(byte[] bytes) {
			this.responseBytes = bytes;
		}

		/**
		 * Reads the same header fields as RegisterApi. On success it skips kg_token, kg_userid,
		 * the gift fields and unreadmails, so those keep their defaults of "" or 0.
		 */
		public void parseResponse(RegisterResult result) {
			if (result != null && responseBytes != null
					&& responseBytes.length > 0) {
				try {
					String resp = new String(responseBytes, "utf-8");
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
					if (result.isSuccess()) {
						JSONObject msgObj = jsonObject.getJSONObject("result");
						String username = msgObj.getString("username");
						String nickname = msgObj.getString("nickname");
						String unixtime = msgObj.getString("unixtime");
						String token = msgObj.getString("token");

						if (!msgObj.isNull("kubinum")) {
							String kubistr = msgObj.getString("kubinum");
							if (!TextUtils.isEmpty(kubistr))
								result.setKubiNum(Float.valueOf(kubistr));
						}

						if (!msgObj.isNull("password")) {
							String oriPasswrod = msgObj.getString("password");
							result.setPassword(oriPasswrod);
						}

						result.setUsername(username);
						result.setNickname(nickname);
						result.setUnixTime(unixtime);
						result.setResultToken(token);
					} else {
						// Only code "19" reads recommendusernames. Other failure codes leave only
						// the header fields set.
						if ("19".equals(code)) {
							ArrayList<String> recommendUsers = new ArrayList<String>();
							JSONObject msgObj = jsonObject
									.getJSONObject("result");
							JSONArray usernamearr = msgObj
									.getJSONArray("recommendusernames");
							for (int i = 0; i < usernamearr.length(); i++) {
								recommendUsers.add(usernamearr.getString(i));
							}
							result.setRecommendUsers(recommendUsers);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure after setCode, including a bad kubinum, clears the code to null
					// while the messages remain.
					result.setCode(null);
				}
			}
		}
	}

}
