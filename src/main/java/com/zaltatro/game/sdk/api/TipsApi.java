/*
 * Fetches a tips document for a user. fetchTips sends the user, device and network values as query
 * parameters, alongside the headers BaseRequest adds. The response stores the body as text and
 * marks the result ok only when the body parses as JSON.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TipsApi {

	public TipsResult fetchTips(String user,String imei,int nettype,String mid,String uuid){
		TipsRequest request = new TipsRequest();
		TipsResult result = new TipsResult();
		ResponsePackage response = new TipsResponse();
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("uid", user);
		params.put("imei", imei);
		params.put("nettype", nettype);
		params.put("mid", mid);
		params.put("uuid", uuid);
		request.setParams(params);
		try {
			KGHttpClient.request(request, response);
			response.getResponseData(result);
		} catch (AppException e) {
			// A transport failure returns null rather than an empty result.
			result = null;
		}
		return result;
	}
	
	static class TipsRequest extends BaseRequest{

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
			return "https://gad.example/game/tips.html?default=aa";
		}
		
		
		
	}
	
	static class TipsResponse implements ResponsePackage{

		private byte[] responseBytes;
		@Override
		public void getResponseData(Object result) {
			parseResponse((TipsResult)result);
		}

		@Override
		public void setContext(byte[] bytes) {
			this.responseBytes = bytes;
		}
		
		public void parseResponse(TipsResult result) {
			if(result != null && responseBytes != null && responseBytes.length > 0){
				try {
					String resp = new String(responseBytes, "utf-8");
					// throws if the body is not valid JSON, leaving the result unset
					JSONObject obj = new JSONObject(resp);
					// Content holds the raw body text, not the parsed object. ok becomes true only
					// after the parse succeeded.
					result.setContent(resp);
					result.setOk(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * content stays null and ok stays unset when the body was empty or not JSON.
	 */
	public static class TipsResult extends BaseResponse{
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
		
	}
	
}
