/*
 * Base for the SDK's HTTP request packages. It turns a caller-supplied parameter map into a query
 * string and attaches a fixed set of device and game headers. Subclasses supply only the URL, the
 * request type and the post entity. Callers must call setParams before the client reads the query
 * string.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class BaseRequest implements RequestPackage{
	
	/**
	 * Stored by reference in setParams, so later changes to the caller's map still show up in the
	 * query string.
	 */
	protected HashMap<String,Object> params;
	
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
	@Override
	public String getGetRequestParams() {
		// Null params give "". An empty map also ends as "": the builder holds only "&", and the
		// final delete removes it.
		if(null == params || params.size() < 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("&");
		// Keys follow HashMap order. Values become text by string concatenation, so null becomes
		// "null", and nothing is URL-encoded here. For example, {a=1, b=x} gives "&a=1&b=x&",
		// which becomes "&a=1&b=x" once the trailing "&" is deleted.
		for(String key : params.keySet()){
			String value =  params.get(key)+"";
			sb.append(key).append("=").append(value).append("&");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	@Override
	public Hashtable<String, String> getRequestHeaders() {
		// Every value is read again on each call, from GameSdk static state and from SignUtil
		// using the application context.
		Context ctx = GameSdk.getAppContext();
		Hashtable<String,String> headers = new Hashtable<String,String>();
		headers.put("KYSDK-imei", SignUtil.getDeviceId(ctx));
		headers.put("KYSDK-mid", SignUtil.getHashedDeviceId(ctx));
		headers.put("KYSDK-uuid", SignUtil.getOrCreateUuid(ctx));
		
		headers.put("KYSDK-gameId", GameSdk.getGameId()+"");
		headers.put("KYSDK-gameVerCode", SignUtil.getVersionCode(ctx)+"");
		headers.put("KYSDK-gameVerName", SignUtil.getVersionName(ctx));
		headers.put("KYSDK-channelId", GameSdk.getChannelId()+"");
		headers.put("KYSDK-gametype", GameSdk.getGameType()+"");
		headers.put("KYSDK-sdkVersion", GameSdk.getAppType()+"");
		headers.put("KYSDK-plat", "1");
		headers.put("KYSDK-model", SignUtil.getDeviceModel());
		headers.put("KYSDK-nettype", SignUtil.getNetworkTypeCode(ctx)+"");
		return headers;
	}
	
	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}
	
}
