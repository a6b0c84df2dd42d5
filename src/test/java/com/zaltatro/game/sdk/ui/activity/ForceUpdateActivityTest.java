/*
 * Exercises the forced-update flow. The test server offers a newer version code with an APK
 * download, and init with forced updates enabled must start ForceUpdateActivity. Tapping update
 * then downloads the file and hands it to the package installer through a VIEW intent. Activities
 * are started from the application context, so nextStarted reads the app's started-activity queue
 * and matches intents by component class or by MIME type.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.SingleConfig;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest extends Ui {

	private static final String URL = "http://download.game.example/update/game.apk";

	@Override
	public void startSdk() throws Exception {
		// Binds the download service first and only then runs the base start, so the service
		// exists by the time the SDK starts.
		bindDownloadService();
		super.startSdk();
	}

	/** The update: the app's own resource package (an archive the package manager reads). */
	private static byte[] apk() throws Exception {
		Properties config = new Properties();
		try (InputStream in = ForceUpdateActivityTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		// The path of a real APK is read from the test_config.properties resource under the key
		// android_resource_apk, so the served update is a file the package manager can parse.
		return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
	}

	/**
	 * Returns the first started intent whose component class or MIME type equals className, or
	 * null. Intents checked before it are consumed, so the waits below call it again until one
	 * matches. Because && binds tighter than ||, the null check guards only the component branch.
	 */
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
		// Version code 2, with a URL whose path matches the file served above; the text becomes
		// the update notes shown on the screen.
		sdk.server.setUpdate(sdk.app.getPackageName(), 2, URL, "修复了一些问题");
		SingleConfig config = TestSdk.config(new SingleConfig());
		config.setSupportForceUpdate(true);
		sdk.init(config);
		// One-element arrays let the wait lambdas hand the matched intent out, since a lambda can
		// capture only effectively final locals.
		final Intent[] open = new Intent[1];
		TestSdk.await(() -> (open[0] = nextStarted(ForceUpdateActivity.class.getName())) != null);

		ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, open[0]).setup().get();
		assertEquals("修复了一些问题", text(update, "kg_tv_update_content"));
		TextView button = view(update, "kg_tv_update_now");
		button.performClick();
		// The button label changing to the install text marks the download as finished.
		TestSdk.await(() -> "安装游戏".equals(button.getText().toString()));
		// the finished file goes to the system installer
		final Intent[] install = new Intent[1];
		TestSdk.await(() -> (install[0] = nextStarted("application/vnd.android.package-archive")) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
	}
}
