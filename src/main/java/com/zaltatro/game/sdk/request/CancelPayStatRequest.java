/*
 * Reports a cancelled payment to the recharge cancel endpoint. fillParams sends the merchant id,
 * app id, user name, charge type and order id plus an MD5 sign. It adds recordtype, errorcode and
 * a URL-encoded errormsg only when recordType is 1.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import java.util.HashMap;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignKeyUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;

public class CancelPayStatRequest extends BaseStatRequest {

    private int chargeType;
    private String orderId;
    // 取消原因，为1时附带下面的错误码和错误信息
    private int recordType;
    private int errorCode;
    private String errorMsg;
    private String userName;

    public CancelPayStatRequest(Context context, String userName, int chargeType, String orderId, int recordType, int errorCode,
            String errorMsg) {
        super(context);
        this.userName = userName;
        this.chargeType = chargeType;
        this.orderId = orderId;
        this.recordType = recordType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;

    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        int merchantId = GameSdk.getMerchantId();
        long appId = GameSdk.getAppId();
        String appKey = GameSdk.getAppKey();
        params.put("merchantid", String.valueOf(merchantId));
        params.put("appid", String.valueOf(appId));
        params.put("username", userName);
        params.put("chargetype", String.valueOf(chargeType));
        params.put("orderid", orderId);
        // The sign is the MD5 hex of merchantId, appId, appKey and SignKeyUtil's key joined with
        // no separator; merchant 12 and app 345 give a string starting "12345". The user name and
        // order id are sent but not signed.
        params.put("sign", SignUtil2.md5Hex(new StringBuilder().append(merchantId).append(appId).append(appKey).append(SignKeyUtil.getKey())
                .toString()));
        // For any recordType other than 1 none of the three fields is sent, not even recordtype
        // itself, so errorCode and errorMsg are ignored.
        if (recordType == 1) {
            params.put("recordtype", recordType + "");
            params.put("errorcode", errorCode + "");
            // errorMsg is URL-encoded because the query string builder does not encode values;
            // userName and orderId above are sent as given.
            params.put("errormsg", UrlEncodeUtil.encode(errorMsg));
        }
    }

    @Override
    public String getUrl() {
        return "https://sdk.game.example/index.php?r=Recharge/Cancelpay";
    }
    
    @Override
    public int getRequestType() {
        return 1;
    }

}
