/*
 * Unpacks a BDLocation into province, city and coordinates and sends them, with the sort type and
 * player data, through LbsApi. It returns the raw answer text. location must not be null, because
 * its getters are called directly.
 */
package com.zaltatro.game.sdk.core;

import com.baidu.location.BDLocation;
import com.zaltatro.game.sdk.api.LbsApi;

/**
 * Sends the player's location and score to the LBS route and returns the ranking list it answers.
 */
public class RankListFetcher {

	/**
	 * Blocking network call. Returns the server's answer, or an error text when there is none.
	 */
	public static String fetch(BDLocation location, int sortType, String nickName, String source, int gameId) {
		LbsApi api = new LbsApi();
		LbsApi.LbsResult result = api.submitLocation(location.getProvince(), location.getCity(),
				location.getLongitude(), location.getLatitude(), sortType, nickName, source, gameId);
		// A missing result and a result with no response both give the same fixed failure text.
		// Its type is String like a real answer, so callers must compare the text itself.
		if (result == null || result.getResponse() == null) {
			return "网络请求失败";
		}
		return result.getResponse();
	}
}
