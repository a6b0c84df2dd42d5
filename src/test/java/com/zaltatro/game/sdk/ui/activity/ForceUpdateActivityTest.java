package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest {

	private static final String URL = "http://download.game.example/update/game.apk";

	private TestSdk sdk;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
				Robolectric.setupService(DownloadService.class).onBind(null));
		sdk = new TestSdk();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	/** The update: the app's own resource package (an archive the package manager reads). */
	private static byte[] apk() throws Exception {
		Properties config = new Properties();
		try (InputStream in = ForceUpdateActivityTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
	}

	private Intent nextStarted(String className) {
		Intent intent;
		while ((intent = shadowOf(sdk.app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)
					|| className.equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void newerVersion_opensTheUpdate_whichDownloadsAndInstalls() throws Exception {
		sdk.server.putFile("/update/game.apk", apk());
		sdk.server.setUpdate(sdk.app.getPackageName(), 2, URL, "修复了一些问题");
		SingleConfig config = TestSdk.config(new SingleConfig());
		config.setSupportForceUpdate(true);
		sdk.init(config);
		final Intent[] open = new Intent[1];
		TestSdk.await(() -> (open[0] = nextStarted(ForceUpdateActivity.class.getName())) != null);

		ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, open[0]).setup().get();
		TextView content = update.findViewById(ResourceUtils.getId(update, "kg_tv_update_content"));
		assertEquals("修复了一些问题", content.getText().toString());
		TextView button = update.findViewById(ResourceUtils.getId(update, "kg_tv_update_now"));
		button.performClick();
		TestSdk.await(() -> "安装游戏".equals(button.getText().toString()));
		// the finished file goes to the system installer
		final Intent[] install = new Intent[1];
		TestSdk.await(() -> (install[0] = nextStarted("application/vnd.android.package-archive")) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
	}
}
