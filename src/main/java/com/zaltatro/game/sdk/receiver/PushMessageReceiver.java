/*
 * Handles three SDK broadcasts. A service-destroy notice starts MessageService again, a push
 * message is handed to PushMessageManager, and a notification click is reported as a stat before
 * the intent it carries is opened.
 */
package com.zaltatro.game.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.service.MessageService;
import com.zaltatro.game.sdk.utils.PushMessageManager;

public class PushMessageReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    // MessageService tells of its end; it is started again and reloads its stored push settings
    if (intent.getAction().equals("com.zaltatro.game.sdk.service.destroy"))
    {
      context.startService(new Intent(context, MessageService.class));
      return;
    }
    // After handling a push message, control falls through to the click check below, which returns
    // because the action differs.
    if (intent.getAction().equals("com.zaltatro.game.sdk.receive.pushmessage"))
    {
      String message = intent.getStringExtra("message_info_moreextra");
      if (message != null)
        PushMessageManager.getInstance(context).handlePushMessage(message);
    }
    if (!intent.getAction().equals("com.zaltatro.game.sdk.receive.notification_click"))
      return;
    // Clicks are reported with item id 19 and the message id as the stat type; a missing id
    // reports 0.
    StatReporter.reportPaymentWithStatType(context, 19, intent.getIntExtra("com.zaltatro.game.sdk.receive.extra.messageid", 0));
    Intent targetIntent = intent.getParcelableExtra("com.zaltatro.game.sdk.receive.intentextra");
    if (targetIntent == null)
      return;
    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The wrapped intent is started only when it resolves to an exported activity. Targets that
    // resolve to nothing are dropped without an error.
    ActivityInfo targetInfo = targetIntent.resolveActivityInfo(context.getPackageManager(), 0);
    if ((targetInfo != null) && (targetInfo.exported))
      context.startActivity(targetIntent);
  }
}
