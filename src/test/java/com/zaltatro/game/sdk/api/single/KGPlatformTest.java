/*
 * Drives KGPlatform's static entry points the way a single game would, against a fresh TestSdk
 * built before each test and stopped after it. TestSdk supplies the application, a local server
 * that records the fields of each request by route, and helpers to register a user or wait for
 * entry to finish. A plain Activity, set up through its lifecycle, is the caller for the entry
 * points. Results are read back in two ways: through Robolectric shadows (started and stopped
 * services, started activities, the latest dialog, the last known location) and through the
 * requests the server recorded.
 */
package com.zaltatro.game.sdk.api.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.baidu.location.BDLocation;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.OnReceiveRankListListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.LocationHelper;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.service.MessageService;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.dialog.LoadingDialog;

import host.SsoAppService;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KGPlatformTest {

	private TestSdk sdk;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
		// setup() runs the activity through create, start and resume, so the entry points can
		// start activities and show dialogs from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	/**
	 * Plants a GPS fix, stamped with the current time, as the location manager's last known
	 * location. The init test later reads it back through LocationHelper, and the ranking test
	 * through the latitude sent to the server.
	 */
	private void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void init_checksConfig_readsChannel_startsMessageServiceAndLocation() throws Exception {
		SingleConfig bad = TestSdk.config(new SingleConfig());
		// A merchant id of 0 must make init throw a RuntimeException; a checked exception or no
		// exception at all fails the test.
		bad.setMerchantId(0);
		try {
			sdk.init(bad);
			fail("an invalid config must be refused");
		} catch (RuntimeException expected) {
		}
		// Clearing the record means the MessageService intent found below can only come from the
		// second init, not from the refused one.
		shadowOf(sdk.app).clearStartedServices();
		// The fix is planted before init so that the location start inside init can pick it up.
		setLocation(30.5, 114.3);
		SingleConfig config = TestSdk.config(new SingleConfig());
		config.setChannelId(99);
		sdk.init(config);

		// The expected channel is the first line of the raw "channel" resource, trimmed and
		// parsed. The setChannelId(99) on the config therefore loses to the resource unless the
		// resource itself holds 99.
		InputStream in = sdk.app.getResources().openRawResource(sdk.app.getResources().getIdentifier("channel", "raw", sdk.app.getPackageName()));
		assertEquals(Integer.parseInt(new Scanner(in).nextLine().trim()), GameSdk.getChannelId());
		Intent service = null;
		for (Intent started : shadowOf(sdk.app).getAllStartedServices()) {
			if (started.getComponent().getClassName().equals(MessageService.class.getName())) {
				service = started;
			}
		}
		assertEquals(sdk.app.getPackageName(), service.getStringExtra("package_name"));
		assertEquals(4, service.getIntExtra("message_type", 0));
		// LocationHelper is a per-application instance, so it sees the fix that init's location
		// start read from the GPS provider.
		BDLocation location = LocationHelper.getInstance(sdk.app).getLastLocation();
		assertEquals(30.5, location.getLatitude(), 1e-9);
		assertEquals("2.0.3", KGPlatform.getVersionName());
	}

	@Test
	public void enterGame_withNoStoredUser_asksSsoAndEntersAsGuest() throws Exception {
		// Installs the host SSO app service that enterGame asks when no user is stored.
		SsoAppService.install(sdk.app);
		KGPlatform.enterGame(activity);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		User user = sdk.awaitEnteredGame();
		assertFalse(user.isRegistered());
		assertEquals(user.getUserName(), KGPlatform.getCurrentUser().getUserName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void enterGame_withStoredRegisteredUser_logsInAgainstTheServer() throws Exception {
		// Leaves player1 stored as a registered user, so enterGame takes the server login path
		// instead of the guest path.
		sdk.register("player1", "secret1");
		KGPlatform.enterGame(activity);
		User user = sdk.awaitEnteredGame();
		assertEquals("player1", user.getNickName());
		assertTrue(user.isRegistered());
		// Exactly one login request reaches the server for a stored user.
		assertEquals(1, sdk.server.requests("NewSdk/Login").size());
		// After a server login the current user holds an empty password, not "secret1".
		assertEquals("", KGPlatform.getCurrentUser().getPassword());
	}

	@Test
	public void enterGame_withoutNetwork_entersAsGuest() throws Exception {
		// With no active network, enterGame falls back to a guest and sends no login request at
		// all.
		shadowOf((ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		KGPlatform.enterGame(activity);
		assertFalse(sdk.awaitEnteredGame().isRegistered());
		assertTrue(sdk.server.requests("NewSdk/Login").isEmpty());
	}

	@Test
	public void entries_openTheirScreens() {
		KGPlatform.changeAccount(activity);
		// getNextStartedActivity takes the started intents off one by one in start order, so each
		// assertion below sees the screen opened by the call just before it.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("from_key", 0));
		KGPlatform.enterRegister(activity);
		assertEquals(RegisterByPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		KGPlatform.enterGameCenter(activity);
		assertEquals(GameCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getRankingList_sendsTheLocationAndHandsOnTheServersList() throws Exception {
		final String[] answer = new String[1];
		OnReceiveRankListListener listener = new OnReceiveRankListListener() {
			public void handleResult(String result) {
				answer[0] = result;
			}
		};
		// No location has been planted yet, so the listener gets the fixed failure text instead of
		// a server list.
		KGPlatform.getRankingList(1, "desc", listener);
		TestSdk.await(() -> answer[0] != null);
		assertEquals("请求位置信息失败", answer[0]);

		setLocation(30.5, 114.3);
		answer[0] = null;
		KGPlatform.getRankingList(7, "desc", listener);
		TestSdk.await(() -> answer[0] != null);
		// Latitude 30.5 travels as the string "30.5", and the score 7 comes back inside the
		// server's JSON answer.
		assertEquals("30.5", sdk.server.requests("Lbs/Index").get(0).get("latitude"));
		assertTrue(answer[0], answer[0].contains("\"score\":7"));
	}

	@Test
	public void statistics_reachTheirRoutes() throws Exception {
		// A default user is made current first, so the statistics calls run with a guest as the
		// current user.
		UserManager.getInstance().createDefaultUser(sdk.app);
		KGPlatform.notifyGameInfoChanged("hero", 3);
		KGPlatform.sendCustomStatics(sdk.app, 5);
		KGPlatform.sendEnterGameStatics("stage1", 2);
		KGPlatform.sendExitGameStatics("stage1", 2);
		// Polls until all routes have been hit. Enter and exit statistics share Game/EnterStat,
		// which is why that route must count exactly 2.
		TestSdk.await(() -> sdk.server.requests("Game/GameRoleLevel").size() == 1
				&& !sdk.server.requests("Game/Stat").isEmpty() && sdk.server.requests("Game/EnterStat").size() == 2);
	}

	@Test
	public void release_stopsTheDownloadService() {
		// release(true) must stop DownloadService; it is the next service recorded as stopped.
		KGPlatform.release(true);
		Intent stopped = shadowOf(sdk.app).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
	}
}
