/*
 * Base class for the screen tests: before each test it starts a TestSdk and builds a plain
 * Activity as the game screen, and stops the SDK afterwards. The helpers find views by resource
 * name, enter the game with a registered user, build whatever screen was started last, and hand
 * results back between screens, so a test can walk from screen to screen the way Android would
 * open them. Each next() call takes the started intent from its screen, so tests read started
 * screens in the order they were launched.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * For the screen tests: the SDK started against the game server's stand-in and a game screen to
 * start screens from; views found by the names the code uses, and screens opened as Android would.
 */
public abstract class Ui {

	/**
	 * A new TestSdk for each test, stopped in stopSdk, so server state does not carry over between
	 * tests.
	 */
	protected TestSdk sdk;
	/**
	 * The screen the SDK starts its first screen from; tests pass it to KGPlatform and GameSdk and
	 * read started intents off it.
	 */
	protected Activity game;

	@Before
	public void startSdk() throws Exception {
		sdk = new TestSdk();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopSdk() {
		sdk.stop();
	}

	/** Before startSdk: the download service that GameSdk.init binds, as Android would create it, and room on the storage. */
	protected static void bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		// Binding DownloadService then returns the binder of a service built by Robolectric, and
		// the StatFs figures give the external storage room to report.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				Robolectric.setupService(DownloadService.class).onBind(null));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Registers the user and enters the game with it, as the game does (the exchange info loads then). */
	protected void enterGame(String name) throws Exception {
		enterGame(name, 0);
	}

	/** The same, with that kubi balance on the server when the user logs in. */
	protected void enterGame(String name, double kubi) throws Exception {
		sdk.register(name, "secret1");
		// The balance is set before logging in, so the session reads it from the server at login.
		sdk.server.setKubi(name, kubi);
		KGPlatform.enterGame(game);
		sdk.awaitEnteredGame();
		// The recharge screens need the pay config, so entering the game waits until PayManager
		// reports it ready.
		TestSdk.await(() -> PayManager.isConfigReady());
	}

	protected static <T extends View> T view(Activity activity, String name) {
		// Views are resolved by resource name through ResourceUtils.getId, the way the SDK's
		// screens look them up.
		return activity.findViewById(ResourceUtils.getId(activity, name));
	}

	protected static <T extends View> T view(View root, String name) {
		return root.findViewById(ResourceUtils.getId(root.getContext(), name));
	}

	protected static void type(Activity activity, String name, String text) {
		((TextView) view(activity, name)).setText(text);
	}

	protected static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	protected static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	protected static String text(View root, String name) {
		return ((TextView) view(root, name)).getText().toString();
	}

	/** A view of the dialog shown last. */
	protected static <T extends View> T dialogView(String name) {
		// A dialog's views live in its own window, so the lookup starts at the latest dialog's
		// decor view and not at any screen.
		return view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
	}

	/** The message of the dialog shown last (the confirm dialogs' message view). */
	protected static String dialogMessage() {
		// The message view name here fits the confirm dialogs; other dialogs may keep their text
		// elsewhere.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "kg_dialog_message_tv");
	}

	/** Builds and shows the screen the given one started last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// built once; callers that only wait use peekNextStartedActivity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when a different screen was started than the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the very intent it was started with, so its extras reach it
		// unchanged.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	protected static void returnResult(Activity to, Activity finished) {
		// receiveResult uses the finished screen's intent to match the request, then delivers its
		// result code and data to the starting screen.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The screen pays by bank card: UnionPay opens through the bridge, the player cancels, and the result comes back to the screen. */
	protected static void cancelInUnionPay(Activity from) throws Exception {
		// Waits for the screen to start the bridge, since the start can come after a server reply.
		TestSdk.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		UPPayBridgeActivity bridge = next(from, UPPayBridgeActivity.class);
		TestSdk.await(() -> shadowOf(bridge).peekNextStartedActivity() != null);
		// The bridge must get UnionPay's result before it can pass one on, so the two returns run
		// in this order.
		returnResult(bridge, next(bridge, PayActivity.class));
		returnResult(from, bridge);
	}

	/** The view of a recharge tab (landscape: the four tabs' views in the order they were added). */
	protected static View tab(Activity recharge, int index) {
		// Depends on the pager holding all tab views as children in the order they were added.
		return ((ViewGroup) view(recharge, "kg_recharge_pager")).getChildAt(index);
	}
}
