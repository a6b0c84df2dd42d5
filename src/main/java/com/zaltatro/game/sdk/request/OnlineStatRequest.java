/*
 * Sends only cmd "3" to the shared MobileLogRequest endpoint, relying on BaseStatRequest's headers
 * for device details.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import java.util.HashMap;

/**
 * 当前在线统计
 */
public class OnlineStatRequest extends MobileLogRequest {

    public OnlineStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "3");
    }
}
