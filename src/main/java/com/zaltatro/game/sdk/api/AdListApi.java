/*
 * Fetches the single-ad list from the platform and turns it into two lists of UserInfo objects.
 * fetchAdList reads the merchant, app and game ids and the app key from GameSdk, signs them, and
 * hands an AdListRequest and an AdListResponse to KGHttpClient.request. The response object keeps
 * the raw bytes passed to setContext, and getResponseData then decodes them into the caller's
 * AdListResult. It copies the shared response header first and, on success, the ad1 and ad2
 * arrays. The result is null only when the request or the dispatch throws.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.UserInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取广告列表接口
 */
public class AdListApi {
	static class AdListRequest extends BaseRequest {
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
			return "https://api.platform.example/index.php?r=Ad/SingleAdList";
		}
	}

	static class AdListResponse implements ResponsePackage {
		private byte[] content;

		/**
		 * Builds one UserInfo per element of the named array, reusing UserInfo fields as ad slots:
		 * adid goes to user id, adname to user name, imgurl to nickname, adurl to token, timespan
		 * to level and extend1 to avatar. Keys that are absent or JSON null are left unset.
		 * Returns null, not an empty list, when the node is missing, null or has zero elements,
		 * and also when any element fails to parse, since the exception is caught and the partly
		 * built list is dropped.
		 */
		private static ArrayList<UserInfo> parseAdList(JSONObject result, String nodeName) {
			try {
				if (!result.isNull(nodeName)) {
					JSONArray jsonArray = result.getJSONArray(nodeName);

					int len = jsonArray.length();
					if (len > 0) {
						ArrayList<UserInfo> adList1 = new ArrayList<UserInfo>();
						for (int i = 0; i < len; i++) {
							UserInfo userInfo = new UserInfo();
							JSONObject ad = jsonArray.getJSONObject(i);

							// parse ad nodes
							if (!ad.isNull("adid")) {
								userInfo.setUserId(ad.getInt("adid"));
							}
							if (!ad.isNull("adname")) {
								userInfo.setUserName(ad.getString("adname"));
							}
							if (!ad.isNull("imgurl")) {
								userInfo.setNickName(ad.getString("imgurl"));
							}
							if (!ad.isNull("adurl")) {
								userInfo.setToken(ad.getString("adurl"));
							}
							if (!ad.isNull("timespan")) {
								userInfo.setLevel(ad.getInt("timespan"));
							}
							if (!ad.isNull("extend1")) {
								userInfo.setAvatar(ad.getString("extend1"));
							}
							adList1.add(userInfo);
						}

						return adList1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		public void parseAdResponse(AdListResult adListResult) {
			// Nothing is written when the target is null or no bytes were supplied through
			// setContext; the caller then gets a result with its header fields unset and ok never
			// set.
			if (adListResult != null && this.content != null) {
				if (this.content.length > 0) {
					try {
						String str = new String(this.content, "utf-8");
						LogUtil.d("test", "AdTask:" + str);
						JSONObject jsonObj = new JSONObject(str);
						JSONObject response = jsonObj.getJSONObject("response");

						// base data transform
						String code = response.getString("code");
						String message = response.getString("message");
						String message_cn = response.getString("message_cn");
						String prompt = response.getString("prompt");

						// result data transform
						adListResult.setCode(code);
						adListResult.setMsg(message);
						// The header maps message_cn into data and prompt into token, so those
						// fields hold message text.
						adListResult.setData(message_cn);
						adListResult.setToken(prompt);
						// parse data if success
						if (adListResult.isSuccess()) {
							JSONObject resultJson = jsonObj.getJSONObject("result");

							adListResult.setAds1(parseAdList(resultJson, "ad1"));
							adListResult.setAds2(parseAdList(resultJson, "ad2"));
						}

						// ok is set only when every step above completed; a missing header key or
						// result object throws, skips this line and keeps whatever header fields
						// were already copied.
						adListResult.setOk(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			parseAdResponse((AdListResult) responseEntity);
		}

		@Override
		public void setContext(byte[] content) {
			this.content = content;
		}
	}

	/**
	 * 广告列表结果实体
	 * 
	 */
	public static class AdListResult extends BaseResponse {

		private static final long serialVersionUID = 1L;

		private ArrayList<UserInfo> ads1;
		private ArrayList<UserInfo> ads2;

		public ArrayList<UserInfo> getAds1() {
			return ads1;
		}

		public void setAds1(ArrayList<UserInfo> ads1) {
			this.ads1 = ads1;
		}

		public ArrayList<UserInfo> getAds2() {
			return ads2;
		}

		public void setAds2(ArrayList<UserInfo> ads2) {
			this.ads2 = ads2;
		}
	}

	public AdListApi() {
	}

	/**
	 * 获取广告接口
	 */
	public AdListResult fetchAdList() {

		AdListRequest request = new AdListRequest();
		AdListResult result = new AdListResult();

		ResponsePackage responsePackage = new AdListResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		int merchantId = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		int gameId = GameSdk.getGameId();
		String appKey = GameSdk.getAppKey();

		params.put("merchantid", merchantId);
		params.put("appid", appId);
		params.put("gameid", gameId);
		// type is sent as the string "0", while the ids go in as numbers.
		params.put("type", "0");
		// The signature is built only from merchant id, app id and app key; gameid and type do not
		// enter it.
		params.put("sign", SignUtil.buildSign(merchantId, appId, appKey));

		request.setParams(params);

		// JSON errors never reach here because parseAdResponse catches its own, so only failures
		// from the request or the cast turn the result into null.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

}
