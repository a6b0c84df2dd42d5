/*
 * Runs real downloads through the SDK against an HTTP server inside the test. The server serves a
 * fixed random body of 300 * 1024 bytes at /games/game.apk and answers 404 on every other path. It
 * records each Range header and can be told to ignore ranges, or to hold a response at the halfway
 * point until the gate opens. Progress reaches the test in two ways: as states in a queue, with
 * error codes negated, and as state broadcasts recorded by Robolectric. setUp binds the service
 * before GameSdk.init, and tearDown opens the gate so that held handler threads can finish before
 * the server stops.
 */
package com.zaltatro.game.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.game.sdk.api.common.BasePlatform;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.receiver.AppReceiver;
import com.zaltatro.game.sdk.utils.ApkInfoCache;
import com.zaltatro.game.sdk.utils.DownloadBroadcasts;
import com.zaltatro.game.sdk.utils.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's downloads as GameSdk.init joins them: DownloadServiceClient bound to DownloadService,
 * files served over HTTP (kg.server points the example URLs at a server in this test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
	/**
	 * The action of the state broadcasts that broadcastStates filters on.
	 */
	private static final String STATE_ACTION = "com.zaltatro.game.sdk.action_download_state_changed";

	/**
	 * 307200 bytes, so the halfway point used by the gate and by awaitHalf is 153600.
	 */
	private final byte[] body = new byte[300 * 1024];
	/** Holds a response after its first half until opened, when gated is set. */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Volatile because serve reads these flags on server threads while the test sets them.
	 */
	private volatile boolean gated;
	/**
	 * When set, serve drops the Range header and answers the whole body with 200.
	 */
	private volatile boolean ignoreRange;
	/**
	 * Holds every Range header value in order, with "null" where none was sent. Server threads
	 * append to it while the test reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	/**
	 * Filled by the listener in arrival order and drained by awaitState.
	 */
	private final LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
	private final IProgressListener listener = new IProgressListener() {
		@Override
		public void onProgressChanged(DownloadFile file, int state) {
			states.add(state);
		}

		@Override
		public void onError(DownloadFile file, int errorCode) {
			// Negating keeps errors apart from states: error 11 arrives as -11, which no progress
			// state can be.
			states.add(-errorCode);
		}
	};
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The fixed seed gives the same body on every run; downloaded files are compared with it
		// byte for byte.
		new Random(7).nextBytes(body);
		// Port 0 lets the system pick a free port, which is read back for kg.server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		// A cached pool lets a held response block only its own thread, so several downloads, such
		// as the three queued ones, can still be served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("kg.server", "http://127.0.0.1:" + server.getAddress().getPort());

		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage with free blocks registered, so the download has somewhere to write.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Android creates the started service and hands its binder to bindService.
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Any bindService call for DownloadService now gets the binder of this already created
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		SingleConfig config = new SingleConfig();
		config.setMerchantId(120);
		config.setAppId(1485);
		config.setAppKey("YOUR_APP_KEY");
		config.setGameId(10715);
		config.setCode("YOUR_PLATFORM_PUBLIC_KEY");
		GameSdk.init(app, config, 0, "1.0", new OnPlatformEventListener() {
			@Override
			public void onEventOccur(int eventType, Bundle data) {
			}
		}, new DynamicParamsProvider() {
			public String getRoleName() {
				return "";
			}

			public int getServerId() {
				return 1;
			}

			public String createNewOrderId() {
				return "1";
			}

			public String getExtension1() {
				return null;
			}

			public String getExtension2() {
				return null;
			}
		});
		// Runs the main looper so the pending service connection and init work are done before any
		// test starts a download.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Opening the gate first lets handler threads held at the halfway point write the rest and
		// end.
		gate.countDown();
		server.stop(0);
		System.clearProperty("kg.server");
	}

	private void serve(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/games/game.apk")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		ranges.add(String.valueOf(range));
		if (ignoreRange) {
			range = null;
		}
		// Every non-digit is stripped from the header, so "bytes=153600-" gives 153600, and no
		// header gives 0.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		// 206 for a ranged answer and 200 otherwise. The stated length is always what remains from
		// the start offset.
		ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
		OutputStream out = ex.getResponseBody();
		int half = body.length / 2;
		// A gated response writes up to the halfway point, flushes so the client really receives
		// those bytes, and waits. A resume that already starts at or past the half is never held.
		if (gated && from < half) {
			out.write(body, from, half - from);
			out.flush();
			try {
				gate.await();
			} catch (InterruptedException e) {
				return;
			}
			from = half;
		}
		out.write(body, from, body.length - from);
		out.close();
	}

	/** What the game center's startDownload hands on, with key as the download's key. */
	private static ChargeOrder order(String key, String url) {
		// The expected size 300 * 1024 matches the served body, and the download URL travels in
		// the channel field.
		ChargeOrder order = new ChargeOrder();
		order.setStatus(12);
		order.setOrderId("Game " + key);
		order.setPayUrl("hash-" + key);
		order.setRemark(key);
		order.setCreateTime(300 * 1024);
		order.setChannel(url);
		order.setAmount(3);
		order.setProductName("1.0");
		order.setQuantity(1);
		order.setPlatform(1);
		return order;
	}

	private void start(String key, String url) {
		// Every download is started with the shared listener, so all states land in one queue.
		DownloadBroadcasts.startDownload(DownloadBroadcasts.createParamsWrapper(order(key, url)), listener);
	}

	/**
	 * Discards other states until the wanted one arrives; each poll waits up to 10 seconds and
	 * fails the test on timeout. States before the match are used up, so successive calls wait for
	 * successive events.
	 */
	private void awaitState(int state) throws InterruptedException {
		Integer s;
		do {
			s = states.poll(10, TimeUnit.SECONDS);
			assertNotNull("no state " + state, s);
		} while (s != state);
	}

	/**
	 * Checks every 10 ms, up to 1000 times, until half the body has been read. A gated server
	 * stops at exactly half, so the count must equal 153600 and not more.
	 */
	private DownloadFile awaitHalf(String key) throws InterruptedException {
		DownloadFile file = DownloadServiceClient.getDownloadFileFromCache(key);
		for (int i = 0; i < 1000 && file.getHaveRead() < body.length / 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(body.length / 2, file.getHaveRead());
		return file;
	}

	/** The "state" extras of the state broadcasts sent for key with this notifyType. */
	private List<Integer> broadcastStates(String key, int notifyType) {
		List<Integer> list = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (STATE_ACTION.equals(intent.getAction()) && key.equals(intent.getStringExtra("key"))
					&& intent.getIntExtra("notifyType", 0) == notifyType) {
				list.add(intent.getIntExtra("state", 0));
			}
		}
		return list;
	}

	@Test
	public void downloadsToTheEndWithStateBroadcasts() throws Exception {
		// serve compares only the path, so the query string still gets the file.
		start("full", "http://down.game.example/games/game.apk?v=3");
		// 5 is the state of a finished download.
		awaitState(5);

		DownloadFile file = DownloadTable.getInstance().findByKey("full");
		assertEquals(5, file.getState());
		assertEquals(body.length, file.getFileSize());
		assertArrayEquals(body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
		// Broadcasts with notifyType 1 carry exactly state 1 and then 5 for this key, with no
		// progress states in between.
		assertEquals(Arrays.asList(1, 5), broadcastStates("full", 1));
	}

	/** Pauses the download as the game center's stopDownload does, once it has the first half. */
	private DownloadFile pauseAtHalf(String key) throws Exception {
		gated = true;
		start(key, "http://down.game.example/games/game.apk");
		DownloadFile file = awaitHalf(key);
		// A resume flag of 0 is set before pausing; it shows up as ext9 "0" in the stored row.
		DownloadBroadcasts.setResumeFlag(key, 0);
		DownloadBroadcasts.pauseDownload(key);
		// The gate opens only after the pause, so the held handler thread can end while the client
		// stops at half and reports state 4.
		gate.countDown();
		awaitState(4);
		return file;
	}

	@Test
	public void pausesAndResumesFromTheBytesItHas() throws Exception {
		DownloadFile file = pauseAtHalf("resume");
		// The partial file on disk holds exactly the first half.
		assertEquals(body.length / 2, new File(file.getFilePath()).length());
		assertEquals("0", DownloadTable.getInstance().findByKey("resume").getExt9());

		DownloadBroadcasts.startDownload(DownloadBroadcasts.toDownloadInfo(file), listener);
		awaitState(5);
		assertEquals("bytes=" + body.length / 2 + "-", ranges.get(ranges.size() - 1));
		assertFalse(file.isNewDownload());
		assertArrayEquals(body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
	}

	@Test
	public void startsOverWhenTheServerIgnoresTheRange() throws Exception {
		DownloadFile file = pauseAtHalf("norange");
		// With the range ignored, the server answers 200 with the whole body. The client must
		// start over rather than append, which the isNewDownload flag and the exact file contents
		// show.
		ignoreRange = true;
		DownloadBroadcasts.startDownload(DownloadBroadcasts.toDownloadInfo(file), listener);
		awaitState(5);
		assertTrue(file.isNewDownload());
		assertArrayEquals(body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
	}

	@Test
	public void aThirdDownloadWaitsForAPlace() throws Exception {
		// q1 and q2 are both held at half by the gate, while q3 is queued instead of started, so
		// at most two downloads run at once here.
		gated = true;
		start("q1", "http://down.game.example/games/game.apk");
		start("q2", "http://down.game.example/games/game.apk");
		start("q3", "http://down.game.example/games/game.apk");
		// Checked right after the starts, while the first two are still running.
		assertTrue(DownloadServiceClient.isInWaitingQueue("q3"));
		assertFalse(DownloadServiceClient.isDownloading("q3"));
		gate.countDown();
		// After the gate opens, all three must finish, one state 5 each.
		for (int i = 0; i < 3; i++) {
			awaitState(5);
		}
		assertArrayEquals(body, Files.readAllBytes(new File(DownloadTable.getInstance().findByKey("q3").getFilePath()).toPath()));
	}

	@Test
	public void deletesTheDownloadAndItsFile() throws Exception {
		start("delete", "http://down.game.example/games/game.apk");
		awaitState(5);
		DownloadFile file = DownloadTable.getInstance().findByKey("delete");

		// Passing true removes the table row, the client's cache entry and the file on disk.
		SignUtil.deleteDownloadFile(file, true);
		assertNull(DownloadTable.getInstance().findByKey("delete"));
		assertNull(DownloadServiceClient.getDownloadFileFromCache("delete"));
		assertFalse(new File(file.getFilePath()).exists());
	}

	@Test
	public void aFailingAddressGivesTheErrorState() throws Exception {
		// The missing path gets a 404, which reaches the listener as error 11 and so as -11 in the
		// queue.
		start("missing", "http://down.game.example/games/missing.apk");
		awaitState(-11);

		DownloadFile file = DownloadTable.getInstance().findByKey("missing");
		// The stored row ends in state 6, and the broadcast with notifyType 2 carries the error
		// code 11.
		assertEquals(6, file.getState());
		// marked to be resumed on Wi-Fi
		assertEquals("1", file.getExt9());
		assertEquals(Arrays.asList(11), broadcastStates("missing", 2));
	}

	@Test
	public void installsAFinishedApkAndTellsOfTheAddedPackage() throws Exception {
		// The app's own resource package (built by aapt) is a real APK to install.
		Properties props = new Properties();
		// Robolectric's test config names the path of the app's resource APK.
		InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties");
		props.load(in);
		in.close();
		File apk = new File(app.getFilesDir(), "game.apk");
		Files.copy(new File(props.getProperty("android_resource_apk")).toPath(), apk.toPath());

		ApkInfoCache.getInstance().installApk(apk.getPath());
		Intent install = null;
		// Waits up to 500 times 10 ms, idling the main looper each round so anything installApk
		// posted there can run and start the install screen.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// as Android delivers it (Robolectric's manifest receivers ignore the package: data filter)
		new AppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// Keeps the last app-install broadcast; it must carry the package name taken from the
		// package: data.
		Intent added = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.zaltatro.game.sdk.action_app_install".equals(intent.getAction())) {
				added = intent;
			}
		}
		assertNotNull(added);
		assertEquals("com.example.game", added.getStringExtra("packageName"));
	}

	@Test
	public void aGlobalListenerSetBeforeBindingIsSetOnConnect() throws Exception {
		// Clearing the static service field makes the client act unbound, so connect has to bind
		// again.
		ReflectionHelpers.setStaticField(DownloadServiceClient.class, "service", null);
		DownloadServiceClient.setGlobalListener(listener);
		DownloadServiceClient.connect(app, null);
		// Idling delivers the connection, and on it the listener set earlier must be attached to
		// the service.
		shadowOf(Looper.getMainLooper()).idle();
		// removeListener takes off only listeners added with addListener
		DownloadServiceClient.removeListener(listener);

		// This download is started with no listener of its own, so its states can only reach the
		// queue through the global listener.
		DownloadBroadcasts.startDownload(DownloadBroadcasts.createParamsWrapper(order("global", "http://down.game.example/games/game.apk")), null);
		awaitState(5);
	}

	@Test
	public void releaseStopsDownloadsAndTheService() throws Exception {
		gated = true;
		start("release", "http://down.game.example/games/game.apk");
		awaitHalf("release");

		// Release happens while the response is held at half. Once the gate opens, the download
		// must stop in state 4, the service must be stopped, and no service connection may remain
		// bound.
		BasePlatform.release(true);
		gate.countDown();
		awaitState(4);
		assertEquals(4, DownloadTable.getInstance().findByKey("release").getState());
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
