/*
 * Per-item statistics report to the game center index route. It sends the same device block as
 * GameCenterRequest, without the center URL. It adds the SDK app id, the constructor's sub-app id
 * as appid2, a fixed position id, the item id and the stat type.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil;

public class ItemStatRequest extends BaseStatRequest {

    private int itemId;
    private int statType;
    private int subAppId;

    /**
     * All three values are stored without checks and read only when send calls fillParams.
     */
    public ItemStatRequest(Context context, int subAppId, int itemId, int statType) {
        super(context);
        this.subAppId = subAppId;
        this.itemId = itemId;
        this.statType = statType;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("platform", "1");
        params.put("spid", SignUtil.getCarrierType(context));
        params.put("clienttype", "5");
        // clientversion again comes from GameSdk.getAppType, matching GameCenterRequest and the
        // KYSDK-sdkVersion header.
        params.put("clientversion", GameSdk.getAppType() + "");
        params.put("sysversion", SignUtil.getOsVersion());
        params.put("resolution", SignUtil.getScreenSizeString(context));
        params.put("nettype", SignUtil.getNetworkTypeCode(context) + "");
        params.put("model", UrlEncodeUtil.encode(SignUtil.getDeviceModel()));
        params.put("imei", SignUtil.getDeviceId(context));
        params.put("mid", SignUtil.getHashedDeviceId(context));
        params.put("uuid", SignUtil.getOrCreateUuid(context));
        params.put("appid", GameSdk.getAppId() + "");
        // appid carries GameSdk's app id and appid2 the caller's subAppId, so the two can differ
        // within one report.
        params.put("appid2", subAppId + "");
        params.put("positionid", "26");
        params.put("itemid", itemId + "");
        params.put("stattype", statType + "");

    }

    @Override
    public String getUrl() {
        return "https://center.game.example/index.php?r=GameCenter/index&i=11";
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
