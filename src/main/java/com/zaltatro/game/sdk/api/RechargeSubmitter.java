/*
 * Submits a recharge order built from a RankItem and returns the server's reply, including a tn
 * value on success, as a RechargeResult. recharge maps the item's fields to request parameters,
 * sends RechargeRequest through KGHttpClient.request with a RechargeResponse, then has the
 * response fill the result. RechargeResult and RechargeResponse are inner, non-static classes, so
 * they exist only through a RechargeSubmitter instance.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RechargeSubmitter {

	private class RechargeRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Recharge/Recharge";
		}
	}

	private class RechargeResponse implements ResponsePackage {

		private byte[] responseBytes;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((RechargeResult) obj);
		}

		@Override
		public void setContext(byte[] responseBytes) {
			this.responseBytes = responseBytes;
		}

		/**
		 * Decodes the bytes with the platform default charset, logs the text, copies the header
		 * fields, and reads result.tn only when the stored code counts as success.
		 */
		public void parseResponse(RechargeResult responseResult) {
			if (responseBytes == null) {
				return;
			}
			int length = responseBytes.length;
			if (length <= 0)
				return;
			String respStr;
			try {
				respStr = new String(responseBytes);
				LogUtil.d("test", "respStr=" + respStr);
				JSONObject resultObj = new JSONObject(respStr);
				JSONObject responseObj = resultObj.getJSONObject("response");
				String code = responseObj.getString("code");
				String msg = responseObj.getString("message");
				String data = responseObj.getString("message_cn");
				String token = responseObj.getString("prompt");

				responseResult.setCode(code);
				responseResult.setMsg(msg);
				responseResult.setData(data);
				responseResult.setToken(token);
				// isSuccess comes from BaseResponse and works on the code just stored; when it is
				// false the body needs no result object.
				if (responseResult.isSuccess()) {
					JSONObject dataObj = resultObj.getJSONObject("result");
					String tn = dataObj.getString("tn");
					responseResult.setTn(tn);
				}
				responseResult.setOk(true);
			} catch (Exception e) {
				// decode exception
			}
		}

	}

	/**
	 * Inner class, so code outside RechargeSubmitter needs an enclosing instance to create one.
	 */
	public class RechargeResult extends BaseResponse {

		private static final long serialVersionUID = -7274171783698114085L;
		private String tn;

		public String getTn() {
			return tn;
		}

		public void setTn(String tn) {
			this.tn = tn;
		}
	}

	/**
	 * rechargeInfo must be non-null, since every getter is called on it. User name, role and the
	 * optional extensions are GBK URL-encoded; the ids and amounts go in as returned.
	 */
	public RechargeResult recharge(RankItem rechargeInfo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MerchantId", rechargeInfo.getMerchantId());
		map.put("AppId", rechargeInfo.getAppId());
		map.put("mChannelId", rechargeInfo.getChannelId());
		map.put("UserName", UrlEncodeUtil.encode(rechargeInfo.getUserName(),
				"gbk"));
		map.put("OutOrderId", rechargeInfo.getOrderId());
		map.put("GameId", rechargeInfo.getGameId());
		map.put("ServerId", rechargeInfo.getServerId());
		// The server keys differ from the RankItem getters: DirectCharge takes the item's rank and
		// cardtype its label.
		map.put("DirectCharge", rechargeInfo.getRank());
		map.put("Money", rechargeInfo.getMoney());
		map.put("ChargeType", rechargeInfo.getChargeType());
		map.put("cardtype", rechargeInfo.getLabel());
		map.put("Role", UrlEncodeUtil.encode(rechargeInfo.getRoleName(), "gbk"));
		// Signed with the item's app key, from merchant id and app id only.
		String sign = SignUtil.buildSign(rechargeInfo.getMerchantId(),
				rechargeInfo.getAppId(), rechargeInfo.getAppKey());
		map.put("Sign", sign);

		// Extensions are added only when non-empty, so a null or "" value is left out of the
		// request rather than sent blank.
		if (!TextUtils.isEmpty(rechargeInfo.getExtension1())) {
			map.put("Extension1", UrlEncodeUtil.encode(
					rechargeInfo.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(rechargeInfo.getExtension2())) {
			map.put("Extension2", UrlEncodeUtil.encode(
					rechargeInfo.getExtension2(), "gbk"));
		}

		RechargeRequest request = new RechargeRequest();
		ResponsePackage rp = new RechargeResponse();
		RechargeResult responseResult = new RechargeResult();
		request.setParams(map);
		try {
			KGHttpClient.request(request, rp);
			rp.getResponseData(responseResult);
		} catch (AppException e) {
			responseResult = null;
			e.printStackTrace();
		}
		return responseResult;
	}

}
