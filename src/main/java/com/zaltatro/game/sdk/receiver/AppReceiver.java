/*
 * Relays package lifecycle broadcasts as the SDK's own actions. onReceive takes the package name
 * from the intent's data string and rebroadcasts it under an install, remove or replace action
 * with a "packageName" extra.
 */
package com.zaltatro.game.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.framework.base.BaseBroadcastReceiver;

public class AppReceiver extends BaseBroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String dataString = intent.getDataString();
    String packageName;
    // A data string of "package:com.example.game" yields "com.example.game". With no data string,
    // or one without the prefix, the name is an empty string, so listeners never get null.
    if ((dataString != null) && (dataString.contains("package:")))
      packageName = dataString.substring("package:".length());
    else
      packageName = "";
    // Each known action leads to exactly one rebroadcast and then returns; any other action is
    // ignored.
    if ("android.intent.action.PACKAGE_REMOVED".equals(action))
    {
      Intent removeIntent = new Intent("com.zaltatro.game.sdk.action_app_remove");
      removeIntent.putExtra("packageName", packageName);
      context.sendBroadcast(removeIntent);
      return;
    }
    if ("android.intent.action.PACKAGE_ADDED".equals(action))
    {
      Intent installIntent = new Intent("com.zaltatro.game.sdk.action_app_install");
      installIntent.putExtra("packageName", packageName);
      context.sendBroadcast(installIntent);
      return;
    }
    if ("android.intent.action.PACKAGE_REPLACED".equals(action))
    {
      Intent replaceIntent = new Intent("com.zaltatro.game.sdk.action_app_replace");
      replaceIntent.putExtra("packageName", packageName);
      context.sendBroadcast(replaceIntent);
      return;
    }
  }
}
