/*
 * Reports a payment event with the merchant id, app id, carrier, stat type and item id, plus the
 * user name when one is given; unlike CancelPayStatRequest it adds no sign.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil;

/**
 * 支付统计
 */
public class PayStatRequest extends BaseStatRequest {

    private int itemId;
    private int statType;
    private String userName;

    public PayStatRequest(Context context, int itemId, int statType, String userName) {
        super(context);
        this.itemId = itemId;
        this.statType = statType;
        this.userName = userName;

    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        int merchantId = GameSdk.getMerchantId();
        long appId = GameSdk.getAppId();
        params.put("merchantid", String.valueOf(merchantId));
        params.put("appid", String.valueOf(appId));
        params.put("spid", SignUtil.getCarrierType(context));
        params.put("stattype", String.valueOf(statType));
        params.put("itemid", String.valueOf(itemId));
        // A null or empty userName leaves the field out entirely rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(userName)) {
            // The name is URL-encoded with the GBK charset named here and sent under the
            // mixed-case key "UserName", unlike the other lowercase keys.
            params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
        }
    }

    @Override
    public String getUrl() {
        return "https://sdk.game.example/index.php?r=NewSdk/stat";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

}
