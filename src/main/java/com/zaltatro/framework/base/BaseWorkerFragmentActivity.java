/*
 * Gives each screen a private HandlerThread named after its class and a main-thread handler, and
 * routes each message to handleBackgroundMessage or handleUiMessage according to the queue it was
 * sent to. onCreate starts the worker, collects actions from setupActions and registers one
 * receiver only when at least one action was added. onDestroy unregisters that receiver, quits the
 * worker and drops pending UI messages. The background send methods work only after onCreate has
 * created backgroundHandler.
 */
package com.zaltatro.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * A screen with its own worker thread. Background messages run on the worker, UI messages on the
 * main thread; the two queues are separate, so the same what may mean different things on each.
 * Actions added in setupActions are received by one receiver and handed to handleBroadcast.
 */
public class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread workerThread;

	private Handler backgroundHandler;

	/**
	 * Built on the main looper when the object is constructed, so UI messages can be posted even
	 * before onCreate.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workerThread = new HandlerThread(getClass().getSimpleName());
		workerThread.start();
		// Created after start(), because getLooper waits until the thread's looper exists.
		backgroundHandler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		ArrayList<String> actions = new ArrayList<String>();
		// An empty list means no receiver is created and nothing is unregistered later.
		setupActions(actions);
		if (!actions.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleBroadcast(context, intent);
				}
			};
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (workerThread != null) {
			// Messages still queued on the worker are not delivered after this.
			workerThread.quit();
		}
		// The UI handler lives on the main looper beyond the activity, so its pending messages are
		// removed to stop them running after destroy.
		uiHandler.removeCallbacksAndMessages(null);
	}

	/** Adds the broadcast actions this screen listens to. */
	public void setupActions(ArrayList<String> actions) {
	}

	public void handleBroadcast(Context context, Intent intent) {
	}

	/** Runs on the worker thread. */
	public void handleBackgroundMessage(Message msg) {
	}

	/** Runs on the main thread. */
	public void handleUiMessage(Message msg) {
	}

	public void sendBackgroundMessage(Message msg) {
		backgroundHandler.sendMessage(msg);
	}

	public void sendEmptyBackgroundMessage(int what) {
		backgroundHandler.sendEmptyMessage(what);
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeBackgroundMessages(int what) {
		// Removes only worker-queue messages with that what; the UI queue is untouched.
		backgroundHandler.removeMessages(what);
	}

	public void sendUiMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	public void sendEmptyUiMessage(int what) {
		uiHandler.sendEmptyMessage(what);
	}

	public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		uiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void sendUiMessageDelayed(Message msg, long delayMillis) {
		uiHandler.sendMessageDelayed(msg, delayMillis);
	}

	public void removeUiMessages(int what) {
		// Removes only UI-queue messages with that what; the worker queue is untouched.
		uiHandler.removeMessages(what);
	}
}
