/*
 * Base for reports that share one log endpoint and request type 1. Subclasses supply only
 * fillParams, and in AppStartStatRequest, LaunchStatRequest and OnlineStatRequest it differs
 * mainly in the cmd value.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

/**
 * gamemobilelog service
 * 
 */
public abstract class MobileLogRequest extends BaseStatRequest {

    public MobileLogRequest(Context context) {
        super(context);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "https://gamemobilelog.example/index.php?r=stat/index";
    }

}
