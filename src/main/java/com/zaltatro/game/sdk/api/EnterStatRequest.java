/*
 * Reports a game-entry statistic. The constructor captures account, server, device and role
 * details, and fillParams writes them as string parameters for the EnterStat endpoint, with
 * Platform fixed to "1" and a sign derived from merchant, app and sign value.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.request.BaseStatRequest;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class EnterStatRequest extends BaseStatRequest {

	private int merchantId;
	private long appId;
	private String sign;
	private int gameId;
	private int serverId;
	private String userName;
	private int type;
	private int channelId;
	private String imei;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private int statType;

	public EnterStatRequest(Context context, int merchantId, long appId, String sign, int gameId, int serverId,
			String userName, int type, int channelId, String imei, String roleId, String roleName, int roleLevel,
			int statType) {
		super(context);
		this.merchantId = merchantId;
		this.appId = appId;
		this.sign = sign;
		this.gameId = gameId;
		this.serverId = serverId;
		this.userName = userName;
		this.type = type;
		this.channelId = channelId;
		this.imei = imei;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.statType = statType;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		// Numbers become strings through concatenation with an empty string, e.g. merchantId 1001
		// gives "1001".
		params.put("MerchantId", "" + merchantId);
		params.put("AppId", "" + appId);
		params.put("Platform", "1");
		// imei is passed through unchanged, null included.
		params.put("imei", imei);
		params.put("GameId", "" + gameId);
		params.put("ServerId", "" + serverId);
		// The user name is URL-encoded in GBK before it is stored.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("type", "" + type);
		params.put("ChannelId", "" + channelId);
		params.put("Sign", SignUtil.buildSign(merchantId, appId, sign));
		// Null role id and name become empty strings, so both keys are always present.
		params.put("roleid", roleId == null ? "" : roleId);
		params.put("rolename", roleName == null ? "" : roleName);
		params.put("rolelevel", "" + roleLevel);
		params.put("stattype", "" + statType);
	}

	@Override
	public int getRequestType() {

		return 1;
	}

	@Override
	public String getUrl() {
		return "https://sdk.game.example/index.php?r=Game/EnterStat";
	}
}
