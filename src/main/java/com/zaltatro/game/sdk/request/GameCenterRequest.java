/*
 * Game center statistics report. It sends a URL-encoded center page address and fixed platform,
 * client type and item id values. It also sends the SDK app type as clientversion, plus the OS
 * version, screen size, network type, device model and three device identifiers.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil;

/**
 * Game Center statistics.
 */

public class GameCenterRequest extends BaseStatRequest {

    public GameCenterRequest(Context context) {
        super(context);

    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        // Encoded so the address travels as one value inside the query string that
        // getGetRequestParams builds without encoding.
        params.put("gcurl", UrlEncodeUtil.encode("http://center.game.example/m/"));
        params.put("platform", 1 + "");
        params.put("spid", SignUtil.getCarrierType(context));
        params.put("clienttype", 5 + "");
        // clientversion is filled from GameSdk.getAppType, the same value BaseStatRequest sends in
        // the KYSDK-sdkVersion header.
        int ver = GameSdk.getAppType();
        params.put("clientversion", ver + "");
        params.put("sysversion", SignUtil.getOsVersion());
        params.put("resolution", SignUtil.getScreenSizeString(context));
        params.put("nettype", SignUtil.getNetworkTypeCode(context) + "");
        params.put("model", UrlEncodeUtil.encode(SignUtil.getDeviceModel()));
        // imei, mid and uuid repeat the identifiers that the KYSDK-imei, KYSDK-mid and KYSDK-uuid
        // headers already carry.
        params.put("imei", SignUtil.getDeviceId(context));
        params.put("mid", SignUtil.getHashedDeviceId(context));
        params.put("uuid", SignUtil.getOrCreateUuid(context));
        params.put("itemid", 30 + "");
    }

    @Override
    public String getUrl() {
        return "https://center.game.example/index.php?r=GameCenterV2/index&i=11";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

}
