package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

	private TestSdk sdk;
	private GameCenterActivity center;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		// the download service GameSdk.init binds, as Android would create it
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
				Robolectric.setupService(DownloadService.class).onBind(null));
		sdk = new TestSdk();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf(Looper.getMainLooper()).idle();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KGPlatform.enterGameCenter(game);
		center = Robolectric.buildActivity(GameCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		webView = center.findViewById(ResourceUtils.getId(center, "kg_gamecenter_web"));
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void gameCenter_loadsItsPageWithTheBridge_andHandlesItsBroadcasts() {
		assertEquals(GameCenterActivity.HOME_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof AndroidMethodProvider);
		assertEquals(View.VISIBLE, center.findViewById(ResourceUtils.getId(center, "kg_tips_layout")).getVisibility());

		Intent installed = new Intent("com.zaltatro.game.sdk.action_install_state_changed");
		installed.putExtra("state", 2);
		installed.putExtra("packageName", "com.example.demo");
		center.sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:installAppCallBack('com.example.demo')", shadowOf(webView).getLastLoadedUrl());

		center.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_close_game_center"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
	}

	@Test
	public void startDownload_keysTheFileByItsFilehash_soStateAndInstallFindIt() throws Exception {
		sdk.server.putFile("/games/demo.apk", new byte[4096]);
		AndroidMethodProvider bridge = (AndroidMethodProvider) shadowOf(webView).getJavascriptInterface("android");
		assertEquals(1, bridge.startDownload("{gameid:'12',gamename:'Demo',downloadUrl:'http://download.game.example/games/demo.apk',"
				+ "packagename:'com.example.demo',versioncode:'3',versionName:'1.2',filehash:'hash1',fileSize:'4096',positionid:'1'}"));
		TestSdk.await(() -> DownloadTable.getInstance().findByKey("hash1") != null
				&& DownloadTable.getInstance().findByKey("hash1").getState() == 5);
		TestSdk.await(() -> shadowOf(webView).getLastLoadedUrl().contains("\"filehash\":\"hash1\""));
		// the page's state query finds the finished file (1 = downloaded)
		String state = bridge.getAppState("[{gameid:12,packagename:'com.example.demo',filehash:'hash1',versioncode:3}]");
		assertTrue(state, state.contains("\"state\":1"));
	}
}
