package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltatro.game.sdk.TestSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private TestSdk sdk;
	/**
	 * Restored in tearDown; the default handler is static, so leaving the recorder in place would
	 * carry over into later tests in the same JVM.
	 */
	private Thread.UncaughtExceptionHandler saved;
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
		saved = Thread.getDefaultUncaughtExceptionHandler();
		// the handler the platform had before the SDK's
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
		sdk.stop();
	}

	/**
	 * Gives the first stat/index request with cmd 8, or null while none has arrived; the post is
	 * asynchronous, hence the await that polls this method.
	 */
	private Map<String, String> errorLog() {
		for (Map<String, String> request : sdk.server.requests("stat/index")) {
			if ("8".equals(request.get("cmd"))) {
				return request;
			}
		}
		return null;
	}

	@Test
	public void crash_postsTheErrorLog_thenHandsOnToThePreviousHandler() throws Exception {
		CrashHandler handler = new CrashHandler(sdk.app);
		RuntimeException crash = new IllegalStateException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		TestSdk.await(() -> errorLog() != null);
		Map<String, String> log = errorLog();
		assertEquals("1", log.get("mark"));
		assertTrue(log.get("errorlog"), log.get("errorlog").contains("boom"));
		assertSame(crash, handedOn.get(0));
	}

	@Test
	public void handlerInstalledTwice_stillHandsOnToThePlatformsHandler() {
		// enterGame and enterGameByGuest each install one
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(sdk.app));
		// This second CrashHandler is made while the first one is the default; whichever path the
		// crash takes, the recorder must see it once, neither lost nor doubled.
		CrashHandler second = new CrashHandler(sdk.app);
		RuntimeException crash = new IllegalStateException("boom");
		second.uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, handedOn.size());
		assertSame(crash, handedOn.get(0));
	}
}
