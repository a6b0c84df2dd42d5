/*
 * Tests MessageService, using the sdk supplied by the Ui base class, with the service intent that
 * init recorded. The first test has the service poll the push list and post a notification.
 * Clicking that notification reports a stat and opens the app's TestCpp activity, and a destroyed
 * service gets started again. The second test holds the server's answer until a screen-on
 * broadcast has arrived, then checks that the push is broadcast only once.
 */
package com.zaltatro.game.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyrivik.qsgkpb.kugou.TestCpp;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.ui.activity.Ui;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** MessageService as KGPlatform.init starts it, PushMessageManager's notification and PushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest extends Ui {

	/**
	 * Returns the first recorded MessageService start, or null if none. It serves both to fetch
	 * init's intent and to detect the restart.
	 */
	private Intent started() {
		for (Intent intent : shadowOf(sdk.app).getAllStartedServices()) {
			if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void service_pollsPushes_notifies_andTheClickOpensTheApp() throws Exception {
		// The push is addressed to this app's own package.
		sdk.server.addPush("新活动", "登录领元宝", sdk.app.getPackageName(), "");
		Intent started = started();
		// Cleared after taking init's intent, so the await at the end can only succeed on a new
		// start.
		shadowOf(sdk.app).clearStartedServices();
		// The service is built from init's intent, so it gets the same extras, such as
		// package_name.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSdk.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新活动", shadowOf(notification).getContentTitle().toString());
		// The first poll sends mesversionid "0".
		assertEquals("0", sdk.server.requests("Message/PushMessageList").get(0).get("mesversionid"));

		// The click must send a stat with itemid 19 and stattype 1, and then start TestCpp.
		notification.contentIntent.send();
		assertEquals("1", sdk.received("NewSdk/stat", "itemid", "19").get("stattype"));
		assertEquals(TestCpp.class.getName(), shadowOf(sdk.app).getNextStartedActivity().getComponent().getClassName());

		// its end restarts it through the receiver
		service.destroy();
		// Waits for the restart that destroying the service must trigger.
		TestSdk.await(() -> started() != null);
	}

	/**
	 * Counts the push-message broadcasts sent so far.
	 */
	private long pushBroadcasts() {
		return shadowOf(sdk.app).getBroadcastIntents().stream()
				.filter(intent -> "com.zaltatro.game.sdk.receive.pushmessage".equals(intent.getAction())).count();
	}

	@Test
	public void screenTurnsOnDuringAFetch_eachPushIsDeliveredOnce() throws Exception {
		sdk.server.addPush("新活动", "登录领元宝", sdk.app.getPackageName(), "");
		ServiceController<MessageService> service;
		// the server answers once the screen has turned on
		synchronized (sdk.server) {
			service = Robolectric.buildService(MessageService.class, started()).create().startCommand(0, 1);
			Thread.sleep(500);
			sdk.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(500);
		}
		// After the first broadcast, the test waits a further second and idles again so that any
		// second delivery would have time to show; exactly one must be recorded.
		TestSdk.await(() -> pushBroadcasts() > 0);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pushBroadcasts());
		service.destroy();
	}
}
