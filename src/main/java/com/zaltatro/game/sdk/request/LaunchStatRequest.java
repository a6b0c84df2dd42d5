/*
 * Sends only cmd "2" to the MobileLogRequest endpoint; device and SDK details travel in the
 * headers BaseStatRequest builds.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import java.util.HashMap;

public class LaunchStatRequest extends MobileLogRequest {

    public LaunchStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "2");
    }

}
