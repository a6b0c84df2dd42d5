/*
 * Sends a recharge order's state to a fixed URL as request type 1. fillParams reads the merchant,
 * app, channel and game ids from GameSdk, adds the order id, and signs the request with a key from
 * SignKeyUtil.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignKeyUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;

import java.util.HashMap;

public class RechargeStateRequest extends BaseStatRequest
{
  private String orderId;

  public RechargeStateRequest(Context context, String orderId)
  {
    super(context);
    this.orderId = orderId;
  }

  public int getRequestType()
  {
    return 1;
  }

  public String getUrl()
  {
    return "https://sdk.game.example/index.php?r=Game/RechargeStateSuccess";
  }

  public void fillParams(HashMap<String, String> params)
  {
    int merchantId = GameSdk.getMerchantId();
    long appId = GameSdk.getAppId();
    int channelId = GameSdk.getChannelId();
    int gameId = GameSdk.getGameId();
    String appKey = GameSdk.getAppKey();
    params.put("merchantid", String.valueOf(merchantId));
    params.put("appid", String.valueOf(appId));
    params.put("channelid", String.valueOf(channelId));
    params.put("gameid", String.valueOf(gameId));
    params.put("orderid", this.orderId);
    // The parts are joined with no separators. For example, merchant 12, app 345 and app key "k"
    // give "12345k", followed by the SignKeyUtil key. SignUtil2.md5Hex of that text goes in
    // "sign", and the order id is not part of it.
    String signSource = new StringBuilder(String.valueOf(merchantId)).append(appId).append(appKey).append(SignKeyUtil.getKey()).toString();
    params.put("sign", SignUtil2.md5Hex(signSource));
  }
}
