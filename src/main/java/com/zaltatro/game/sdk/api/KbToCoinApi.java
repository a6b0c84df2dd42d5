/*
 * Sends a KB-to-coin exchange request and turns the JSON reply into a KbToCoinResult. exchange
 * copies values from a GameUserInfo into a parameter map and passes a KbToCoinRequest and a
 * KbToCoinResponseParser to KGHttpClient.request. It then asks the parser to fill a fresh result
 * from the body it received through setContext. getResponseData therefore has to run after
 * request, since the parser holds no bytes until then.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.GameUserInfo;
import com.zaltatro.game.sdk.utils.PasswordUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class KbToCoinApi {

	public KbToCoinResult exchange(GameUserInfo o) {
		KbToCoinResult result = null;
		try {
			// Each key is filled from a GameUserInfo getter whose name differs from the key, for
			// example MerchantId from getUserId and Kubinum from getVipLevel, so callers must load
			// the object by this mapping and not by the getter names.
			HashMap<String,Object> hash = new HashMap<String, Object>();
			hash.put("MerchantId",o.getUserId());
			hash.put("AppId",o.getTimestamp());
			hash.put("UserName",UrlEncodeUtil.encode(o.getNickName(),"gbk"));
			hash.put("OutOrderId",o.getAvatarUrl());
			hash.put("GameId",o.getGender());
			hash.put("ServerId",o.getLevel());
			hash.put("Kubinum",o.getVipLevel());
			hash.put("Role",UrlEncodeUtil.encode(o.getEmail(), "gbk"));
			hash.put("Sign",SignUtil.buildSign(o.getUserId(),o.getTimestamp(),o.getUserName()));
			hash.put("source",o.getStatus());
			// Status 0 sends the phone value encrypted by PasswordUtil and then GBK-encoded; any
			// other status sends it unchanged and adds TappId from getExpireTime.
			if(o.getStatus() == 0){
				hash.put("Password",UrlEncodeUtil.encode(PasswordUtil.encrypt(o.getPhone()), "GBK"));
			}else{
				hash.put("Password", o.getPhone());
				hash.put("TappId", o.getExpireTime());
			}
			// The extension keys are sent only when their text is non-null and non-empty.
			if(!TextUtils.isEmpty(o.getRemark())){
				hash.put("Extension1",UrlEncodeUtil.encode(o.getRemark(), "gbk"));
			}
			if(!TextUtils.isEmpty(o.getExtra())){
				hash.put("Extension2",UrlEncodeUtil.encode(o.getExtra(), "gbk"));
			}
			
			KbToCoinRequest requester = new KbToCoinRequest();
			ResponsePackage parser = new KbToCoinResponseParser();
			result = new KbToCoinResult();
			
			requester.setParams(hash);
			KGHttpClient.request(requester, parser);
			
			parser.getResponseData(result);
		} catch (AppException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	private class KbToCoinRequest extends BaseRequest {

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
			return "https://sdk.game.example/index.php?r=NewSdk/Kbtocoin";
		}
		
	}
	
	private class KbToCoinResponseParser implements ResponsePackage {
		private byte[] body;

		public void parseResponse(KbToCoinResult o) {
			if(body != null && body.length > 0){
				try {
					// Decodes with the platform default charset, whereas the other parsers in this
					// package name UTF-8.
					String respStr = new String(body);
					LogUtil.d("test","respStr="+respStr);
					JSONObject json = new JSONObject(respStr);
					JSONObject resp = json.getJSONObject("response");
					o.setCode(resp.getString("code"));
					o.setMsg(resp.getString("message"));
					o.setData(resp.getString("message_cn"));
					o.setToken(resp.getString("prompt"));
					// The result block is read only when isSuccess holds after the four response
					// fields are stored; kbleft is optional, so kbLeft keeps its empty-string
					// default when it is absent or JSON null.
					if(o.isSuccess()){
						json = json.getJSONObject("result");
						o.setResultCode(json.getString("code"));
						o.setMessage(json.getString("message"));
						if(!json.isNull("kbleft"))
							o.setKbLeft(json.getString("kbleft"));
					}
					// Reached only if every required key parsed; a JSON error jumps to the empty
					// catch and keeps the fields set so far.
					o.setOk(true);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void getResponseData(Object o) {
			parseResponse((KbToCoinResult)o);
		}

		@Override
		public void setContext(byte[] context) {
			this.body = context;
		}
	}
	
	public class KbToCoinResult extends BaseResponse{
	
		private static final long serialVersionUID = -1982675518433005547L;
		
		private String resultCode;
		private String message;
		
		
		private String kbLeft = "";

		public String getResultCode() {
			return resultCode;
		}

		public String getMessage() {
			return message;
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public String getKbLeft(){
			return kbLeft;
		}
		
		public void setMessage(String m) {
			this.message = m;
		}

		public void setKbLeft(String kbleft){
			this.kbLeft = kbleft;
		}

	}

}
