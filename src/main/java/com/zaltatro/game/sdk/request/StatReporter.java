/*
 * Static entry points for every stat event. Each method builds one request object; some first read
 * merchant, app, game, server and channel settings from GameSdk and the nickname from UserManager.
 * sendRequest hands the request's send to a shared thread pool, so callers return without waiting
 * on the network. The payment variants all end in PayStatRequest with different item ids, stat
 * types and nicknames.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;

import com.zaltatro.game.sdk.api.EnterStatRequest;
import com.zaltatro.game.sdk.api.StatRequest;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatReporter
{
  /**
   * A cached pool creates threads on demand and reuses idle ones, so many quick reports can run at
   * the same time with no fixed cap.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();

  public static void reportAppStart(Context context)
  {
    sendRequest(new AppStartStatRequest(context));
  }

  public static void reportCancelPayment(Context context, String userName, int chargeType, String orderId, int recordType, int errorCode, String errorMessage)
  {
    sendRequest(new CancelPayStatRequest(context, userName, chargeType, orderId, recordType, errorCode, errorMessage));
  }

  /**
   * Reports stat kind 1 through the same path as reportStat.
   */
  public static void reportDefaultStat(Context context)
  {
    reportStat(context, 1);
  }

  /**
   * Builds an EnterStatRequest with the role fields. Any exception while gathering settings, the
   * nickname or the device id is printed, and that report is dropped.
   */
  public static void reportEnter(Context context, String roleId, String roleName, int roleLevel, int statValue)
  {
    try
    {
      int merchantId = GameSdk.getMerchantId();
      long appId = GameSdk.getAppId();
      String appKey = GameSdk.getAppKey();
      int gameId = GameSdk.getGameId();
      int serverId = GameSdk.getServerId();
      String nickName = UserManager.getInstance().getUserCopy().getNickName();
      int channelId = GameSdk.getChannelId();
      String deviceId = SignUtil.getDeviceId(context);
      int gameType = GameSdk.getGameType();
      sendRequest(new EnterStatRequest(context, merchantId, appId, appKey, gameId, serverId, nickName, gameType, channelId, deviceId, roleId, roleName, roleLevel, statValue));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void reportErrorLog(Context context, String errorLog, int mark)
  {
    sendRequest(new ErrorLogRequest(context, errorLog, mark));
  }

  public static void reportGameCenter(Context context)
  {
    sendRequest(new GameCenterRequest(context));
  }

  public static void reportGameCenterStat(Context context, String appId, String positionId, int itemId, String statValue, int errorCode, String errorLog, String mid, String uuid, String accountId, String token, long clientAppId, String statParams)
  {
    sendRequest(new GameCenterStatRequest(context, appId, positionId, itemId, statValue, errorCode, errorLog, mid, uuid, accountId, token, clientAppId, statParams));
  }

  public static void reportItem(Context context, int subAppId, int itemId, int statType)
  {
    sendRequest(new ItemStatRequest(context, subAppId, itemId, statType));
  }

  public static void reportLaunch(Context context)
  {
    sendRequest(new LaunchStatRequest(context));
  }

  public static void reportOnline(Context context)
  {
    sendRequest(new OnlineStatRequest(context));
  }

  /**
   * Forwards to reportPaymentWithNickName with stat type 0, so the user's nickname is included.
   */
  public static void reportPaymentForUser(Context context, int itemId)
  {
    reportPaymentWithNickName(context, itemId, 0);
  }

  /**
   * Sends an empty nickname and does not read UserManager; reportPayment calls it with stat type
   * 0.
   */
  public static void reportPaymentWithStatType(Context context, int itemId, int statType)
  {
    sendRequest(new PayStatRequest(context, itemId, statType, ""));
  }

  public static void reportPayment(Context context, int itemId)
  {
    reportPaymentWithStatType(context, itemId, 0);
  }

  /**
   * Unlike reportEnter and reportStat, this reads the nickname with no try/catch, so an exception
   * there reaches the caller instead of being printed.
   */
  public static void reportPaymentWithNickName(Context context, int itemId, int statType)
  {
    String nickName = UserManager.getInstance().getUserCopy().getNickName();
    sendRequest(new PayStatRequest(context, itemId, statType, nickName));
  }

  // Toolbar entries: item ids 2 and 10 are the ones no other event uses
  public static void reportUserCenterClick(Context context)
  {
    reportPayment(context, 2);
  }

  public static void reportGameCenterClick(Context context)
  {
    reportPayment(context, 10);
  }

  public static void reportRechargeState(Context context, String orderId)
  {
    sendRequest(new RechargeStateRequest(context, orderId));
  }

  public static void reportRegister(Context context, int registerType, int value)
  {
    sendRequest(new RegisterStatRequest(context, registerType, value));
  }

  /**
   * Same gathering as reportEnter, but with a StatRequest whose statKind selects the event.
   * Exceptions are printed and the report is skipped.
   */
  public static void reportStat(Context context, int statKind)
  {
    try
    {
      int merchantId = GameSdk.getMerchantId();
      long appId = GameSdk.getAppId();
      String appKey = GameSdk.getAppKey();
      int gameId = GameSdk.getGameId();
      int serverId = GameSdk.getServerId();
      String nickName = UserManager.getInstance().getUserCopy().getNickName();
      int channelId = GameSdk.getChannelId();
      String deviceId = SignUtil.getDeviceId(context);
      StatRequest statRequest = new StatRequest(context, merchantId, appId, appKey, gameId, serverId, nickName, statKind, channelId, deviceId);
      sendRequest(statRequest);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Sends the request on the shared background pool
  public static void sendRequest(final BaseStatRequest request)
  {
    // A null request is ignored. Otherwise this returns at once and send runs later on a pool
    // thread, so requests may finish in any order.
    if (request != null)
      executor.execute(new Runnable()
      {
        public void run()
        {
          request.send();
        }
      });
  }
}
