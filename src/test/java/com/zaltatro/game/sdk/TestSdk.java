/*
 * Prepares a core test. The constructor starts a GameServer, sets kg.server, mounts external
 * storage, deletes AppDirs.rootDir, clears three singletons and then calls KGPlatform.init, whose
 * events are stored in events. Tests wait with await, received and awaitEnteredGame, create users
 * with register, and end with stop so that later tests no longer reach this server.
 */
package com.zaltatro.game.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.LocationHelper;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.FileUtil;
import com.zaltatro.game.sdk.utils.PushMessageManager;

import host.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the core tests: the stand-in game server (kg.server points the SDK at it), mounted storage
 * with no stored users, and the SDK initialised as CmgameApplication does, recording its events.
 */
public class TestSdk {

	/**
	 * The Robolectric application of the running test, passed to KGPlatform.init.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	public final GameServer server;
	/**
	 * Filled by the platform listener, one Bundle per event, which may be on a thread other than
	 * the test's; awaitEnteredGame reads the first.
	 */
	public final List<Bundle> events = new ArrayList<Bundle>();

	public TestSdk() throws Exception {
		server = GameServer.start();
		System.setProperty("kg.server", server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the root folder removes users stored by earlier tests, so each test starts with
		// none.
		FileUtil.deleteRecursively(AppDirs.rootDir);
		// the singletons would otherwise keep an earlier test's Application and current user
		ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PushMessageManager.class, "instance", null);
		// Runs after the singletons are cleared, so init creates them again for this application.
		init(config(new SingleConfig()));
	}

	/** The values CmgameApplication sets. */
	public static <T extends BaseSDKConfig> T config(T config) {
		config.setMerchantId(120);
		config.setAppId(1485);
		config.setAppKey("YOUR_APP_KEY");
		config.setGameId(10715);
		config.setCode("YOUR_PLATFORM_PUBLIC_KEY");
		config.setSupportForceUpdate(false);
		return config;
	}

	public void init(BaseSDKConfig config) {
		KGPlatform.init(app, config, new OnPlatformEventListener() {
			@Override
			public void onEventOccur(int eventType, Bundle data) {
				// Copies the data, or an empty Bundle when it is null, so adding the "event" key
				// leaves the SDK's own bundle unchanged.
				Bundle event = new Bundle(data == null ? new Bundle() : data);
				event.putInt("event", eventType);
				events.add(event);
			}
		}, new DynamicParamsProvider() {
			public String getRoleName() {
				return "";
			}

			public int getServerId() {
				return 1;
			}

			public String createNewOrderId() {
				// nanoTime makes each order id differ from the one before, so repeated orders do
				// not share an id.
				return "order-" + System.nanoTime();
			}

			public String getExtension1() {
				return null;
			}

			public String getExtension2() {
				return null;
			}
		});
	}

	public void stop() {
		// The property is cleared before the server stops, so no later request is sent to its
		// port.
		System.clearProperty("kg.server");
		server.stop();
	}

	/** Runs the main looper, its clock included, until the condition holds (at most 10 s). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Each round checks the condition and fails after 10 s. It advances the main looper's
		// clock by 100 ms, running the tasks that are due, then sleeps 20 ms of real time so
		// background threads can progress. Example: a task posted 1000 ms ahead runs after about
		// 10 rounds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/**
	 * The request to the route that carries the given value, once it has come (reports are sent on
	 * a background pool, where an earlier test's report may still be pending).
	 */
	public Map<String, String> received(String route, String key, String value) throws Exception {
		// The same predicate is awaited and then used to filter, so findFirst always finds the
		// request once await returns.
		Predicate<Map<String, String>> match = request -> value.equals(request.get(key));
		await(() -> server.requests(route).stream().anyMatch(match));
		return server.requests(route).stream().filter(match).findFirst().get();
	}

	/** The user of the first event 1 ("entered game"). */
	public User awaitEnteredGame() throws Exception {
		await(() -> !events.isEmpty());
		// The first event must be 1; if any other event arrived first, the assertion fails even
		// when event 1 comes later.
		assertTrue(events.get(0).getInt("event") == 1);
		return (User) events.get(0).getSerializable("extra_user");
	}

	/** Registers a user on the server as RegisterActivity does; it becomes the current user. */
	public User register(String name, String password) {
		final User[] user = new User[1];
		// The result is read right after the call, so onUserReady must have run before
		// registerUser returns, or the "registered" assertion fails.
		UserManager.getInstance().registerUser(GameSdk.getMerchantId(), GameSdk.getAppId(), name, "", password,
				GameSdk.getGameId(), 1, GameSdk.getAppKey(), "imei", 0, "", 0L, 0, 1, new UserCallback() {
					public void onNamesLoaded(ArrayList<String> names) {
					}

					public void onUserReady(User u) {
						user[0] = u;
					}

					public void onInfo(String message, String code) {
					}
				});
		assertTrue("registered", user[0] != null);
		return user[0];
	}
}
