/*
 * Asks the server for the state of a recharge order described by a PayOrder and returns the reply
 * as a RechargeStatusResult. queryRechargeStatus fills and signs a parameter map from PayOrder
 * getters and sends it through KGHttpClient. The RechargeStatusResponse receiver stores the raw
 * body and parses it when getResponseData is called. An AppException from the request or parsing
 * returns null.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.PayOrder;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 
 * 查询充值状态接口
 * 
 */
public class RechargeStatusApi {

	public RechargeStatusResult queryRechargeStatus(PayOrder order) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Each parameter is taken from the PayOrder getter on its line, for example MerchantId
		// from getPayType and OrderId from getCallbackUrl, so callers must fill the PayOrder to
		// match.
		params.put("MerchantId", order.getPayType());
		params.put("AppId", order.getAmount());
		params.put("UserName", UrlEncodeUtil.encode(order.getProductName(), "gbk"));
		params.put("OrderId", order.getCallbackUrl());
		params.put("ChargeType", order.getStatus());
		// The signature uses getPayType, getAmount and getOrderId; getOrderId feeds only the
		// signature and is not sent as a parameter of its own.
		params.put("Sign",
				SignUtil.buildSign(order.getPayType(), order.getAmount(), order.getOrderId()));

		RechargeStatusRequest request = new RechargeStatusRequest();
		ResponsePackage pkg = new RechargeStatusResponse();
		RechargeStatusResult result = new RechargeStatusResult();

		request.setParams(params);

		try {
			KGHttpClient.request(request, pkg);
			pkg.getResponseData(result);
		} catch (AppException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	private class RechargeStatusRequest extends BaseRequest {

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Recharge/RechargeStatus";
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

	private class RechargeStatusResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object body) {
			parseResponse((RechargeStatusResult) body);
		}

		@Override
		public void setContext(byte[] bodyBuffer) {
			this.responseBytes = bodyBuffer;
		}

		public void parseResponse(RechargeStatusResult result) {
			// The outer response block and the inner result block both carry code, message_cn and
			// prompt. The outer values go to code, data and token, and the inner ones to
			// resultCode, message and prompt. A missing key stops the work partway, keeping the
			// fields already set and skipping setOk.
			if (responseBytes != null && responseBytes.length > 0) {
				try {
					String respStr = new String(responseBytes);
					// Decodes with the platform default charset and logs the full body under the
					// tag "test".
					LogUtil.d("test", "respStr=" + respStr);
					JSONObject res = new JSONObject(respStr);
					JSONObject responseObj = res.getJSONObject("response");
					result.setCode(responseObj.getString("code"));
					result.setMsg(responseObj.getString("message"));
					result.setData(responseObj.getString("message_cn"));
					result.setToken(responseObj.getString("prompt"));
					if (result.isSuccess()) {
						JSONObject results = res.getJSONObject("result");
						// message has a setter but no getter here.
						result.setResultCode(results.getString("code"));
						result.setMessage(results.getString("message_cn"));
						result.setPrompt(results.getString("prompt"));
					}
		            // Reached only when all reads above succeeded, including the result block on
		            // success.
		            result.setOk(true);
				} catch (Exception e) {
				}
			}
		}
		
	}

	/**
	 * resultCode, message and prompt stay null unless the response reports success.
	 */
	public class RechargeStatusResult extends BaseResponse {
		private static final long serialVersionUID = -5604268792096313374L;
		private String resultCode;
		private String message;
		private String prompt;
		
		public String getResultCode() {
			return resultCode;
		}

		public String getPrompt() {
			return prompt;
		}
		

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
		

	}

}
