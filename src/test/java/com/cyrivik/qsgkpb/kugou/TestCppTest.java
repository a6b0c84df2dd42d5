package com.cyrivik.qsgkpb.kugou;

import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestCppTest {

	@Test
	public void startsWithKeepScreenOnAndTheGameView() {
		TestCpp activity = Robolectric.buildActivity(TestCpp.class).setup().get();
		assertSame(activity, Cocos2dxActivity.Instance);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(activity.findViewById(android.R.id.content) != null);
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}
}
