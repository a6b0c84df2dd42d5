/*
 * Builds no toast on the calling thread; it only posts a runnable that builds and shows the toast
 * when the main looper runs it.
 */
package com.zaltatro.game.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.game.sdk.core.GameSdk;

/**
 * Shows a short toast with the SDK's application context. Callers run on worker threads and in
 * JavaScript bridges too, so the toast is always posted to the main looper.
 */
public class ToastUtils {

	/**
	 * Bound to the main looper once, at class load, so show may be called from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameSdk.getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
