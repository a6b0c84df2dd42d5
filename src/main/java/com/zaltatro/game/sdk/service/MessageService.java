/*
 * Polls a push-message server on a timer and forwards each message to an installed app registered
 * for it. onStartCommand adds or removes package registrations in configMap and saves them as
 * JSON; onCreate reloads them with the last message version. Each PushTask fetches messages for
 * that version, stores them, sets pulling and posts to MessageHandler. MessageHandler matches the
 * messages against configMap and then clears pulling.
 */
package com.zaltatro.game.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.framework.base.BaseService;
import com.zaltatro.game.sdk.api.PushMessageApi;
import com.zaltatro.game.sdk.preferences.SettingsStore;
import com.zaltatro.game.sdk.entity.MessageInfo;
import com.zaltatro.game.sdk.entity.MessageResponse;
import com.zaltatro.game.sdk.utils.MessageConfigStore;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends BaseService
{
  /**
   * Static, so an interval set by the screen receiver outlives this instance and is used by the
   * next onCreate.
   */
  static long pushIntervalMs = 60000L;
  /**
   * Version id sent with each fetch. It is replaced by the server's id and saved, so a restarted
   * service continues from it.
   */
  String messageVersion = "0";
  /**
   * Maps a package name to the highest message type it accepts; onStartCommand stores that type as
   * a decimal string.
   */
  HashMap<String,Object> configMap;
  MessageHandler handler;
  // Poll every minute while the screen is on and every hour while it is off
  private BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (action != null)
      {
        if (action.equals("android.intent.action.SCREEN_ON"))
        {
          MessageService.this.restartTimer(60000L);
        }
        else if (action.equals("android.intent.action.SCREEN_OFF"))
        {
          MessageService.this.restartTimer(3600000L);
        }
      }
    }
  };
  /**
   * PushTask sets this when a fetch succeeds, and MessageHandler clears it after delivery. No new
   * fetch replaces pushList while the handler is still reading it. It is volatile because the two
   * run on different threads.
   */
  volatile boolean pulling = false;
  List<MessageInfo> pushList;
  List<String> pushMessages;
  MessageService.PushTask pushTask;
  Timer timer;

  private void restartTimer(long interval)
  {
    // Does nothing before onCreate has made the timer. A cancelled Timer takes no new tasks, so a
    // new Timer and task are made. The new task polls at once and then every interval, e.g.
    // SCREEN_OFF gives one poll now and one each hour.
    if (this.timer != null)
    {
      pushIntervalMs = interval;
      this.timer.cancel();
      this.timer.purge();
      this.timer = new Timer(true);
      this.pushTask = new PushTask();
      this.timer.schedule(this.pushTask, 0L, pushIntervalMs);
    }
  }

  private void putMessage(Intent intent, String message)
  {
    intent.putExtra("message_info_moreextra", message);
  }

  /**
   * Linear, case-insensitive scan of all installed packages, done once per candidate package for
   * each message.
   */
  private boolean isPackageInstalled(Context context, String packageName)
  {
    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packages.size(); i++)
    {
      if (packages.get(i).packageName.equalsIgnoreCase(packageName))
        return true;
    }
    return false;
  }

  private void loadConfig()
  {
    // Each key of the stored JSON becomes a package entry. A parse error is printed and leaves the
    // map as filled so far.
    String config = MessageConfigStore.getConfig(getApplicationContext());
    if (!TextUtils.isEmpty(config))
    {
      try
      {
        JSONObject json = new JSONObject(config);
        Iterator<String> keys = json.keys();
        if (keys != null)
          while (keys.hasNext())
          {
            String key = keys.next();
            this.configMap.put(key, json.get(key));
          }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  private void registerScreenReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.SCREEN_OFF");
    filter.addAction("android.intent.action.SCREEN_ON");
    registerReceiver(this.screenReceiver, filter);
  }

  private void unregisterScreenReceiver()
  {
    if (this.screenReceiver != null)
      unregisterReceiver(this.screenReceiver);
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    // configMap must exist before loadConfig runs, and the handler and pushList before the first
    // task runs. Scheduling comes last because a delay of 0 starts a fetch at once.
    registerScreenReceiver();
    this.configMap = new HashMap();
    this.handler = new MessageHandler(this);
    this.pushList = new ArrayList();
    this.pushTask = new PushTask();
    this.timer = new Timer(true);
    this.messageVersion = SettingsStore.getPushMessageVersion(this);
    loadConfig();
    this.timer.schedule(this.pushTask, 0L, pushIntervalMs);
  }

  public void onDestroy()
  {
    unregisterScreenReceiver();
    this.handler.removeCallbacksAndMessages(null);
    this.timer.cancel();
    sendBroadcast(new Intent("com.zaltatro.game.sdk.service.destroy"));
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A sticky restart delivers no intent
    if (intent == null)
      return START_REDELIVER_INTENT;
    String packageName = intent.getStringExtra("package_name");
    // configFlag 1 registers packageName with messageType, e.g. type 3 is stored as "3"; any other
    // flag unregisters it. Every change is saved at once.
    int configFlag = intent.getIntExtra("messgae_config", 0);
    int messageType = intent.getIntExtra("message_type", 0);
    if (!TextUtils.isEmpty(packageName))
    {
      if (configFlag == 1)
        this.configMap.put(packageName, String.valueOf(messageType));
      else
        this.configMap.remove(packageName);
      saveConfig();
    }
    return START_REDELIVER_INTENT;
  }

  void saveConfig()
  {
    String json = SignUtil.mapToJson(this.configMap);
    MessageConfigStore.setConfig(getApplicationContext(), json);
  }

  static class MessageHandler extends Handler
  {
    WeakReference<MessageService> serviceRef;

    public MessageHandler(MessageService service)
    {
      this.serviceRef = new WeakReference(service);
    }

    public void handleMessage(Message message)
    {
      MessageService service = this.serviceRef.get();
      if (service != null)
      {
        if (service.configMap.isEmpty())
        {
          service.pulling = false;
          return;
        }
        int index = 0;
        for (MessageInfo messageInfo : service.pushList)
        {
          // Deliver to the first installed app whose configured type covers the message type
          for (Map.Entry<String, Object> entry : service.configMap.entrySet())
          {
            // A package registered with type 3 takes messages up to type 3 but not type 4. Both
            // the stored value and the message type are parsed as integers.
            if ((Integer.parseInt((String)entry.getValue())) >= Integer.parseInt(messageInfo.getType()))
              if (service.isPackageInstalled(service, entry.getKey()))
              {
                Intent intent = new Intent("com.zaltatro.game.sdk.receive.pushmessage");
                intent.setPackage(entry.getKey());
                // index keeps pushList and pushMessages in step, so the broadcast carries the raw
                // string at the same position as the matched MessageInfo.
                service.putMessage(intent, service.pushMessages.get(index));
                service.sendBroadcast(intent);
                break;
              }
          }
          index++;
        }
        service.pulling = false;
      }
    }
  }

  private class PushTask extends TimerTask
  {
    private PushTask()
    {
    }

    public void run()
    {
      // A task of a restarted timer waits for one still fetching, then finds pulling set
      synchronized (MessageService.this)
      {
        if (!MessageService.this.pulling)
        {
          // The fetch runs on the timer thread while holding the service lock. A null response
          // leaves pulling false, so the next tick tries again.
          MessageResponse response = new PushMessageApi().fetchPushMessages(MessageService.this.messageVersion);
          if (response != null)
          {
            MessageService.this.pulling = true;
            MessageService.this.pushList.clear();
            MessageService.this.pushMessages = response.getTagList();
            if (!TextUtils.isEmpty(response.getMesVersionId()))
            {
              MessageService.this.messageVersion = response.getMesVersionId();
              SettingsStore.setPushMessageVersion(MessageService.this.getApplicationContext(), MessageService.this.messageVersion);
            }
            if ((response.getMessageInfoList() != null) && (response.getMessageInfoList().size() > 0))
              MessageService.this.pushList.addAll(response.getMessageInfoList());
            // Delivery runs on the thread whose looper the handler got in onCreate. Meanwhile
            // timer ticks see pulling set and skip until the handler clears it.
            MessageService.this.handler.sendEmptyMessage(0);
          }
        }
      }
    }
  }
}
