/*
 * Tests the game center web screen and its JavaScript bridge. Before each test the download
 * service is bound, the main looper is idled, and GameCenterActivity is opened from the game with
 * its WebView kept. The tests cover the home page and the bridge named "android", the install and
 * close broadcasts, the routing of links between the WebView and the browser, and the bridge's
 * download, state and install calls. Those calls share files through DownloadTable, keyed by
 * filehash.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest extends Ui {

	private GameCenterActivity center;
	private WebView webView;

	@Override
	public void startSdk() throws Exception {
		bindDownloadService();
		super.startSdk();
	}

	@Before
	public void setUp() throws Exception {
		// Drains the main looper so work queued while the SDK started runs before the game center
		// opens.
		shadowOf(Looper.getMainLooper()).idle();
		KGPlatform.enterGameCenter(game);
		center = next(game, GameCenterActivity.class);
		webView = view(center, "kg_gamecenter_web");
	}

	@Test
	public void gameCenter_loadsItsPageWithTheBridge_andHandlesItsBroadcasts() {
		assertEquals(GameCenterActivity.HOME_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(GameCenterActivity.HOME_URL.startsWith("https://"));
		assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof AndroidMethodProvider);
		assertEquals(View.VISIBLE, view(center, "kg_tips_layout").getVisibility());

		// An install-state broadcast that names a package makes the page run installAppCallBack
		// for that package; idling delivers it before the URL is read.
		Intent installed = new Intent("com.zaltatro.game.sdk.action_install_state_changed");
		installed.putExtra("state", 2);
		installed.putExtra("packageName", "com.example.demo");
		center.sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:installAppCallBack('com.example.demo')", shadowOf(webView).getLastLoadedUrl());

		// The close broadcast must finish the activity.
		center.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_close_game_center"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
	}

	@Test
	public void ownLinksLoadWithTheBridge_othersOpenInTheBrowser() {
		String own = GameCenterActivity.HOME_URL + "&page=2";
		// The WebView client is called directly, as a tapped link would call it. A link under
		// HOME_URL loads in the WebView, while a foreign link leaves the last URL unchanged and is
		// sent out as an ACTION_VIEW intent.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, own);
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.example/page");
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
		Intent browser = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
	}

	@Test
	public void startDownload_keysTheFileByItsFilehash_soStateAndInstallFindIt() throws Exception {
		// 4096 bytes, to match the fileSize passed to startDownload below.
		sdk.server.putFile("/games/demo.apk", new byte[4096]);
		AndroidMethodProvider bridge = (AndroidMethodProvider) shadowOf(webView).getJavascriptInterface("android");
		// The JSON has unquoted keys and single-quoted values, and startDownload must still return
		// 1 for it.
		assertEquals(1, bridge.startDownload("{gameid:'12',gamename:'Demo',downloadUrl:'http://download.game.example/games/demo.apk',"
				+ "packagename:'com.example.demo',versioncode:'3',versionName:'1.2',filehash:'hash1',fileSize:'4096',positionid:'1'}"));
		// The entry must be found by filehash, not by URL or package, and must reach state 5.
		TestSdk.await(() -> DownloadTable.getInstance().findByKey("hash1") != null
				&& DownloadTable.getInstance().findByKey("hash1").getState() == 5);
		// Progress reaches the page as a loaded URL carrying the file's JSON, filehash included.
		TestSdk.await(() -> shadowOf(webView).getLastLoadedUrl().contains("\"filehash\":\"hash1\""));
		// the page's state query finds the finished file (1 = downloaded)
		String state = bridge.getAppState("[{gameid:12,packagename:'com.example.demo',filehash:'hash1',versioncode:3}]");
		assertTrue(state, state.contains("\"state\":1"));
	}

	@Test
	public void installApp_askedAgain_findsTheFileItRenamed() throws Exception {
		// the app's own resource package (built by aapt) is a real APK, left as an unfinished download
		Properties props = new Properties();
		props.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		// The .temp suffix, with the table entry keyed hash2 that points at this path, is what
		// installApp looks up.
		File temp = new File(sdk.app.getFilesDir(), "demo.apk.temp");
		Files.copy(new File(props.getProperty("android_resource_apk")).toPath(), temp.toPath());
		DownloadFile file = new DownloadFile();
		file.setKey("hash2");
		file.setFilePath(temp.getPath());
		DownloadTable.getInstance().insertFile(file);

		AndroidMethodProvider bridge = (AndroidMethodProvider) shadowOf(webView).getJavascriptInterface("android");
		// The first call renames the .temp file. The second must still find it under its new name,
		// so both calls return 0.
		assertEquals(0, bridge.installApp("hash2"));
		// the player cancelled the installer and taps install again
		assertEquals(0, bridge.installApp("hash2"));
	}
}
