/*
 * Builds a game-center stat event of request type 1 for a fixed URL. The constructor stores the
 * caller-supplied identifiers and event fields. fillParams merges them into the parameter map with
 * device facts that SignUtil reads when the parameters are filled.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class GameCenterStatRequest extends BaseStatRequest
{
  private String appId;
  private long clientAppId;
  /**
   * Used by fillParams for the carrier, screen size, network type and device id lookups.
   */
  private Context context;
  private String errorLog;
  private int errorCode;
  private int itemId;
  private String accountId;
  private String mid;
  private String positionId;
  private String uuid;
  private String statParams;
  private String statValue;
  private String token;

  public GameCenterStatRequest(Context context, String appId, String positionId, int itemId, String statValue, int errorCode, String errorLog, String mid, String uuid, String accountId, String token, long clientAppId, String statParams)
  {
    super(context);
    this.context = context;
    this.appId = appId;
    this.positionId = positionId;
    this.itemId = itemId;
    this.statValue = statValue;
    this.errorCode = errorCode;
    this.errorLog = errorLog;
    this.mid = mid;
    this.uuid = uuid;
    this.accountId = accountId;
    this.token = token;
    this.clientAppId = clientAppId;
    this.statParams = statParams;
  }

  public int getRequestType()
  {
    return 1;
  }

  public String getUrl()
  {
    return "https://center.game.example/index.php?r=GameCenter/index&i=3";
  }

  public void fillParams(HashMap<String, String> params)
  {
    // Time is sent in whole seconds, truncated, so 5,999 ms becomes "5".
    params.put("ctime", String.valueOf(System.currentTimeMillis() / 1000L));
    params.put("platform", "5");
    params.put("spid", SignUtil.getCarrierType(this.context));
    params.put("clientversion", String.valueOf(GameSdk.getAppType()));
    params.put("sysversion", SignUtil.getOsVersion());
    params.put("resolution", SignUtil.getScreenSizeString(this.context));
    params.put("nettype", String.valueOf(SignUtil.getNetworkTypeCode(this.context)));
    // The model, error log and stat params are free text and are URL-encoded; every other value
    // goes in as it is.
    params.put("model", UrlEncodeUtil.encode(SignUtil.getDeviceModel()));
    params.put("imei", SignUtil.getDeviceId(this.context));
    params.put("mid", this.mid);
    params.put("uuid", this.uuid);
    // String.valueOf turns a null appId or positionId into the text "null". mid, uuid, statvalue,
    // the account id and the token are put directly and may be null values in the map.
    params.put("appid", String.valueOf(this.appId));
    params.put("positionid", String.valueOf(this.positionId));
    params.put("itemid", String.valueOf(this.itemId));
    // stattype is always sent as an empty string for this request.
    params.put("stattype", "");
    params.put("statvalue", this.statValue);
    params.put("errorcode", String.valueOf(this.errorCode));
    params.put("errorlog", UrlEncodeUtil.encode(this.errorLog));
    params.put("kugouid", this.accountId);
    params.put("token", this.token);
    params.put("clientAppid", String.valueOf(this.clientAppId));
    params.put("statparams", UrlEncodeUtil.encode(this.statParams));
  }
}
