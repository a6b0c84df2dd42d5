/*
 * Submits a recharge order. recharge turns an ExtraGameInfo into request parameters, sends them
 * through KGHttpClient, and lets RechargeResponse decode the reply into a RechargeResult. Decoding
 * copies the shared response header and, on success, the nested result code, message and order id.
 * The request, response and result types are non-static inner classes, so each instance needs an
 * enclosing RechargeApi.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.ExtraGameInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RechargeApi {
	private class RechargeRequest extends BaseRequest {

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
			return "https://api.platform.example/index.php?r=Recharge/Recharge";
		}

	}

	private class RechargeResponse implements ResponsePackage {
		private byte[] content;

		public void parseRechargeResult(RechargeResult rechargeResult) {

			if (this.content != null && this.content.length > 0) {
				try {
					// No charset is passed, so the bytes are decoded with the platform default
					// charset.
					String str = new String(this.content);
					LogUtil.d("test", "respStr=" + str);
					JSONObject jsonObj = new JSONObject(str);
					JSONObject response = jsonObj.getJSONObject("response");

					// 获取base数据
					String code = response.getString("code");
					String message = response.getString("message");
					String message_cn = response.getString("message_cn");
					String prompt = response.getString("prompt");

					rechargeResult.setCode(code);
					rechargeResult.setMsg(message);
					rechargeResult.setData(message_cn);
					rechargeResult.setToken(prompt);

					// A missing nested key throws before setOk, so ok stays unset; all exceptions
					// are swallowed silently and the fields already copied remain.
					if (rechargeResult.isSuccess()) {
						// 获取result数据
						JSONObject result = jsonObj.getJSONObject("result");
						String rcode = result.getString("code");
						String msg = result.getString("msg");
						String orderId = result.getString("orderid");
						rechargeResult.setResultCode(rcode);
						rechargeResult.setResultMsg(msg);
						rechargeResult.setOrderId(orderId);
					}

					rechargeResult.setOk(true);

				} catch (Exception e) {
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			parseRechargeResult((RechargeResult) responseEntity);
		}

		@Override
		public void setContext(byte[] context) {
			this.content = context;
		}

	}

	public class RechargeResult extends BaseResponse {

		private static final long serialVersionUID = 317187261252464570L;

		private String resultCode;
		private String resultMsg;
		private String orderId;

		public String getResultCode() {
			return resultCode;
		}

		public String getResultMsg() {
			return resultMsg;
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

	public RechargeResult recharge(ExtraGameInfo extraGameInfo) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", extraGameInfo.getMerchantId());
		params.put("AppId", extraGameInfo.getAppId());
		params.put("mChannelId", extraGameInfo.getChannelId());
		params.put("UserName", UrlEncodeUtil.encode(extraGameInfo.getUserName(), "gbk"));
		params.put("OutOrderId", extraGameInfo.getOrderId());
		params.put("GameId", extraGameInfo.getGameId());
		params.put("ServerId", extraGameInfo.getServerId());
		// DirectCharge takes the value returned by getRank.
		params.put("DirectCharge", extraGameInfo.getRank());
		params.put("Money", extraGameInfo.getMoney());
		params.put("ChargeType", extraGameInfo.getChargeType());
		// The user name, the role name and the optional extensions are URL-encoded as GBK; the
		// ids, order id, money and charge type are sent as their getters return them.
		params.put("Role", UrlEncodeUtil.encode(extraGameInfo.getRoleName(), "gbk"));
		// The signature covers only the merchant id, app id and app key.
		params.put("Sign", SignUtil.buildSign(extraGameInfo.getMerchantId(), extraGameInfo.getAppId(), extraGameInfo.getAppKey()));

		// 扩展参数可空
		if (!TextUtils.isEmpty(extraGameInfo.getExtension1())) {
			params.put("Extension1", UrlEncodeUtil.encode(extraGameInfo.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(extraGameInfo.getExtension2())) {
			params.put("Extension2", UrlEncodeUtil.encode(extraGameInfo.getExtension2(), "gbk"));
		}

		RechargeRequest request = new RechargeRequest();
		ResponsePackage responsePackage = new RechargeResponse();

		RechargeResult result = new RechargeResult();

		request.setParams(params);

		// Only AppException is caught and turned into null; other runtime exceptions from the
		// request or dispatch reach the caller.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (AppException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
