/*
 * Registers a receiver for incoming SMS and posts a timeout on a main-thread handler. Whichever
 * fires first calls stop, which cancels the timeout, clears the callback and unregisters the
 * receiver, and then it reports. A non-null callback field marks the reader as started. start
 * calls stop first, so a restart drops the earlier callback without reporting to it.
 */
package com.zaltatro.game.sdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches incoming SMS for a verification code (the first run of 4 to 8 digits) until a timeout.
 * The callbacks run on the main thread, at most once per start.
 */
public class SmsCodeReader {

	public interface Callback {
		/** state 1: no code arrived before the timeout; 2: an incoming SMS could not be read. */
		void onFailed(int state);

		void onCodeReceived(String code);
	}

	/**
	 * Finds the first run of 4 to 8 digits. In "code 123456 valid" it gives "123456". A 10-digit
	 * run matches its first 8 digits.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Callback callback;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// Copied before stop, because stop sets the field to null.
			Callback cb = callback;
			stop();
			cb.onFailed(1);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A null callback means stop already ran, so a broadcast that was queued before
			// unregistering is dropped.
			Callback cb = callback;
			if (cb == null) {
				return;
			}
			try {
				for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					Matcher m = CODE.matcher(sms.getMessageBody());
					// Only the first message with a match counts. Messages without such digits are
					// skipped, and the wait goes on.
					if (m.find()) {
						stop();
						cb.onCodeReceived(m.group());
						return;
					}
				}
			} catch (Exception e) {
				// Any failure while reading the messages ends the wait with state 2.
				stop();
				cb.onFailed(2);
			}
		}
	};

	public SmsCodeReader(Context context) {
		this.context = context;
	}

	public void start(int timeoutMs, Callback callback) {
		stop();
		this.callback = callback;
		context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		// Posted after registering. A zero or negative timeoutMs runs the timeout on the next pass
		// of the main loop.
		handler.postDelayed(timeout, timeoutMs);
	}

	public void stop() {
		handler.removeCallbacks(timeout);
		// The null check keeps unregisterReceiver to the registered state, since Android throws
		// when unregistering a receiver that is not registered.
		if (callback != null) {
			callback = null;
			context.unregisterReceiver(receiver);
		}
	}
}
