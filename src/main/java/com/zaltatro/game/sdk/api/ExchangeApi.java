/*
 * Fetches exchange settings for a merchant and app. getExchangeInfo builds a signed parameter map,
 * hands an ExchangeRequest and ExchangeResponse to KGHttpClient, then has the response fill an
 * ExchangeResult. Parsing copies the response header fields first. On success it builds a map of
 * range lists, keyed by the charge_* names and "game", using parseRanges.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.ScreenMetrics;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeApi {

	public ExchangeResult getExchangeInfo(int merchantid, long appId,
			String appKey, int gameid, String chargeType) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantid);
		params.put("AppId", appId);
		params.put("GameId", gameid);
		params.put("ChargeType", chargeType);
		params.put("sdkversion", GameSdk.getAppType() + "");

		// The signature comes from the merchant id, app id and app key. The app key itself is
		// never put into the parameters.
		String sign = SignUtil.buildSign(merchantid, appId, appKey);
		params.put("Sign", sign);
		ExchangeRequest req = new ExchangeRequest();
		ResponsePackage resp = new ExchangeResponse();
		ExchangeResult result = new ExchangeResult();
		req.setParams(params);

		// Only an AppException turns the result into null. Parse failures are swallowed, so the
		// caller can get a non-null result whose ok flag was never set.
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(result);
		} catch (AppException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private class ExchangeRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Game/Exchange";
		}

	}

	private class ExchangeResponse implements ResponsePackage {

		private byte[] responseBytes;

		@Override
		public void getResponseData(Object result) {
			parseResponse((ExchangeResult) result);
		}

		@Override
		public void setContext(byte[] bytes) {
			this.responseBytes = bytes;
		}

		public void parseResponse(ExchangeResult result) {
			// A null or empty body leaves the result exactly as constructed.
			if (null != responseBytes && responseBytes.length > 0) {
				try {
					String respStr = new String(responseBytes);
					LogUtil.d("test", "respStr=" + respStr);
					JSONObject response = new JSONObject(respStr);
					// Code, message, message_cn (stored as data) and prompt (stored as token) are
					// required. A missing one throws, and the catch below leaves the result partly
					// filled.
					JSONObject resp = response
							.getJSONObject("response");
					String code = resp.getString("code");

					result.setCode(code);
					String msg = resp.getString("message");
					result.setMsg(msg);
					String message_cn = resp
							.getString("message_cn");
					result.setData(message_cn);
					String prompt = resp.getString("prompt");
					result.setToken(prompt);
					// All five charge_* arrays, describe, game and coinname must be present under
					// "result". A missing key throws before setOk, while code and messages stay
					// set.
					if (result.isSuccess()) {
						HashMap<String, ArrayList<ScreenMetrics>> rangesmap = new HashMap<String, ArrayList<ScreenMetrics>>();
						JSONObject globalrange = response
								.getJSONObject("result");
						JSONArray range1 = globalrange.getJSONArray("charge_28");
						rangesmap.put("charge_28", parseRanges(range1));
						JSONArray range2 = globalrange.getJSONArray("charge_29");
						rangesmap.put("charge_29", parseRanges(range2));
						JSONArray range3 = globalrange.getJSONArray("charge_34");
						rangesmap.put("charge_34", parseRanges(range3));
						JSONArray range4 = globalrange.getJSONArray("charge_0");
						rangesmap.put("charge_0", parseRanges(range4));
						JSONArray range5 = globalrange.getJSONArray("charge_999");
						rangesmap.put("charge_999", parseRanges(range5));

						String describe = globalrange.getString("describe");
						result.setDescribe(describe);
						JSONArray rangeGame = globalrange.getJSONArray("game");
						rangesmap.put("game", parseRanges(rangeGame));
						
						String coinName = globalrange.getString("coinname");
						result.setRanges(rangesmap);
						result.setCoinName(coinName);
						// Set last, so ok is true only when every field above was read.
						result.setOk(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public class ExchangeResult extends BaseResponse {
		private static final long serialVersionUID = -5905989827340308810L;
		/**
		 * Keyed by "charge_28", "charge_29", "charge_34", "charge_0", "charge_999" and "game". A
		 * value can be null when parseRanges got an empty array or hit a bad entry.
		 */
		private HashMap<String, ArrayList<ScreenMetrics>> ranges;
		private String describe = "";
		private String coinName = "";

		public String getCoinName() {
			return coinName;
		}

		public void setRanges(
				HashMap<String, ArrayList<ScreenMetrics>> ranges) {
			this.ranges = ranges;
		}

		public String getDescribe() {
			return describe;
		}

		public void setCoinName(String coinName) {
			this.coinName = coinName;
		}

		public HashMap<String, ArrayList<ScreenMetrics>> getRanges() {
			return ranges;
		}
		public void setDescribe(String describe){
			this.describe = describe;
		}

	}

	/**
	 * Maps min to width, max to height and percent to density. For example,
	 * {"min":10,"max":-1,"percent":0.5} gives width 10, height Integer.MAX_VALUE and density 0.5.
	 * A null or empty array, or any entry missing a field, returns null rather than a partial
	 * list.
	 */
	private ArrayList<ScreenMetrics> parseRanges(JSONArray ranges) {
		try {
			if (ranges != null && ranges.length() > 0) {
				ArrayList<ScreenMetrics> rangeList = new ArrayList<ScreenMetrics>();
				int size = ranges.length();
				for (int i = 0; i < size; i++) {
					JSONObject each = ranges.getJSONObject(i);
					ScreenMetrics metrics = new ScreenMetrics();

					metrics.setWidth(each.getInt("min"));
					// a max of -1 means no upper bound
					metrics.setHeight(each.getInt("max") == -1 ? Integer.MAX_VALUE
							: each.getInt("max"));
					metrics.setDensity(each.getDouble("percent"));
					rangeList.add(metrics);
				}
				return rangeList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
