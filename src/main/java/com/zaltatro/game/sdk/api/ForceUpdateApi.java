/*
 * Fetches update information for a package. fetchForceUpdate sends merchant, app, channel, game,
 * package name and a derived sign, and the response object turns the stored body into a
 * ForceUpdateResult. Envelope fields are always copied to the base result. On success the result
 * object is mapped into a ForceUpdateInfo with version code, forced flag, download link, update
 * text, banner, app and package names, file size and link URL. Info and the ok flag are set only
 * after every key is read, so one missing key leaves info null.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ForceUpdateApi {

	public static class ForceUpdateResult extends BaseResponse {
		private static final long serialVersionUID = 1873946247962873723L;

		private ForceUpdateInfo info;

		/**
		 * @return the info
		 */
		public ForceUpdateInfo getInfo() {
			return info;
		}

		/**
		 * @param info
		 *            the info to set
		 */
		public void setInfo(ForceUpdateInfo info) {
			this.info = info;
		}

	}

	static class ForceUpdateRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Game/ForceUpdate";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	static class ForceUpdateResponse implements ResponsePackage {

		/**
		 * Body bytes saved by setContext; parseResponse does nothing while this is null or empty.
		 */
		private byte[] data;

		@Override
		public void getResponseData(Object object) {
			parseResponse((ForceUpdateResult) object);
		}

		@Override
		public void setContext(byte[] cxt) {
			data = cxt;
		}

		public void parseResponse(ForceUpdateResult result) {
			if (result == null || data == null || data.length <= 0) {
				return;
			}

			try {
				String respStr = new String(data, "utf-8");
				// Logs the whole decoded body at debug level before parsing.
				LogUtil.d(ForceUpdateApi.class.getSimpleName(), "ResetPassword:" + respStr);
				JSONObject json = new JSONObject(respStr);

				JSONObject response = json.getJSONObject("response");
				String code = response.getString("code");
				String msg = response.getString("message");
				// Shadows the byte field; this local is the message_cn text.
				String data = response.getString("message_cn");
				String token = response.getString("prompt");

				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);

				if (result.isSuccess()) {
					ForceUpdateInfo info = new ForceUpdateInfo();
					JSONObject result2 = json.getJSONObject("result");
					info.setVersionCode(result2.getInt("versioncode"));
					// getBoolean accepts a JSON boolean or the strings "true" and "false"; any
					// other value throws and ends the parse.
					info.setForced(result2.getBoolean("isupdate"));
					info.setDownloadUrl(result2.getString("packageaddress"));
					info.setUpdateContent(result2.getString("updatecontent"));
					info.setBannerTitle(result2.getString("bannertitle"));
					info.setBannerUrl(result2.getString("bannerurl"));
					info.setAppName(result2.getString("appname"));
					info.setPackageName(result2.getString("packagename"));
					// getLong reads filesize as a 64-bit value, so sizes above 2 GB still fit.
					info.setFileSize(result2.getLong("filesize"));
					info.setLinkUrl(result2.getString("linkurl"));

					result.setInfo(info);
					result.setOk(true);
				}

			} catch (Exception e) {
				// Parse errors are swallowed; the caller sees the base fields already set but gets
				// no info and no ok flag from this method.
				return;
			}

		}
	}

	/**
	 * 检查强制更新
	 * 
	 * @param channelId 渠道id
	 * @param gameId 游戏ID
	 * @param packageName 包名
	 * @param sign 用于生成签名
	 */
	public ForceUpdateResult fetchForceUpdate(int merchantId, long appId, int channelId, int gameId, String packageName,
			String sign) {
		ForceUpdateRequest request = new ForceUpdateRequest();
		ForceUpdateResponse response = new ForceUpdateResponse();
		ForceUpdateResult result = new ForceUpdateResult();
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("channelid", channelId);
		params.put("gameid", gameId);
		params.put("packagename", packageName);
		params.put("Sign", SignUtil.buildSign(merchantId, appId, sign));

		request.setParams(params);
		try {
			KGHttpClient.request(request, response);
			response.getResponseData(result);

		} catch (Exception e) {
			// Only an exception from the request or parse calls reaches here, and the caller then
			// gets null instead of a result.
			result = null;
		}

		return result;
	}
}
