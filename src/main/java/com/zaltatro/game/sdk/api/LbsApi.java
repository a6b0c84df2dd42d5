/*
 * Sends a player's location, score, account and role to a location endpoint. submitLocation
 * URL-encodes the text fields, signs the request with a hash of the account plus a key from
 * SignKeyUtil, and runs it through KGHttpClient. The response is kept as raw text and not parsed.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SignKeyUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;

import java.util.HashMap;

import org.apache.http.HttpEntity;

public class LbsApi {
	
	public LbsResult submitLocation(String province, String city,
			double longitude, double latitude, int score, String account,
			String role,int gameid) {
		
		LbsRequest request = new LbsRequest();
		LbsResult result = new LbsResult();
		ResponsePackage response = new LbsResponse();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The encoding happens here because BaseRequest appends values to the query string
		// unchanged.
		params.put("province", UrlEncodeUtil.encode(province, "utf-8"));
		params.put("city", UrlEncodeUtil.encode(city, "utf-8"));
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("score", score);
		params.put("account", UrlEncodeUtil.encode(account, "utf-8"));
		params.put("role", UrlEncodeUtil.encode(role, "utf-8"));
		params.put("gameid", gameid);
		
		// The hash covers the raw account joined with the key, while the parameter carries the
		// encoded account. The hex digest is lowercased before it is sent.
		String dataHash = SignUtil2.md5Hex(account + SignKeyUtil.getKey());
		String sig = dataHash.toLowerCase();
		params.put("Sign", sig);
		request.setParams(params);
		try {
			KGHttpClient.request(request, response);
			response.getResponseData(result);
		} catch (AppException e) {
			// A transport failure gives null. Otherwise a result is always returned, even if it is
			// empty.
			result = null;
		}
		
		return result;
		
	}

	static class LbsRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Lbs/Index";
		}

	}
	
	static class LbsResponse implements ResponsePackage {

		private byte[] responseBytes;
		
		@Override
		public void getResponseData(Object result) {
			parseResponse((LbsResult)result);
		}

		@Override
		public void setContext(byte[] bytes) {
			responseBytes = bytes;
		}
		
		/**
		 * Stores the whole UTF-8 body as the response string. A decoding failure is silently
		 * ignored, and the ok flag is never set here.
		 */
		public void parseResponse(LbsResult result) {
			if (result != null && responseBytes != null && responseBytes.length > 0) {
				try {
					String resp = new String(responseBytes, "utf-8");
					result.setResponse(resp);
				} catch (Exception e) {}
			}
		}
	}
	
	public static class LbsResult extends BaseResponse {
		private static final long serialVersionUID = 1L;
		private String response;
		public String getResponse() {
			return response;
		}
		public void setResponse(String response) {
			this.response = response;
		}
	}
}
