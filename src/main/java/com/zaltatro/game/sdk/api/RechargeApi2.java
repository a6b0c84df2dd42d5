/*
 * Submits a recharge order described by a StatusResponse and returns the server's outcome as a
 * RechargeResult. recharge copies the order values into a parameter map, URL-encodes the user
 * name, the role name and any extension values, and signs with merchant id, app id and app key. It
 * then sends the map through KGHttpClient. The RechargeResponse receiver keeps the raw body and
 * fills the result when asked; on success it also copies the inner result block's code, msg and
 * orderid. An AppException yields null.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.StatusResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 
 * 充值接口
 * 
 */
public class RechargeApi2 {

	public RechargeResult recharge(StatusResponse p) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", p.getMerchantId());
		params.put("AppId", p.getAppId());
		params.put("mChannelId", p.getChannelId());
		params.put("UserName", UrlEncodeUtil.encode(p.getUserName(), "gbk"));
		params.put("OutOrderId", p.getOrderId());
		params.put("GameId", p.getGameId());
		params.put("ServerId", p.getServerId());
		// DirectCharge and the three PhoneCard parameters take their values from getRetCode,
		// getMessage, getDetail and getUrl, so whoever fills the StatusResponse must put those
		// values in those fields.
		params.put("DirectCharge", p.getRetCode());
		params.put("Money", p.getMoney());
		params.put("ChargeType", p.getChargeType());
		params.put("Role", UrlEncodeUtil.encode(p.getRoleName(), "gbk"));
		params.put("PhoneCardType", p.getMessage());
		params.put("PhoneCardId", p.getDetail());
		params.put("PhoneCardPwd", p.getUrl());
		params.put("Sign",
				SignUtil.buildSign(p.getMerchantId(), p.getAppId(), p.getAppKey()));
		// TextUtils.isEmpty is true for null and for "", so an extension1 of "" sends no
		// Extension1 key at all rather than an empty one; the same holds for Extension2.
		if (!TextUtils.isEmpty(p.getExtension1())) {
			params.put("Extension1",
					UrlEncodeUtil.encode(p.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(p.getExtension2())) {
			params.put("Extension2",
					UrlEncodeUtil.encode(p.getExtension2(), "gbk"));
		}

		RechargeRequest request = new RechargeRequest();
		ResponsePackage pkg = new RechargeResponse();
		RechargeResult result = new RechargeResult();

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

	private class RechargeRequest extends BaseRequest {

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Recharge/Recharge";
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

	private class RechargeResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object body) {
			parseResponse((RechargeResult) body);
		}

		@Override
		public void setContext(byte[] bodyBuffer) {
			this.responseBytes = bodyBuffer;
		}

		public void parseResponse(RechargeResult result) {
			// The four response fields are set as each is read, so a missing key leaves the
			// earlier ones set and skips setOk. The result block's code, msg and orderid are
			// copied only when isSuccess is true; otherwise they stay null.
			if (responseBytes != null && responseBytes.length > 0) {
				try {
					// Decodes with the platform default charset and logs the full body under the
					// tag "test".
					String respStr = new String(responseBytes);
					LogUtil.d("test", "respStr=" + respStr);
					JSONObject res = new JSONObject(respStr);
					JSONObject responseObj = res.getJSONObject("response");
					result.setCode(responseObj.getString("code"));
					result.setMsg(responseObj.getString("message"));
					result.setData(responseObj.getString("message_cn"));
					result.setToken(responseObj.getString("prompt"));
					if (result.isSuccess()) {
						JSONObject results = res.getJSONObject("result");
                        result.setResultCode(results.getString("code"));
                        result.setResultMsg(results.getString("msg"));
                        result.setOrderId(results.getString("orderid"));
					}
                    // Reached only if no read above threw, including the result-block reads on
                    // success.
                    result.setOk(true);
				} catch (Exception e) {

				}
			}
		}
		
	}

	/**
	 * Non-static inner class, so instances need an enclosing RechargeApi2; recharge creates one
	 * per call.
	 */
	public class RechargeResult extends BaseResponse {
		private static final long serialVersionUID = -1799552377648305451L;
        private String resultCode;
        private String resultMsg;
        private String orderId;
        public String getResultMsg() {
            return resultMsg;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultMsg(String resultMsg) {
            this.resultMsg = resultMsg;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

		
	}

}
