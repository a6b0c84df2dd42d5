/*
 * Each fragment instance gets its own HandlerThread, named after its class, which is started in
 * onCreate and quit in onDestroy. A Handler feeds that thread, and a second Handler built on the
 * main looper at construction carries UI messages. Subclasses override the handle methods and post
 * through the send and remove helpers. The broadcast receiver is registered on the application
 * context only when setupActions adds at least one action.
 */
package com.zaltatro.game.sdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The fragment twin of BaseWorkerFragmentActivity: background messages run on the fragment's
 * worker thread, UI messages on the main thread, from onCreate until onDestroy. Actions added in
 * setupActions are received while the fragment lives and handed to handleBroadcast.
 */
public class BaseViewFragment extends Fragment {

	private HandlerThread workerThread;

	/**
	 * Null before onCreate, so the background send and remove helpers must not be called earlier.
	 */
	private Handler backgroundHandler;

	/**
	 * Created with the fragment, so UI messages can be posted from any thread even before
	 * onCreate.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	private BroadcastReceiver receiver;

	/**
	 * Kept so that unregisterReceiver runs on the same application context that registered the
	 * receiver.
	 */
	private Context receiverContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workerThread = new HandlerThread(getClass().getSimpleName());
		workerThread.start();
		backgroundHandler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		ArrayList<String> actions = new ArrayList<String>();
		// Runs inside onCreate, before the fragment's view exists, so setupActions must not touch
		// views.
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
			// The application context outlives the activity, so registration follows this
			// fragment's onCreate and onDestroy rather than the activity.
			receiverContext = getActivity().getApplicationContext();
			receiverContext.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
		}
		// quit drops pending background messages; a message already running finishes on the
		// worker, and later posts are not delivered.
		workerThread.quit();
		// A null token matches everything, so every queued UI message and callback is removed.
		uiHandler.removeCallbacksAndMessages(null);
	}

	/** The view with this id in the fragment's view. */
	public View findView(int id) {
		// getView() is null before onCreateView returns or after the view is destroyed, so call
		// this only while the view exists.
		return getView().findViewById(id);
	}

	public void showToast(final String text) {
		final Activity activity = getActivity();
		// When the fragment is detached there is no activity, and the toast is skipped.
		if (activity != null) {
			// runOnUiThread lets background handlers call showToast directly.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Adds the broadcast actions this fragment listens to. */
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

	public void removeBackgroundMessage(int what) {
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

	public void removeUiMessage(int what) {
		uiHandler.removeMessages(what);
	}
}
