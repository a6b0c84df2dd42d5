/*
 * Sends a password-change request and turns the reply into a ModifyPasswordResult. modifyPassword
 * fills a parameter map, with the user name URL-encoded and both passwords first passed through
 * PasswordUtil.encrypt and then URL-encoded, and hands it to a ModifyPasswordRequest. It runs that
 * request through KGHttpClient with a ModifyPasswordResponse as the receiver, then asks the
 * receiver to parse its stored body into the result the method created. Any exception thrown by
 * the request call or by getResponseData makes the method return null, so callers must handle a
 * null result.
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

public class ModifyPasswordApi {

	public ModifyPasswordResult modifyPassword(int merchantId, long appId,
			String userName, String oldPassword, String newPassword, String appKey) {
		ModifyPasswordRequest request = new ModifyPasswordRequest();
		ModifyPasswordResult result = new ModifyPasswordResult();
		ResponsePackage pkg = new ModifyPasswordResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("OldPassword",
				UrlEncodeUtil.encode(PasswordUtil.encrypt(oldPassword), "GBK"));
		params.put("NewPassword",
				UrlEncodeUtil.encode(PasswordUtil.encrypt(newPassword), "GBK"));
		// The signature is built only from merchantId, appId and appKey, so the user name and both
		// passwords play no part in it.
		params.put("Sign", SignUtil.buildSign(merchantId, appId,
				appKey));
		request.setParams(params);
		try {
			KGHttpClient.request(request, pkg);
			pkg.getResponseData(result);
		} catch (Exception e) {
			// Catching Exception covers runtime failures as well as checked ones, so nothing
			// escapes to the caller.
			result = null;
		}

		return result;
	}

	public static class ModifyPasswordResult extends BaseResponse {

	}

	static class ModifyPasswordRequest extends BaseRequest {

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=NewSdk/ModifyPwd";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	static class ModifyPasswordResponse implements ResponsePackage {
		/**
		 * Holds the body given to setContext; parseResponse reads nothing else, so if setContext
		 * is never called the result keeps its defaults.
		 */
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object body) {
			parseResponse((ModifyPasswordResult) body);
		}

		@Override
		public void setContext(byte[] bodyBuffer) {
			this.responseBytes = bodyBuffer;
		}

		/**
		 * All four keys are read before any setter runs, so a body whose response block lacks
		 * "prompt" throws first and leaves every field of the result untouched. The value of
		 * message_cn goes into data and prompt goes into token.
		 */
		public void parseResponse(ModifyPasswordResult result) {
			if (null == result) {
				return;
			}

			if (null == responseBytes || responseBytes.length <= 0) {
				return;
			}
			try {
				// The body is decoded as UTF-8 explicitly rather than with the platform default
				// charset.
				String respStr = new String(responseBytes, "utf-8");
				JSONObject obj = new JSONObject(respStr);
				JSONObject responseObj = obj.getJSONObject("response");
				String code = responseObj.getString("code");
				String message = responseObj.getString("message");
				String msg_cn = responseObj.getString("message_cn");
				String prompt = responseObj.getString("prompt");
				result.setCode(code);
				result.setMsg(message);
				result.setData(msg_cn);
				result.setToken(prompt);

			} catch (Exception e) {

			}

		}

	}

}
