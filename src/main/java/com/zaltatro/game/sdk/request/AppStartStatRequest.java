/*
 * Statistics report sent to the MobileLogRequest endpoint. It carries cmd "1", the carrier, the
 * device model, the network type code, the screen size string and the value returned by
 * GameApiFacade.takeFirstStartFlag.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import com.zaltatro.game.sdk.core.GameApiFacade;
import com.zaltatro.game.sdk.utils.SignUtil;

/**
 * 启动app统计
 */
public class AppStartStatRequest extends MobileLogRequest {

    public AppStartStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "1");
        params.put("spid", SignUtil.getCarrierType(context));
        // The model is URL-encoded because getGetRequestParams joins values into the query string
        // without encoding, and model names can contain spaces.
        params.put("model", UrlEncodeUtil.encode(SignUtil.getDeviceModel()));
        params.put("nettype", SignUtil.getNetworkTypeCode(context) + "");
        params.put("resolution", SignUtil.getScreenSizeString(context));
        // fillParams only runs after the network and canSend checks pass. A report dropped by
        // those checks never calls takeFirstStartFlag.
        params.put("isfirststart",
                String.valueOf(GameApiFacade.takeFirstStartFlag()));
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

}
