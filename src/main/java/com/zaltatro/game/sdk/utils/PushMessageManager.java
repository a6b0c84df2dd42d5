/*
 * Parses one JSON message and picks a target intent for it. It wraps that intent in a broadcast
 * for PushMessageReceiver and posts a notification keyed by the message id. One instance holds the
 * application context for the whole process. Any parse or notify failure is printed, and the
 * message is dropped.
 */
package com.zaltatro.game.sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Shows a push message (one item of the push-message list, as MessageService hands it on) as a
 * notification. Its click goes to PushMessageReceiver as "notification_click" with the message id
 * and the intent to open: the message's app when it is installed, else its download address.
 */
public class PushMessageManager {

	private static PushMessageManager instance;

	private Context context;

	private PushMessageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushMessageManager(context);
		}
		return instance;
	}

	public void handlePushMessage(String message) {
		try {
			JSONObject json = new JSONObject(message);
			// A missing messageid gives 0, so all such messages share one notification slot and
			// replace each other.
			int messageId = json.optInt("messageid");
			// A package that is not installed, or has no launcher entry, gives null here.
			Intent target = context.getPackageManager().getLaunchIntentForPackage(
					json.optString("packagename"));
			String downloadUrl = json.optString("downloadurl");
			// The download address is used only when the app cannot be launched. With neither, the
			// extra carries a null intent.
			if (target == null && !TextUtils.isEmpty(downloadUrl)) {
				target = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
			}
			Intent click = new Intent("com.zaltatro.game.sdk.receive.notification_click");
			// setPackage keeps the click broadcast inside this app.
			click.setPackage(context.getPackageName());
			click.putExtra("com.zaltatro.game.sdk.receive.extra.messageid", messageId);
			click.putExtra("com.zaltatro.game.sdk.receive.intentextra", target);
			// Using the message id as request code gives each message its own PendingIntent. With
			// FLAG_UPDATE_CURRENT, a repeated id refreshes the extras instead.
			PendingIntent pending = PendingIntent.getBroadcast(context, messageId, click,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// An app with no icon set gets a system chat icon, because a notification needs a
			// small icon.
			int icon = context.getApplicationInfo().icon;
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
					.setContentTitle(json.optString("title"))
					.setContentText(json.optString("content"))
					.setContentIntent(pending)
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the same id as the PendingIntent, so a repeated messageid updates the shown
			// notification instead of adding another.
			manager.notify(messageId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
