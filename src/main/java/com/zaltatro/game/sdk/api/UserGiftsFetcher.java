/*
 * Fetches one page of the gifts tied to a user and turns it into a ProductFilterResult.
 * fetchUserGifts builds the parameter map including the device id, runs UserGiftsRequest through
 * KGHttpClient.request with a UserGiftsResponse, then has that response fill the result. Parsing
 * mirrors the general gift list, but each entry carries only id, name, content, icon and card
 * number.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.ProductFilterResult;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserGiftsFetcher {

	private class UserGiftsRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Gift/UserGiftsList";
		}
	}

	private class UserGiftsResponse implements ResponsePackage {

		private byte[] responseBytes;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((ProductFilterResult) obj);
		}

		@Override
		public void setContext(byte[] responseBytes) {
			this.responseBytes = responseBytes;
		}

		/**
		 * Logs the decoded text, copies the header fields for any body that decodes, and builds
		 * the list only for code "0". For example, a code "0" body with an empty result array
		 * yields an empty list and ok true, while code "2" leaves products unset and ok at its
		 * default.
		 */
		public void parseResponse(ProductFilterResult result) {
			if (result == null || responseBytes == null) {
				return;
			}
			int length = responseBytes.length;
			if (length <= 0)
				return;
			String respStr;
			try {
				respStr = new String(responseBytes, "utf-8");
				LogUtil.d("GiftbagListResponsePackage", "get:" + respStr);
				JSONObject resultObj = new JSONObject(respStr);
				JSONObject responseObj = resultObj.getJSONObject("response");
				String code = responseObj.getString("code");
				String msg = responseObj.getString("message");
				String data = responseObj.getString("message_cn");
				String token = responseObj.getString("prompt");
				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);
				if (!TextUtils.isEmpty(code)
						&& "0".equalsIgnoreCase(code)) {
					JSONArray jsonArray = resultObj.getJSONArray("result");
					if (jsonArray != null) {
						ArrayList<ProductInfo> infos = new ArrayList<ProductInfo>();
						int size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ProductInfo productInfo = new ProductInfo();
							long recordId = jsonObject.getLong("id");
							productInfo.setRecordId(Long.valueOf(recordId));
							String productName = jsonObject
									.getString("giftname");
							productInfo.setGiftName(productName);
							String giftcode = jsonObject
									.getString("giftcontent");
							productInfo.setContent(giftcode);
							String icon = jsonObject.getString("img85x85");
							productInfo.setIconUrl(icon);
							String productPrice = jsonObject
									.getString("existscardnumber");
							productInfo.setCardNumber(productPrice);
							// A JSON null card number reads back as the text "null" from getString
							// and is replaced with an empty string.
							if ("null".equals(productInfo.getCardNumber())) {
								productInfo.setCardNumber("");
							}
							infos.add(productInfo);
						}
						// Reached only if every entry parsed; one bad entry drops the whole list
						// and leaves ok unset.
						result.setOk(true);
						result.setProducts(infos);
					}
				}
			} catch (Exception e) {
				// decode exception
			}
		}
	}

	/**
	 * Returns null only on AppException from the request; other exceptions propagate to the
	 * caller.
	 */
	public ProductFilterResult fetchUserGifts(int page, int pageSize,
			int merchantId, long appId, String prikey, int gameid, String userName) {
		
		// The device id comes from SignUtil using GameSdk's app context and is sent as imei.
		String imei = SignUtil.getDeviceId(GameSdk.getAppContext());
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("pagesize", pageSize);
		map.put("merchantid", merchantId);
		map.put("appid", appId);
		map.put("platform", 1);
		map.put("imei", imei);
		map.put("username", userName);
		map.put("sdkversion", GameSdk.getAppType());
		map.put("gameid", gameid);
		String sign = SignUtil.buildSign(merchantId, appId, prikey);
		// The sign is built from merchant id, app id and key only and is lowercased before
		// sending, as for the general gift list.
		map.put("sign", sign.toLowerCase());
		UserGiftsRequest request = new UserGiftsRequest();
		ResponsePackage rp = new UserGiftsResponse();
		ProductFilterResult result = new ProductFilterResult();
		request.setParams(map);
		try {
			KGHttpClient.request(request, rp);
			rp.getResponseData(result);
		} catch (AppException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
}
