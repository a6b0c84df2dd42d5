/*
 * Sends a message action with message ids, paging and credentials for an account and reports the
 * envelope outcome. requestMessageAction chooses how the password is sent from source and posts
 * through KGHttpClient. The response object then parses the stored body into a
 * MessageActionResult, which adds no fields to BaseResponse.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageActionApi {

	public class MessageActionResult extends BaseResponse {

	}

	private class MessageActionRequest extends BaseRequest {
		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=NewSdkKuGou/messageaction";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
	}

	private class MessageActionResponse implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object object) {
			parseResponse((MessageActionResult) object);
		}

		@Override
		public void setContext(byte[] data) {
			// The parameter shares the field's name, so this. is needed to store it.
			this.data = data;
		}

		public void parseResponse(MessageActionResult result) {
			if (data == null || data.length <= 0) {
				return;
			}

			try {
				String respStr = new String(data, "utf-8");
				JSONObject json = new JSONObject(respStr);

				JSONObject response = json.getJSONObject("response");
				String code = response.getString("code");
				String msg = response.getString("message");
				// Shadows the byte field; holds message_cn.
				String data = response.getString("message_cn");
				String token = response.getString("prompt");

				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);

				if (result.isSuccess()) {
					// a missing result object aborts the parse before setOk
					@SuppressWarnings("unused")
					JSONObject result2 = json.getJSONObject("result");
				}
				// Reached for failure codes too, so ok reports a parsed envelope, not a successful
				// action.
				result.setOk(true);
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * @param appId
	 *            应用id
	 * @param userName
	 *            通行证帐号
	 * @param action
	 *            操作
	 * @param messageIds
	 *            消息id
	 * @param password
	 *            通行证密码
	 * @param source
	 *            为0时密码先加密再提交，否则需带上 tAppId
	 * @param tAppId
	 *            第三方 SDK 的应用 ID，source==0 时不传
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页多少条
	 */
	public MessageActionResult requestMessageAction(long appId, String userName, String action, String messageIds,
			String password, int source, long tAppId, int page, int pageSize) {
		// Starts null; any AppException caught below makes the method return null.
		MessageActionResult result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appid", appId);
			params.put("Action", action);
			params.put("messageIds", messageIds);
			params.put("username", UrlEncodeUtil.encode(userName, "gbk"));
			params.put("source", source);
			params.put("page", page);
			params.put("pagesize", pageSize);

			// With source 0 the password is encrypted by PasswordUtil, then GBK URL-encoded, and
			// no tAppId is sent. Any other source sends the password as given plus tAppId; for
			// example, source 2 with tAppId 5 adds tAppId=5 and the raw password.
			if (source == 0) {
				String pwd = PasswordUtil.encrypt(password);
				String encodedPwd = UrlEncodeUtil.encode(pwd, "GBK");
				params.put("Password", encodedPwd);
			} else {
				params.put("Password", password);
				params.put("tAppId", tAppId);
			}
			MessageActionRequest request = new MessageActionRequest();
			MessageActionResponse response = new MessageActionResponse();
			result = new MessageActionResult();

			request.setParams(params);
			KGHttpClient.request(request, response);
			response.getResponseData(result);
		} catch (AppException e) {
			// Only AppException is caught; other runtime exceptions propagate.
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
