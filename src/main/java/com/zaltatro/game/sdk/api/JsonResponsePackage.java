/*
 * Shared base for JSON responses. parseResponse decodes the stored bytes as UTF-8 and copies the
 * response header into the caller's BaseResponse subtype: code, message, message_cn into data and
 * prompt into token. When that header reports success, it passes the whole JSON, re-serialized as
 * a string, to handleResult for subclass-specific parsing. Exceptions are printed and swallowed,
 * so a failed parse leaves the header partially filled.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;

import org.json.JSONObject;

/**
 * JSON解析
 * 
 */
public abstract class JsonResponsePackage<T extends BaseResponse> implements ResponsePackage {
	byte[] content;

	public abstract void handleResult(T response, String dataResult);

	public void parseResponse(T baseResult) {
		if (content != null && content.length > 0) {
			try {
				String str = new String(this.content, "utf-8");

				JSONObject jsonObj = new JSONObject(str);

				JSONObject response = jsonObj.getJSONObject("response");

				baseResult.setCode(response.getString("code"));
				baseResult.setMsg(response.getString("message"));
				baseResult.setData(response.getString("message_cn"));
				baseResult.setToken(response.getString("prompt"));

				// 请求成功时才去解析数据
				if (baseResult.isSuccess()) {
					// 交给子类进行解析
					this.handleResult(baseResult, jsonObj.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getResponseData(Object responseEntity) {
		parseResponse((T) responseEntity);
	}

	@Override
	public void setContext(byte[] content) {
		this.content = content;
	}
}
