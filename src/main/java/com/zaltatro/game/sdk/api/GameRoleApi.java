/*
 * Reports a player's role to the platform. uploadGameInfo sends the device IMEI, game, server,
 * channel, role id, role name and level, plus a signature built from the merchant id, app id and
 * app key. The response object only logs the returned text. No field of the RoleLevelResult is
 * filled from it, so a non-null result means only that the request and dispatch did not throw.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;

/**
 * 游戏信息上传接口
 */
public class GameRoleApi {
	static class RoleLevelRequest extends BaseRequest {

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
			return "https://api.platform.example/index.php?r=Game/GameRoleLevel";
		}

	}

	static class RoleLevelResponse implements ResponsePackage {
		private byte[] content;
		
		/**
		 * Decodes the bytes as UTF-8 solely for logging; decoding errors are swallowed and nothing
		 * is parsed or stored.
		 */
		public void logResponse(RoleLevelResult result) {
			if (result != null) {
				if (this.content != null && this.content.length > 0) {
					String content;
					try {
						content = new String(this.content, "utf-8");
						LogUtil.d("test", "UploadGameInfo:" + content);
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void getResponseData(Object responseEntity) {
			logResponse((RoleLevelResult) responseEntity);
		}

		@Override
		public void setContext(byte[] content) {
			this.content = content;
		}

	}

	public static class RoleLevelResult extends BaseResponse {

		private static final long serialVersionUID = -4820735216365527465L;
	}

	public GameRoleApi() {
	}

	/**
	 * 游戏信息上传接口
	 * 
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param imei
	 * @param gameid
	 * @param serverid
	 * @param username
	 * @param type
	 * @param channelId
	 * @param roleId
	 * @param rolename
	 * @param rolelevel
	 */
	public RoleLevelResult uploadGameInfo(int merchantId, long appId, String appKey, String imei, int gameid, int serverid, String username, int type, int channelId, String roleId, String rolename, int rolelevel) {

		RoleLevelRequest request = new RoleLevelRequest();
		RoleLevelResult result = new RoleLevelResult();
		ResponsePackage responsePackage = new RoleLevelResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchantid", merchantId);
		params.put("appid", appId);
		// platform is fixed at 1 for every call.
		params.put("platform", 1);
		params.put("imei", imei);
		params.put("gameid", gameid);
		params.put("serverid", serverid);
		// The user name is sent as given, without the GBK URL-encoding the other APIs here apply.
		params.put("username", username);
		params.put("type", type);
		params.put("channelid", channelId);
		params.put("roleid", roleId);
		params.put("rolename", rolename);
		params.put("rolelevel", rolelevel);
		params.put("sign", SignUtil.buildSign(merchantId, appId, appKey));

		request.setParams(params);

		// Any exception yields null; otherwise the result comes back with no fields set from the
		// reply.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
}
