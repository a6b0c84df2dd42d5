package com.cyrivik.qsgkpb.kugou;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.service.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestCppTest {

	@Test
	public void appStartsFromTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CmgameApplication);
		assertTrue(GameSdk.isConfigValid());
		assertEquals(10715, GameSdk.getGameId());
		List<String> services = new ArrayList<String>();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(MessageService.class.getName()));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TestCpp.class.getName(), launch.getComponent().getClassName());
		TestCpp activity = Robolectric.buildActivity(TestCpp.class, launch).setup().get();
		assertSame(activity, Cocos2dxActivity.Instance);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}
}
