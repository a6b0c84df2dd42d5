/*
 * Resets an account password on the server and wraps the reply in a ResetPasswordResult.
 * resetPassword encrypts the new password with PasswordUtil, URL-encodes it and the user name as
 * GBK, adds the caller's unixtime and token unchanged, then sends ResetPasswordRequest through
 * KGHttpClient.request and lets ResetPasswordResponse copy the reply's code and messages into the
 * result.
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

public class PasswordResetter {

	static class ResetPasswordRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=NewSdkKuGou/ResetPwdV2";
		}
	}

	public static class ResetPasswordResult extends BaseResponse {

	}

	static class ResetPasswordResponse implements ResponsePackage {

		private byte[] responseBytes;
		
		@Override
		public void getResponseData(Object obj) {
			parseResponse((ResetPasswordResult)obj);
		}

		@Override
		public void setContext(byte[] responseBytes) {
			this.responseBytes = responseBytes;
		}

		/**
		 * Reads only the header fields; the body must decode as UTF-8 JSON with a response object
		 * holding all four keys, otherwise the catch leaves whatever was set so far. A null result
		 * or missing or empty bytes returns without changes.
		 */
		public void parseResponse(ResetPasswordResult result) {
			if (result == null || responseBytes == null) {
				return;
			}
			int length = responseBytes.length;
			if (length <= 0)
				return;
			String respStr;
			try {
				respStr = new String(responseBytes, "utf-8");
				JSONObject resultObj = new JSONObject(respStr);
				JSONObject responseObj = resultObj.getJSONObject("response");
				String code = responseObj.getString("code");
				String msg = responseObj.getString("message");
				String data = responseObj.getString("message_cn");
				String token = responseObj.getString("prompt");

				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);
			} catch (Exception decodeException) {
			}
		}
	}

	public ResetPasswordResult resetPassword(int merchantId, long appId,
			String prikey, String username, String password, String unixtime,
			String token) {
		ResetPasswordRequest request = new ResetPasswordRequest();
		ResetPasswordResult responseResult = new ResetPasswordResult();
		ResponsePackage rp = new ResetPasswordResponse();
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("MerchantId", merchantId);
		par.put("AppId", appId);
		par.put("UserName", UrlEncodeUtil.encode(username, "gbk"));
		// Encryption runs before URL-encoding, so the server receives the encrypted text in its
		// GBK-encoded form.
		String epwd = PasswordUtil.encrypt(password);
		par.put("password", UrlEncodeUtil.encode(epwd, "GBK"));
		par.put("UnixTime", unixtime);
		par.put("Token", token);
		String sign = SignUtil.buildSign(merchantId, appId, prikey);
		par.put("Sign", sign);
		request.setParams(par);
		try {
			KGHttpClient.request(request, rp);
			rp.getResponseData(responseResult);
		} catch (Exception e) {
			responseResult = null;
		}
		return responseResult;
	}

}
