/*
 * Fetches a game's configuration and maps it into a GameConfig. fetchGameInfo signs the merchant
 * and app ids with the app key, adds the game id, and sends the request through KGHttpClient.
 * GameInfoResponse then decodes the stored bytes into a GameInfoResult, copying the shared
 * response header and, on success, every field of the result object. The request, response and
 * result types are non-static inner classes, so each instance needs an enclosing GameInfoApi.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.GameConfig;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 游戏信息获取接口
 */
public class GameInfoApi {
	private class GameInfoRequest extends BaseRequest {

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
			return "https://api.platform.example/index.php?r=game/gameInfo";
		}

	}

	private class GameInfoResponse implements ResponsePackage {
		private byte[] content;

		/**
		 * There is no null check on the target: a null argument throws inside the try and is
		 * swallowed, so nothing is written.
		 */
		public void parseGameInfo(GameInfoResult baseResult) {
			if (this.content != null && this.content.length > 0) {
				try {
					String str = new String(this.content, "utf-8");

					JSONObject jsonObj = new JSONObject(str);

					JSONObject response = jsonObj.getJSONObject("response");

					String code = response.getString("code");
					String message = response.getString("message");
					String message_cn = response.getString("message_cn");
					String prompt = response.getString("prompt");

					baseResult.setCode(code);
					baseResult.setMsg(message);
					baseResult.setData(message_cn);
					baseResult.setToken(prompt);

					if (baseResult.isSuccess()) {
						// Every key is read with a throwing getter, so one missing or mistyped key
						// aborts the mapping, leaves gameInfo null and skips setting ok. The JSON
						// keys feed GameConfig setters whose names differ from them, so follow the
						// pairs as written when adding fields.
						JSONObject result = jsonObj.getJSONObject("result");
						GameConfig gameInfo = new GameConfig();
						gameInfo.setVersionName(result.getString("adapt"));
						gameInfo.setAppKey(result.getString("coinname"));
						gameInfo.setPackageName(result.getString("company"));
						gameInfo.setIconUrl(result.getString("date"));
						gameInfo.setAppId(result.getInt("exchangeratio"));
						gameInfo.setType(result.getInt("gameid"));
						gameInfo.setTitle(result.getString("gamename"));
						gameInfo.setContent(result.getString("installpath"));
						gameInfo.setGameName(result.getString("introduce"));
						gameInfo.setLanguage(result.getString("kubitocoin"));
						gameInfo.setChannel(result.getString("lang"));
						gameInfo.setAppSecret(result.getString("money"));
						gameInfo.setUrl(result.getString("packagename"));
						gameInfo.setOrientation(result.getInt("recommend"));
						gameInfo.setTimestamp(result.getLong("size"));
						gameInfo.setExtra(result.getString("thumbnail"));
						gameInfo.setDownloadUrl(result.getString("type"));
						gameInfo.setSign(result.getString("version"));
						String tag = result.getString("screenshot");
						// The screenshot string is split on a literal "|", escaped because split
						// takes a regex. For example, "a|b" gives two entries, while an empty
						// value gives an empty array instead of one empty entry.
						gameInfo.setTags(TextUtils.isEmpty(tag) ? new String[0] : tag.split("\\|"));
						gameInfo.setNotice(result.getString("bbsurlonmobile"));
						baseResult.setGameInfo(gameInfo);
					}

					baseResult.setOk(true);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			parseGameInfo((GameInfoResult) responseEntity);
		}

		@Override
		public void setContext(byte[] content) {
			this.content = content;
		}

	}

	public class GameInfoResult extends BaseResponse {

		private static final long serialVersionUID = -589531768091264866L;

		private GameConfig gameInfo;

		public GameConfig getGameInfo() {
			return gameInfo;
		}

		public void setGameInfo(GameConfig gameInfo) {
			this.gameInfo = gameInfo;
		}
	}

	public GameInfoApi() {
	}

	/**
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param gameId
	 */
	public GameInfoResult fetchGameInfo(int merchantId, long appId, String appKey, long gameId) {

		// Only AppException is caught and turned into null; runtime exceptions from the request or
		// dispatch propagate, while JSON errors are absorbed inside the response.
		GameInfoResult result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("MerchantId", merchantId);
			params.put("AppId", appId);
			params.put("GameId", gameId);
			params.put("Sign", SignUtil.buildSign(merchantId, appId, appKey));

			GameInfoRequest request = new GameInfoRequest();
			ResponsePackage responsePackage = new GameInfoResponse();
			result = new GameInfoResult();

			request.setParams(params);

			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (AppException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
