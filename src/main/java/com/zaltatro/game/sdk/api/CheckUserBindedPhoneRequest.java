/*
 * Asks the server whether a user name has a bound phone. check() puts MerchantId, AppId, the
 * GBK-encoded user name and a signature into the GET params, sends them through KGHttpClient and
 * parses the JSON reply into a CheckUserBindedPhoneResult. A null return means the request itself
 * failed. A returned result with isOk false means the body was empty or could not be parsed.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 检测帐号是否已绑定手机：code "0" 未绑定，code "23" 已绑定（result.phone 为绑定的手机号）
 */
public class CheckUserBindedPhoneRequest extends BaseRequest {

	public static class CheckUserBindedPhoneResult extends BaseResponse {

		private String phone;

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	static class CheckUserBindedPhoneResponse implements ResponsePackage {

		/**
		 * Raw body from setContext; it must be set before getResponseData parses it.
		 */
		private byte[] data;

		@Override
		public void getResponseData(Object object) {
			// The cast requires callers to pass a CheckUserBindedPhoneResult.
			parseResponse((CheckUserBindedPhoneResult) object);
		}

		@Override
		public void setContext(byte[] cxt) {
			data = cxt;
		}

		public void parseResponse(CheckUserBindedPhoneResult result) {
			// Returns with ok still false, because nothing was parsed.
			if (result == null || data == null || data.length <= 0) {
				return;
			}

			try {
				JSONObject json = new JSONObject(new String(data, "utf-8"));
				JSONObject response = json.getJSONObject("response");
				// Fields are set one at a time, so a key missing midway leaves the earlier fields
				// set and ok false.
				result.setCode(response.getString("code"));
				result.setMsg(response.getString("message"));
				result.setData(response.getString("message_cn"));
				result.setToken(response.getString("prompt"));

				// The phone is read only for code "23" with a non-null result object; optString
				// gives "" when the phone is absent.
				if ("23".equals(result.getCode()) && !json.isNull("result")) {
					result.setPhone(json.getJSONObject("result").optString("phone"));
				}
				result.setOk(true);
			} catch (Exception e) {
				return;
			}
		}
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public String getUrl() {
		return "https://sdk.game.example/index.php?r=mobile/CheckUserBindedPhone";
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	public CheckUserBindedPhoneResult check(int merchantId, long appId, String appKey, String userName) {
		CheckUserBindedPhoneResult result = new CheckUserBindedPhoneResult();
		CheckUserBindedPhoneResponse response = new CheckUserBindedPhoneResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// The user name is encoded in GBK, not the UTF-8 that UrlEncodeUtil.encode(String) uses.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		// The signature is built from merchant id, app id and key; the key itself is never put in
		// the params.
		params.put("Sign", SignUtil.buildSign(merchantId, appId, appKey));

		setParams(params);
		try {
			KGHttpClient.request(this, response);
			response.getResponseData(result);
		} catch (Exception e) {
			// Any exception, whether from the network, a status error or parsing, turns the whole
			// result into null.
			result = null;
		}

		return result;
	}
}
