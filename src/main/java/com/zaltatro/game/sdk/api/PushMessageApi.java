/*
 * Polls for push messages newer than a given version id and returns them in a MessageResponse.
 * fetchPushMessages signs the current time and sends it through KGHttpClient with a
 * PushMessageResponseParser. It then has the parser fill the response from the body set via
 * setContext. The parser stores both the parsed MessageInfo entries and the raw JSON text of each
 * entry.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.MessageInfo;
import com.zaltatro.game.sdk.entity.MessageResponse;
import com.zaltatro.game.sdk.utils.SignKeyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageApi {

	public MessageResponse fetchPushMessages(String mesversionid) {
		MessageResponse messageResp = null;

		try {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			// Seconds since the epoch by integer division, so 12345 ms gives 12; the same value is
			// sent and signed so the two match.
			long unixTime = System.currentTimeMillis() / 1000;

			hash.put("mesversionid", mesversionid);
			hash.put("unixtime", unixTime);

			// The sign covers only the time and the key from SignKeyUtil; mesversionid is sent
			// unsigned.
			String signSource = unixTime + SignKeyUtil.getKey();
			String sign = SignKeyUtil.sign(signSource);

			hash.put("sign", sign);

			PushMessageRequest requester = new PushMessageRequest();
			ResponsePackage parser = new PushMessageResponseParser();
			messageResp = new MessageResponse();

			requester.setParams(hash);
			KGHttpClient.request(requester, parser);

			parser.getResponseData(messageResp);
		} catch (AppException e) {
			messageResp = null;
		}
		return messageResp;
	}

	class PushMessageRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=Message/PushMessageList";
		}

	}

	class PushMessageResponseParser implements ResponsePackage {

		byte[] body;

		@Override
		public void getResponseData(Object data) {
			parseResponse((MessageResponse) data);
		}

		@Override
		public void setContext(byte[] context) {
			this.body = context;
		}

		public void parseResponse(MessageResponse messageResp) {
			if (body == null || body.length <= 0)
				return;

			try {
				JSONObject json = new JSONObject(new String(body, "utf-8"));
				JSONObject resp = json.getJSONObject("response");
				messageResp.setCode(resp.getString("code"));
				messageResp.setMsg(resp.getString("message"));
				messageResp.setData(resp.getString("message_cn"));
				messageResp.setToken(resp.getString("prompt"));

				if (messageResp.isSuccess()) {
					JSONObject resultObj = json.getJSONObject("result");
					// mesversionid is stored before the list check, so the caller gets the new
					// version even when no list comes back.
					messageResp
							.setMesVersionId(resultObj.getString("mesversionid"));

					// A null or missing list returns here, before setOk, so such a reply keeps its
					// code and version but not the ok flag.
					if (resultObj.isNull("list"))
						return;

					JSONArray jsArray = resultObj.getJSONArray("list");
					List<String> listString = new ArrayList<String>();
					List<MessageInfo> list = new ArrayList<MessageInfo>();
					for (int i = 0; i < jsArray.length(); i++) {
						json = jsArray.getJSONObject(i);
						// tagList keeps each entry as raw JSON text at the same index as its
						// parsed MessageInfo in messageInfoList.
						listString.add(json.toString());
						MessageInfo info = new MessageInfo();
						// Every key of an entry is required; one missing key aborts the loop, and
						// neither list is stored.
						info.setContent(json.getString("content"));
						info.setDownloadUrl(json.getString("downloadurl"));
						info.setImageUrl(json.getString("imageurl"));
						info.setMessageId(json.getString("messageid"));
						info.setPackageName(json.getString("packagename"));
						info.setTitle(json.getString("title"));
						info.setType(json.getString("type"));
						list.add(info);
					}
					messageResp.setTagList(listString);
					messageResp.setMessageInfoList(list);
				}
				messageResp.setOk(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
