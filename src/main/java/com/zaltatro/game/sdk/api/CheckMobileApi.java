/*
 * Asks the server whether a mobile number is bound to an account. checkBoundMobile sends merchant,
 * app, mobile, SMS code, a GBK-encoded user name and a derived sign. It hands the request and
 * response to KGHttpClient, then has the response object parse its stored bytes into a new
 * CheckMobileResult. The envelope's code, message, message_cn and prompt fill the base fields, and
 * unixtime and token are read only when the base response reports success.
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

public class CheckMobileApi {

	/**
	 * Carries the server's unix time and result token as raw strings; both stay null unless the
	 * response reported success and held both keys.
	 */
	public static class CheckMobileResult extends BaseResponse {

		private String unixTime;
		private String resultToken;

		/**
		 * @return the unixTime
		 */
		public String getUnixTime() {
			return unixTime;
		}

		/**
		 * @return the resultToken
		 */
		public String getResultToken() {
			return resultToken;
		}

		/**
		 * @param unixTime
		 *            the unixTime to set
		 */
		public void setUnixTime(String unixTime) {
			this.unixTime = unixTime;
		}

		/**
		 * @param resultToken
		 *            the resultToken to set
		 */
		public void setResultToken(String resultToken) {
			this.resultToken = resultToken;
		}

	}

	static class CheckMobileRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=mobile/CheckBindedMobile";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	static class CheckMobileResponse implements ResponsePackage {

		/**
		 * Raw body bytes stored by setContext and read later by parseResponse; null until
		 * setContext runs.
		 */
		private byte[] data;

		@Override
		public void getResponseData(Object object) {
			parseResponse((CheckMobileResult) object);
		}

		@Override
		public void setContext(byte[] cxt) {
			data = cxt;
		}

		public void parseResponse(CheckMobileResult result) {
			// With no target or an empty body the method returns and the result keeps its
			// defaults, so checkBoundMobile still returns a non-null result with no code set.
			if (result == null || data == null || data.length <= 0) {
				return;
			}

			try {
				String respStr = new String(data, "utf-8");
				JSONObject json = new JSONObject(respStr);

				JSONObject response = json.getJSONObject("response");
				String code = response.getString("code");
				String msg = response.getString("message");
				// This local shadows the byte field; it holds the message_cn text passed to
				// setData.
				String data = response.getString("message_cn");
				String token = response.getString("prompt");

				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);

				if (result.isSuccess()) {
					JSONObject result2 = json.getJSONObject("result");
					result.setUnixTime(result2.getString("unixtime"));
					result.setResultToken(result2.getString("token"));
				}

			} catch (Exception e) {
				// Any JSON or decoding failure stops here, leaving whatever fields were already
				// set on result.
				return;
			}
		}
	}

	/**
	 * 绑定的手机判断
	 * 
	 * @param userName 帐号
	 * @param mobile 手机号
	 * @param smsCheckCode 验证码
	 */
	public CheckMobileResult checkBoundMobile(int merchantId, long appId, String userName, String mobile,
			String smsCheckCode, String sign) {
		CheckMobileRequest request = new CheckMobileRequest();
		CheckMobileResult result = new CheckMobileResult();
		CheckMobileResponse response = new CheckMobileResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("Mobile", mobile);
		params.put("SmsCheckCode", smsCheckCode);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Sign", SignUtil.buildSign(merchantId, appId, sign));

		request.setParams(params);
		try {
			KGHttpClient.request(request, response);
			response.getResponseData(result);

		} catch (Exception e) {
			// Parse errors are swallowed inside parseResponse, so null here signals an exception
			// from the request call itself.
			result = null;
		}

		return result;
	}
}
