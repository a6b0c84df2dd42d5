/*
 * Requests that the server send an SMS message to a mobile number and reports the reply as an
 * SmsSendResult. sendSms builds the parameters, sends SmsSendRequest through KGHttpClient.request
 * with an SmsSendResponse and lets that response copy the code and messages into the result.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class SmsSender {

	static class SmsSendRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Sms/Send";
		}

	}

	static class SmsSendResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((SmsSendResult) obj);
		}

		@Override
		public void setContext(byte[] responseBytes) {
			this.responseBytes = responseBytes;
		}

		/**
		 * Reads only the response header; a null result, missing bytes or an empty body returns
		 * early, and a decode error leaves the fields set so far.
		 */
		public void parseResponse(SmsSendResult result) {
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
			} catch (Exception e) {
				// decode exception
			}
		}

	}

	public static class SmsSendResult extends BaseResponse {

	}

	public SmsSendResult sendSms(int merchantId, long appId, String prikey,
			String username, int regtype, int smstype, String mobile) throws AppException {
		SmsSendRequest request = new SmsSendRequest();
		SmsSendResult responseResult = new SmsSendResult();
		ResponsePackage rp = new SmsSendResponse();
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("MerchantId", merchantId);
		par.put("AppId", appId);
		par.put("UserName", UrlEncodeUtil.encode(username, "gbk"));
		par.put("Mobile", mobile);
		// regtype and smstype are passed through unchecked.
		par.put("RegType", regtype);
		par.put("smstype", smstype);
		String sign = SignUtil.buildSign(merchantId, appId, prikey);
		par.put("Sign", sign);
		request.setParams(par);
		// Unlike the other request methods here, an AppException is rethrown rather than turned
		// into null, so callers must handle it; the method never returns null.
		try {
			KGHttpClient.request(request, rp);
			rp.getResponseData(responseResult);
		} catch (AppException e) {
			throw e;
		}
		return responseResult;
	}

}
