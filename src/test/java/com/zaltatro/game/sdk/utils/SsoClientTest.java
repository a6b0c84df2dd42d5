/*
 * Runs SsoClient.request against the bind to the SSO app's service: once answered by
 * SsoAppService, which has no account, and once with that component unbindable. The shared
 * callback writes the method that ran and its value into answer.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.zaltatro.game.sdk.callback.SsoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.SsoAppService;

@RunWith(RobolectricTestRunner.class)
public class SsoClientTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final StringBuilder answer = new StringBuilder();
	private final SsoCallback callback = new SsoCallback() {
		@Override
		public void onComplete(String values) {
			answer.append("complete:").append(values);
		}

		@Override
		public void onError(int errorCode) {
			answer.append("error:").append(errorCode);
		}
	};

	@Test
	public void noAccountIsAnError_andTheServiceIsReleased() {
		SsoAppService.install(app);
		SsoClient.request(app, "{}", callback);
		// Service connection callbacks are posted to the main looper, so the looper is idled
		// before answer is read.
		ShadowLooper.idleMainLooper();
		assertEquals("error:" + SsoAppService.NO_ACCOUNT, answer.toString());
		// Exactly one connection unbound: the client releases the service after the error.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void unreachableServiceIsAnError() {
		shadowOf(app).declareComponentUnbindable(new ComponentName("com.zaltatro.android", "com.zaltatro.framework.service.SSOService"));
		SsoClient.request(app, "{}", callback);
		ShadowLooper.idleMainLooper();
		// With the bind refused, onError gets -1 rather than the NO_ACCOUNT status.
		assertEquals("error:-1", answer.toString());
	}
}
