/*
 * Asks the server for a user's kbleft value and returns it in a QueryKbResult. queryKb builds the
 * signed parameter map and sends it through KGHttpClient with a QueryKbResponse as receiver. It
 * then has that receiver parse the stored body into a fresh result. Only an AppException from the
 * request or parse step becomes a null return; other runtime exceptions reach the caller.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 
 * 酷币查询接口
 * 
 */
public class QueryKbApi {

	public QueryKbResult queryKb(int merchantId, long appId, String appKey,
			String userName, String password, int source, long tAppId) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		// The signature covers merchantId, appId and appKey only; source, TappId and the password
		// are not part of it.
		params.put("Sign", SignUtil.buildSign(merchantId,
				appId, appKey));
		params.put("source", source);
		params.put("TappId", tAppId);
		// source 为 0 时密码先加密再编码，否则原样传递
		if (source == 0) {
			params.put("Password",
					UrlEncodeUtil.encode(PasswordUtil.encrypt(password), "GBK"));
		} else {
			params.put("Password", password);
		}
		QueryKbRequest request = new QueryKbRequest();
		ResponsePackage pkg = new QueryKbResponse();
		QueryKbResult result = new QueryKbResult();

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

	private class QueryKbRequest extends BaseRequest {

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=NewSdk/querykb";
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

	private class QueryKbResponse implements ResponsePackage {
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object body) {
			parseResponse((QueryKbResult) body);
		}

		@Override
		public void setContext(byte[] bodyBuffer) {
			this.responseBytes = bodyBuffer;
		}

		public void parseResponse(QueryKbResult result) {
			// The setters run as each key is read, so a missing key stops the work partway. For
			// example, a response block without "prompt" leaves code, msg and data set, but no
			// token and no setOk call. kbLeft comes from the top-level "result" object, and only
			// when isSuccess reports true.
			if (responseBytes != null && responseBytes.length > 0) {
				try {
					// Decodes with the platform default charset, unlike the explicit UTF-8 used
					// for password changes.
					String respStr = new String(responseBytes);
					// Logs the whole raw body under the tag "test".
					LogUtil.d("test", "respStr=" + respStr);
					JSONObject res = new JSONObject(respStr);
					JSONObject responseObj = res.getJSONObject("response");
					result.setCode(responseObj.getString("code"));
					result.setMsg(responseObj.getString("message"));
					result.setData(responseObj.getString("message_cn"));
					result.setToken(responseObj.getString("prompt"));
					if (result.isSuccess()) {
						JSONObject results = res.getJSONObject("result");
						result.setKbLeft(results.getString("kbleft"));
					}
		            // Reached only when every read above succeeded, including the result block in
		            // the success case.
		            result.setOk(true);
				} catch (Exception e) {
				}
			}
		}
		
	}

	/**
	 * As a non-static inner class, QueryKbResult can only be created through a QueryKbApi
	 * instance, which queryKb does implicitly.
	 */
	public class QueryKbResult extends BaseResponse {
		private static final long serialVersionUID = 4259071806346641563L;
		private String kbLeft;
		
		public String getKbLeft() {
			return kbLeft;
		}

		public void setKbLeft(String kbLeft) {
			this.kbLeft = kbLeft;
		}
	}

}
