/*
 * Fetches one message by id and maps it onto a GameItem inside a MessageInfoResult. fetchMessage
 * builds the form parameters and runs a MessageInfoRequest through KGHttpClient with a
 * MessageInfoResponseParser. It then has the parser fill the result from the body received via
 * setContext. AppException yields null, while JSON problems are swallowed inside the parser.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageInfoApi {

	public MessageInfoResult fetchMessage(String username, int messageId) {
		MessageInfoResult messageInfoResult = null;
		try {
			HashMap<String,Object> o = new HashMap<String,Object>();
			o.put("username", UrlEncodeUtil.encode(username,"gbk"));
			o.put("Messageid", messageId);
			// encrypt is always sent as 1, yet the reply carries its own is_encrypted flag, which
			// the parser checks.
			o.put("encrypt", 1);

			MessageInfoRequest requester = new MessageInfoRequest();
			ResponsePackage parser = new MessageInfoResponseParser();
			messageInfoResult = new MessageInfoResult();

			requester.setParams(o);
			KGHttpClient.request(requester, parser);

			parser.getResponseData(messageInfoResult);
		} catch (AppException e) {
			messageInfoResult = null;
			e.printStackTrace();
		}
		return messageInfoResult;
	}

	private class MessageInfoRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=message/messageinfo";
		}

	}

	private class MessageInfoResponseParser implements ResponsePackage {
		private byte[] body;

		public void parseResponse(MessageInfoResult o) {
			if (body == null || body.length <= 0) {
				return;
			}
			try {
				String response = new String(body, "utf-8");
				JSONObject json = new JSONObject(response);

				JSONObject resp = json.getJSONObject("response");
				o.setCode(resp.getString("code"));
				o.setMsg(resp.getString("message"));
				o.setData(resp.getString("message_cn"));
				o.setToken(resp.getString("prompt"));

				// The message is stored in GameItem slots named for games: title goes to gameName,
				// content to iconUrl, inserttime to packageName and messageid to gameId, so
				// readers of getMessage must use the same mapping.
				if (o.isSuccess()) {
					json = json.getJSONObject("result");

					GameItem gi = new GameItem();
					gi.setGameName(json.getString("title"));
					int is_encrypted = json.getInt("is_encrypted");
					// Only an is_encrypted value of exactly 1 runs content through
					// SignUtil.decryptString; any other number keeps the text as sent, and a
					// missing flag throws into the empty catch so no message is stored.
					if(is_encrypted == 1){
						gi.setIconUrl(SignUtil.decryptString(json.getString("content")));
					}else gi.setIconUrl(json.getString("content"));
					
					gi.setPackageName(json.getString("inserttime"));
					gi.setGameId(json.getInt("messageid"));

					o.setMessage(gi);
				}
				// Skipped when any required key is missing, so the ok flag separates a fully
				// parsed reply from a broken one.
				o.setOk(true);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object o) {
			parseResponse((MessageInfoResult) o);
		}

		@Override
		public void setContext(byte[] context) {
			this.body = context;
		}

	}

	public class MessageInfoResult extends BaseResponse {

		private static final long serialVersionUID = -1504061987367688010L;

		private GameItem message;

		public GameItem getMessage() {
			return message;
		}

		public void setMessage(GameItem message) {
			this.message = message;
		}
	}

}
