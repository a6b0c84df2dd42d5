/*
 * Screen records every callback, together with whether it ran on the main looper, so one string
 * shows both order and thread. The test checks that a background message runs off the main thread,
 * that its ui reply runs on it, and that a broadcast for an action listed in setupActions arrives.
 * It then checks that after destroy neither a pending delayed ui message nor a new broadcast
 * reaches the screen.
 */
package com.zaltatro.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkerFragmentActivityTest {

	public static class Screen extends BaseWorkerFragmentActivity {
		final List<String> log = new ArrayList<String>();
		/**
		 * Counted down by the background handler after it has posted its reply, so the test knows
		 * when the ui message is queued.
		 */
		final CountDownLatch worked = new CountDownLatch(1);

		@Override
		public void setupActions(ArrayList<String> actions) {
			// The broadcast receiver listens only for the actions added here; "test.action" is the
			// one the test sends.
			actions.add("test.action");
		}

		@Override
		public void handleBroadcast(Context context, Intent intent) {
			log.add("broadcast " + intent.getAction());
		}

		@Override
		public void handleBackgroundMessage(Message msg) {
			log.add("background " + msg.what + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
			Message reply = new Message();
			reply.what = msg.what;
			// The reply goes through sendUiMessage, which gives the "ui 7 main=true" entry once
			// the main looper is idled.
			sendUiMessage(reply);
			worked.countDown();
		}

		@Override
		public void handleUiMessage(Message msg) {
			log.add("ui " + msg.what + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
		}
	}

	@Test
	public void messagesRunOnTheirOwnSideAndBroadcastsReachTheScreenWhileItLives() throws Exception {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
		Screen screen = controller.get();
		screen.sendEmptyBackgroundMessage(7);
		// The background handler runs on another thread, so the test waits up to 5 s on the latch
		// before idling the main looper, which then delivers the reply.
		assertTrue(screen.worked.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		screen.sendBroadcast(new Intent("test.action"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[background 7 main=false, ui 7 main=true, broadcast test.action]", screen.log.toString());

		// Posted 1000 ms ahead before destroy; idling for 2 s passes its time, yet the log keeps
		// its 3 entries, so neither it nor the later broadcast arrives after destroy.
		screen.sendEmptyUiMessageDelayed(3, 1000);
		controller.destroy();
		screen.sendBroadcast(new Intent("test.action"));
		shadowOf(Looper.getMainLooper()).idle(2, TimeUnit.SECONDS);
		assertEquals(3, screen.log.size());
	}
}
