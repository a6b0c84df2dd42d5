/*
 * Fetches a user's consumption records. fetchConsumeRecords signs the merchant and app ids with
 * the app key, adds the GBK-encoded user name, and sends the request through KGHttpClient.
 * ConsumeRecordsResponse decodes the returned bytes and copies the shared response header into a
 * ConsumeRecordsResult. On success it converts each element of the result array into a
 * LoginCredential whose fields carry the payment data.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.LoginCredential;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取消费记录接口
 */
public class ConsumeRecordsApi {
	static class ConsumeRecordsRequest extends BaseRequest {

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
			return "https://api.platform.example/index.php?r=Consume/ConsumeRecords";
		}

	}

	static class ConsumeRecordsResponse implements ResponsePackage {
		private byte[] content;

		/**
		 * Filled during parsing and handed to the result by reference once the loop finishes; each
		 * parse appends to it, so one response instance serves one request, as fetchConsumeRecords
		 * does.
		 */
		private ArrayList<LoginCredential> records = new ArrayList<LoginCredential>();

		public void parseConsumeRecords(ConsumeRecordsResult result) {

			if (result != null && this.content != null) {
				// 当有正确返回数据的时候才去解析，不然可以直接走结果了。
				if (this.content.length > 0) {
					try {

						String str = new String(this.content, "utf-8");

						JSONObject jsonObj = new JSONObject(str);

						JSONObject response = jsonObj.getJSONObject("response");

						// 获取base数据
						String code = response.getString("code");
						String message = response.getString("message");
						String message_cn = response.getString("message_cn");
						String prompt = response.getString("prompt");

						result.setCode(code);
						result.setMsg(message);
						result.setData(message_cn);
						result.setToken(prompt);

						if (result.isSuccess()) {
							// 获取result数据
							JSONArray arr = jsonObj.getJSONArray("result");
							JSONObject json = null;
							// Each record reuses LoginCredential fields: PayType becomes account,
							// Money becomes password, PayOption becomes token and PayTime becomes
							// session id. A missing key throws, ends the loop and skips
							// setRecords, so the result keeps its own empty list even if earlier
							// records were parsed.
							for (int i = 0; i < arr.length(); i++) {

								json = arr.getJSONObject(i);
								String PayType = json.getString("PayType");
								String Money = json.getString("Money");
								String PayOption = json.getString("PayOption");
								// Only the text before the first space is kept, e.g. "X Y" becomes
								// "X"; a value without spaces is kept whole.
								String PayTime = json.getString("PayTime").split(" ")[0];

								LoginCredential record = new LoginCredential();
								record.setAccount(PayType);
								record.setPassword(Money);
								record.setToken(PayOption);
								record.setSessionId(PayTime);
								records.add(record);
							}
							result.setRecords(records);
						}

					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			parseConsumeRecords((ConsumeRecordsResult) responseEntity);

		}

		@Override
		public void setContext(byte[] content) {
			this.content = content;
		}

	}

	public static class ConsumeRecordsResult extends BaseResponse {

		/**
		 * Starts as an empty list, so getRecords is non-null unless setRecords is given null.
		 */
		private ArrayList<LoginCredential> records = new ArrayList<LoginCredential>();

		public ArrayList<LoginCredential> getRecords() {
			return records;
		}

		public void setRecords(ArrayList<LoginCredential> records) {
			this.records = records;
		}
	}

	public ConsumeRecordsApi() {
	}

	/**
	 * 获取消费记录接口
	 * 
	 * @param merchantId
	 * @param appId
	 * @param username
	 * @param appKey
	 */
	public ConsumeRecordsResult fetchConsumeRecords(int merchantId, long appId, String username, String appKey) {

		ConsumeRecordsRequest request = new ConsumeRecordsRequest();
		ResponsePackage responsePackage = new ConsumeRecordsResponse();

		ConsumeRecordsResult result = new ConsumeRecordsResult();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("UserName", UrlEncodeUtil.encode(username, "gbk"));
		params.put("Sign", SignUtil.buildSign(merchantId, appId, appKey));

		request.setParams(params);

		// Null comes back only when the request or dispatch throws; when content is missing or
		// fails to parse, the result still returns with an empty record list.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
}
