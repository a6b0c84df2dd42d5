/*
 * Checks BaseViewFragment's view lookup and its two message paths. Page records every message it
 * handles, together with whether it ran on the main looper. Its background handler passes the same
 * what value on to the UI side and then releases a latch, which lets the test wait for the worker
 * thread. The expected log also shows that a delayed UI message still pending when the activity is
 * destroyed never runs.
 */
package com.zaltatro.game.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class BaseViewFragmentTest {

	public static class Page extends BaseViewFragment {
		final List<String> log = new ArrayList<String>();
		/**
		 * Counts down once the background handler has run, because that handler runs off the main
		 * thread and idling the main looper cannot wait for it.
		 */
		final CountDownLatch worked = new CountDownLatch(1);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView text = new TextView(getActivity());
			// Id 42 gives findView a known view to return.
			text.setId(42);
			return text;
		}

		@Override
		public void handleBackgroundMessage(Message msg) {
			log.add("background " + msg.what + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
			sendEmptyUiMessage(msg.what);
			worked.countDown();
		}

		@Override
		public void handleUiMessage(Message msg) {
			log.add("ui " + msg.what + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
		}
	}

	@Test
	public void findsItsViewsAndRunsMessagesOnTheirOwnSide() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		Page page = new Page();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Idling runs the pending fragment commit, so the fragment's view exists before findView
		// is called.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.findView(42) instanceof TextView);

		page.sendEmptyBackgroundMessage(7);
		// Waits up to 5 seconds. By then "ui 7" has been posted to the main looper, and it runs at
		// the idle below.
		assertTrue(page.worked.await(5, TimeUnit.SECONDS));
		// Message 3 is due in 1000 ms. The plain idle below runs only what is due now, so message
		// 3 is still pending when the activity is destroyed.
		page.sendEmptyUiMessageDelayed(3, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		// Idling 2 seconds moves past message 3's due time. The log still ends at "ui 7", so
		// destroying the activity dropped that pending UI message.
		shadowOf(Looper.getMainLooper()).idle(2, TimeUnit.SECONDS);
		assertEquals("[background 7 main=false, ui 7 main=true]", page.log.toString());
	}
}
