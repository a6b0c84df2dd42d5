/*
 * Fetches one page of messages for a user and game and returns them as GameItem entries in a
 * MessageListResult. fetchMessageList records the page number on the instance, sends the
 * parameters through KGHttpClient with a MessageListResponseParser, and then lets the parser fill
 * the result. The inner parser reads currentPage from the enclosing instance while parsing, so
 * that field is state shared by the request and the response.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListApi {
	/**
	 * Set by fetchMessageList before the request and copied into every parsed item, so it holds
	 * the page of the most recent call on this instance.
	 */
	private int currentPage;
	
	public MessageListResult fetchMessageList(String username,
			int page, int pageSize, int gameId) {
		MessageListResult result = null;
		this.currentPage=page;
		try {
			HashMap<String,Object> o = new HashMap<String,Object>();
			// Appending "" turns a null username into the text "null" before GBK URL encoding.
			o.put("Username", URLEncoder.encode(username+"","GBK"));
			o.put("Page", page);
			o.put("Pagesize", pageSize);
			o.put("gameid", gameId);
			o.put("encrypt", 1);

			MessageListRequest requester = new MessageListRequest();
			ResponsePackage parser = new MessageListResponseParser();
			result = new MessageListResult();

			requester.setParams(o);
			KGHttpClient.request(requester, parser);

			parser.getResponseData(result);
		} catch (UnsupportedEncodingException e) {
			result = null;
			e.printStackTrace();
		} catch (AppException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	private class MessageListRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=message/messageslist";
		}

	}

	private class MessageListResponseParser implements ResponsePackage {
		private byte[] body;

		public void parseResponse(MessageListResult o) {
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
				if (o.isSuccess()) {
					ArrayList<GameItem> messages = new ArrayList<GameItem>();
					JSONArray jsArray = json.getJSONArray("result");
					// Each item is mapped onto game-named slots: classid to sortIndex, isread to
					// versionCode, messageid to gameId, title to gameName, and content to iconUrl,
					// decrypted first when is_encrypted is 1.
					for (int i = 0; i < jsArray.length(); i++) {
						json = jsArray.getJSONObject(i);
						GameItem gi = new GameItem();
						gi.setSortIndex(json.getInt("classid"));
						int is_encrypted = json.getInt("is_encrypted");
						if(is_encrypted == 1){
							gi.setIconUrl(SignUtil.decryptString(json.getString("content")));
						}else gi.setIconUrl(json.getString("content"));
						gi.setVersionCode(json.getInt("isread"));
						gi.setGameId(json.getInt("messageid"));
						gi.setGameName(json.getString("title"));
						// inserttime is optional here, unlike in MessageInfoApi; when it is null,
						// the packageName slot is left as GameItem created it.
						if(!json.isNull("inserttime")){
							gi.setPackageName(json.getString("inserttime"));
						}
						// The size slot carries the requested page; for example, every item of a
						// page-3 call gets size 3.
						gi.setSize(currentPage);
						messages.add(gi);
					}
					// The list is stored only after the whole array parsed; a failure on any item
					// keeps the initial empty list and skips the ok flag.
					o.setMessages(messages);
				}
				o.setOk(true);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object o) {
			parseResponse((MessageListResult) o);
		}

		@Override
		public void setContext(byte[] context) {
			this.body = context;
		}

	}

	public class MessageListResult extends BaseResponse {

		private static final long serialVersionUID = -8098413854753887939L;

		private ArrayList<GameItem> messages = new ArrayList<GameItem>();

		public ArrayList<GameItem> getMessages() {
			// Replaces a null set through setMessages with a fresh empty list, so callers can
			// iterate without a null check.
			if (messages == null) {
				messages = new ArrayList<GameItem>();
			}
			return messages;
		}

		public void setMessages(ArrayList<GameItem> messages) {
			this.messages = messages;
		}
	}

}
