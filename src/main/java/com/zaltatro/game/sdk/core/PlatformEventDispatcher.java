/*
 * Delivers platform events to the listener registered with GameSdk on the main thread. For event 6
 * it also reports the bundle's "orderid" for recharge statistics.
 */
package com.zaltatro.game.sdk.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.request.StatReporter;

/**
 * 平台事件分发器，在主线程中回调平台事件监听器。
 */
public final class PlatformEventDispatcher {

	/**
	 * 事件处理Handler
	 */
	protected static Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The listener is looked up when the message is handled, not when the event is sent,
			// so events are dropped while none is registered.
			switch (msg.what) {
			case 1:
				OnPlatformEventListener listener = GameSdk
						.getPlatformListener();
				if (listener != null) {
					final int eventId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						// The caller's bundle is modified in place: any "extra_user" is replaced
						// with the result of copySimpleUser before the listener sees it.
						User user = (User) bundle
								.getSerializable("extra_user");
						if (user != null) {
							bundle.putSerializable("extra_user",
									user.copySimpleUser());
						}
					}
					listener.onEventOccur(eventId, bundle);
				}
			}
		}
	};

	public static void dispatchEvent(int eventId, Bundle param) {
		// arg1 carries the event id and obj the bundle; what 1 selects the dispatch branch above.
		Message msg = eventHandler.obtainMessage(1, eventId, 0, param);
		msg.sendToTarget();

		// 事件 6 时上报订单号
		if (eventId == 6) {
			String orderId = "";
			if (param != null) {
				orderId = param.getString("orderid");
			}
			// The report runs on the calling thread right after queuing, so it usually happens
			// before the listener is called. A null bundle reports an empty order id.
			StatReporter.reportRechargeState(GameSdk.getAppContext(), orderId);
		}
	}

	public static void postEvent(Runnable runnable) {
		eventHandler.post(runnable);
	}

	public static void postEventDelayed(Runnable runnable, long delay) {
		eventHandler.postDelayed(runnable, delay);
	}
	
	public static void notifyEventListener(int eventId, Bundle params) {
		// Calls the listener right away on the current thread, bypassing the handler and the
		// "extra_user" copy.
		GameSdk.getPlatformListener().onEventOccur(eventId, params);
	}
}
