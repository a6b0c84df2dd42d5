/*
 * Binds a mobile number to a user account by sending the merchant and app ids, the GBK-encoded
 * user name, the mobile number, the SMS check code and a signature to the platform. bindMobile
 * builds the parameters, runs the request through KGHttpClient, and asks BindMobileResponse to
 * decode the bytes it received into a BindMobileResult. Parsing copies the shared response header
 * and, on success, a second code, Chinese message and prompt from the nested result object.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 绑定手机号接口
 */
public class BindMobileApi {
	static class BindMobileRequest extends BaseRequest {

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
			return "https://api.platform.example/index.php?r=mobile/BindMobile";
		}

	}

	static class BindMobileResponse implements ResponsePackage {
		private byte[] content;

		/**
		 * ok is never touched here. Any exception is swallowed silently, leaving the fields copied
		 * before it in place, and null target or missing content leaves the result untouched.
		 */
		public void parseBindMobileResult(BindMobileResult result) {
			if (result != null && this.content != null) {
				if (this.content.length > 0) {
					try {
						String str = new String(this.content, "utf-8");
						JSONObject jsonObj = new JSONObject(str);
						JSONObject response = jsonObj.getJSONObject("response");

						// base data transform
						String code = response.getString("code");
						String message = response.getString("message");
						String message_cn = response.getString("message_cn");
						String prompt = response.getString("prompt");

						// result data transform
						result.setCode(code);
						result.setMsg(message);
						result.setData(message_cn);
						result.setToken(prompt);

						// parse data if success
						if (result.isSuccess()) {
							// The nested result carries its own code, message_cn and prompt,
							// stored in separate fields so the header values copied above are not
							// overwritten.
							JSONObject jsonResult = jsonObj.getJSONObject("result");
							String resultCode = jsonResult.getString("code");
							String messageCn = jsonResult.getString("message_cn");
							String resultPrompt = jsonResult.getString("prompt");
							result.setResultCode(resultCode);
							result.setMessageCn(messageCn);
							result.setPrompt(resultPrompt);
						}
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			parseBindMobileResult((BindMobileResult) responseEntity);
		}

		@Override
		public void setContext(byte[] content) {
			this.content = content;
		}

	}

	public static class BindMobileResult extends BaseResponse {

		private String resultCode;
		private String messageCn;
		private String prompt;

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public void setMessageCn(String messageCn) {
			this.messageCn = messageCn;
		}

		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
	}

	public BindMobileApi() {
	}

	/**
	 * 绑定手机号接口
	 * 
	 * @param merchantId
	 * @param appId
	 * @param userName
	 * @param mobileNum
	 * @param appKey
	 * @param checkCode
	 */
	public BindMobileResult bindMobile(int merchantId, long appId, String userName, String mobileNum, String appKey, String checkCode) {

		BindMobileRequest request = new BindMobileRequest();
		BindMobileResult result = new BindMobileResult();

		ResponsePackage responsePackage = new BindMobileResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Only the user name is URL-encoded, using the GBK charset; the mobile number and check
		// code are sent unchanged.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Mobile", mobileNum);
		params.put("SmsCheckCode", checkCode);
		params.put("Sign", SignUtil.buildSign(merchantId, appId, appKey));

		request.setParams(params);

		// A null return means the request or dispatch threw; parse errors are absorbed inside the
		// response and still yield a non-null result.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
}
