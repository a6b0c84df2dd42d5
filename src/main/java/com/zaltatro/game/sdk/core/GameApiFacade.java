/*
 * Static wrappers that build a fresh request object on each call and return its parsed result.
 * They also hold a one-time first-start flag kept in the settings store. The gift and TaoHao
 * wrappers hand the result back as it comes. requestGameInfo instead turns it into a listener
 * call. Each call blocks the thread it runs on until the request ends.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;

import com.zaltatro.game.sdk.api.GameInfoApi;
import com.zaltatro.game.sdk.api.GiftReceiveApi;
import com.zaltatro.game.sdk.api.GiftsFetcher;
import com.zaltatro.game.sdk.api.TaoHaoApi;
import com.zaltatro.game.sdk.api.UserGiftsFetcher;
import com.zaltatro.game.sdk.callback.GameInfoListener;
import com.zaltatro.game.sdk.entity.ProductDetailResult;
import com.zaltatro.game.sdk.entity.ProductFilterResult;
import com.zaltatro.game.sdk.entity.ProductPageResult;
import com.zaltatro.game.sdk.entity.ProductSearchResult;
import com.zaltatro.game.sdk.preferences.SettingsStore;

/**
 * Static entry points the screens and reports use for the gift, game info and first-start
 * requests. The network calls block, so they must run off the main thread.
 */
public class GameApiFacade {

	/**
	 * 礼包列表
	 */
	public static ProductSearchResult fetchGifts(int page, int pageSize, int merchantId, long appId,
			String appKey, int gameId, String userName) {
		return new GiftsFetcher().fetchGifts(page, pageSize, merchantId, appId, appKey, gameId, userName);
	}

	/**
	 * 我的礼包
	 */
	public static ProductFilterResult fetchUserGifts(int page, int pageSize, int merchantId, long appId,
			String appKey, int gameId, String userName) {
		return new UserGiftsFetcher().fetchUserGifts(page, pageSize, merchantId, appId, appKey, gameId, userName);
	}

	/**
	 * 淘号
	 */
	public static ProductPageResult requestTaoHao(int merchantId, long appId, String appKey, long giftId,
			String userName) {
		return new TaoHaoApi().requestTaoHao(merchantId, appId, appKey, giftId, userName);
	}

	/**
	 * 领取礼包
	 */
	public static ProductDetailResult receiveGift(int merchantId, long appId, String appKey, long giftId,
			String userName) {
		return new GiftReceiveApi().requestGiftReceive(merchantId, appId, appKey, giftId, userName);
	}

	/**
	 * 获取游戏信息
	 */
	public static void requestGameInfo(int merchantId, long appId, String appKey, int gameId,
			GameInfoListener listener) {
		// The listener is called on this same thread. A listener that touches views must post back
		// to the main thread itself.
		GameInfoApi.GameInfoResult result = new GameInfoApi().fetchGameInfo(merchantId, appId, appKey, gameId);
		// A null or not-ok result means the request itself failed, and it gets the fixed
		// network-failure text.
		if (result != null && result.isOk()) {
			if (result.isSuccess()) {
				listener.onSuccess(result.getGameInfo());
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Returns 1 on the first start of the app and 0 after it; the flag is cleared by the call.
	 */
	public static int takeFirstStartFlag() {
		// The flag is read and then cleared. A second call returns 0, so only the first caller
		// ever sees 1.
		Context context = GameSdk.getAppContext();
		boolean firstStart = SettingsStore.isFirstStart(context);
		if (firstStart) {
			// The store is written only when the flag was set, so later calls do no write.
			SettingsStore.setFirstStartFlag(context, false);
		}
		return firstStart ? 1 : 0;
	}
}
