/*
 * Builds the parameter set for a game statistics report. The constructor stores account, server,
 * stat type, channel and device values. fillParams turns them into strings, adds a derived sign
 * and a fixed platform of "1", and for game type 1 flags whether the account is temporary.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.request.BaseStatRequest;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class StatRequest extends BaseStatRequest {

	private int merchantId;
	private long appId;
	private String sign;
	private int gameId;
	private int serverId;
	private String userName;
	private int statTypeId;
	private int channelId;
	private String imei;

	public StatRequest(Context context, int merchantId, long appId,
			String sign, int gameId, int serverId, String userName,
			int statTypeId, int channelId, String imei) {
		super(context);
		this.merchantId = merchantId;
		this.appId = appId;
		this.sign = sign;
		this.gameId = gameId;
		this.serverId = serverId;
		this.userName = userName;
		this.statTypeId = statTypeId;
		this.channelId = channelId;
		this.imei = imei;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("MerchantId", String.valueOf(merchantId));
		params.put("AppId", String.valueOf(appId));
		params.put("GameId", String.valueOf(gameId));
		params.put("ServerId", String.valueOf(serverId));
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("StatTypeId", String.valueOf(statTypeId));
		params.put("ChannelId", String.valueOf(channelId));
		params.put("Sign", SignUtil.buildSign(merchantId, appId, sign));
		params.put("imei", imei);
		params.put("platform", "1");
		// 0.正式帐号 1.临时帐号
		if (GameSdk.getGameType() == 1) {
			if (userName.length() == 32) {
				params.put("istempaccount", "1");
			} else {
				params.put("istempaccount", "0");
			}
		}
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public String getUrl() {
		return "https://sdk.game.example/index.php?r=Game/Stat";
	}

}
