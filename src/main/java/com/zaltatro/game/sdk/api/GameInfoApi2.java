/*
 * Requests game currency information. requestGameInfo builds parameters from a SessionInfo, signs
 * them, sends them via KGHttpClient and has the response object parse the stored body into a
 * GameInfoResult. The envelope fills the base fields, and on success the result object supplies
 * game id, name, exchange ratio, coin name, money and kubitocoin as strings. The ok flag is set
 * whenever the envelope parses, whatever its code, so success must be checked separately.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GameInfoApi2 {

	/**
	 * A non-static inner class, so creating one needs an enclosing GameInfoApi2 instance;
	 * requestGameInfo supplies it implicitly.
	 */
	public class GameInfoResult extends BaseResponse {

		private static final long serialVersionUID = -5905989827340308810L;

		private String gameId;
		private String gameName;
		private String exchangeRatio;
		private String coinName;
		private String money;
		private String kubiToCoin;

		/**
		 * @return the money
		 */
		public String getMoney() {
			return money;
		}
		/**
		 * @return the kubiToCoin
		 */
		public String getKubiToCoin() {
			return kubiToCoin;
		}
		/**
		 * @param gameId the gameId to set
		 */
		public void setGameId(String gameId) {
			this.gameId = gameId;
		}
		/**
		 * @param gameName the gameName to set
		 */
		public void setGameName(String gameName) {
			this.gameName = gameName;
		}
		/**
		 * @param exchangeRatio the exchangeRatio to set
		 */
		public void setExchangeRatio(String exchangeRatio) {
			this.exchangeRatio = exchangeRatio;
		}
		/**
		 * @param coinName the coinName to set
		 */
		public void setCoinName(String coinName) {
			this.coinName = coinName;
		}
		/**
		 * @param money the money to set
		 */
		public void setMoney(String money) {
			this.money = money;
		}
		/**
		 * @param kubiToCoin the kubiToCoin to set
		 */
		public void setKubiToCoin(String kubiToCoin) {
			this.kubiToCoin = kubiToCoin;
		}

	}

	private class GameInfoRequest extends BaseRequest {

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Game/GameInfo";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	private class GameInfoResponse implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object object) {
			parseResponse((GameInfoResult) object);
		}

		@Override
		public void setContext(byte[] cxt) {
			data = cxt;
		}

		public void parseResponse(GameInfoResult result) {
			// An empty or missing body returns at once, leaving result with its defaults and ok
			// unset.
			if (data == null || data.length <= 0) {
				return;
			}

			try {
				String respStr = new String(data);
				LogUtil.d("test", "respStr=" + respStr);
				JSONObject json = new JSONObject(respStr);

				JSONObject response = json.getJSONObject("response");
				String code = response.getString("code");
				String msg = response.getString("message");
				// Shadows the byte field; holds message_cn for setData.
				String data = response.getString("message_cn");
				String token = response.getString("prompt");

				result.setCode(code);
				result.setMsg(msg);
				result.setData(data);
				result.setToken(token);

				if (result.isSuccess()) {
					JSONObject result2 = json.getJSONObject("result");
					result.setGameId(result2.getString("gameid"));
					result.setGameName(result2.getString("gamename"));
					result.setExchangeRatio(result2.getString("exchangeratio"));
					result.setCoinName(result2.getString("coinname"));
					result.setMoney(result2.getString("money"));
					result.setKubiToCoin(result2.getString("kubitocoin"));
				}
				// Runs for failure codes too, so ok means only that the envelope parsed and, on
				// success, all six result keys were read.
				result.setOk(true);
			} catch (Exception e) {
				// A parse failure leaves earlier setters applied and ok unset.
				return;
			}
		}
	}

	public GameInfoResult requestGameInfo(SessionInfo sessionInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Parameters come from SessionInfo getters as named here: MerchantId from getUserType,
		// AppId from getSessionTime, GameId from getErrorCode.
		params.put("MerchantId", sessionInfo.getUserType());
		params.put("AppId", sessionInfo.getSessionTime());
		params.put("GameId", sessionInfo.getErrorCode());
		// Guest sessions send the getRetryCount value as Kubinum. Other sessions send it as Money
		// together with ChargeType from getStatus, so exactly one of Kubinum and Money is present.
		if (sessionInfo.isGuest()) {
			params.put("Kubinum", sessionInfo.getRetryCount());
		} else {
			params.put("Money", sessionInfo.getRetryCount());
			params.put("ChargeType", sessionInfo.getStatus());
		}
		// The sign is built from the same user type and session time values used for MerchantId
		// and AppId, plus the session token.
		String sign = SignUtil.buildSign(sessionInfo.getUserType(), sessionInfo.getSessionTime(), sessionInfo.getToken());
		params.put("Sign", sign);
		GameInfoRequest request = new GameInfoRequest();
		GameInfoResponse response = new GameInfoResponse();
		GameInfoResult result = new GameInfoResult();

		request.setParams(params);
		try{
			KGHttpClient.request(request, response);
			response.getResponseData(result);
		} catch (AppException e) {
			// Only AppException is caught; other runtime exceptions from the request propagate to
			// the caller.
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
