package com.zaltatro.game.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zaltatro.game.sdk.core.GameSdk;

import host.server.GameServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stat reports sent on StatReporter's pool reach the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

	private GameServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		System.setProperty("kg.server", server.url());
		context = RuntimeEnvironment.getApplication();
		GameSdk.setAppContext(context);
	}

	@After
	public void tearDown() {
		System.clearProperty("kg.server");
		server.stop();
	}

	/**
	 * Waits for the request to the route that carries the given parameter value (the reports are
	 * sent on a background pool, where an earlier test's report may still be pending).
	 */
	private Map<String, String> received(String route, String key, String value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Map<String, String> request : server.requests(route)) {
				if (value.equals(request.get(key))) {
					return request;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request to " + route);
	}

	@Test
	public void eventReportReachesTheStatRoute() throws Exception {
		StatReporter.reportPaymentWithStatType(context, 13, 2);
		Map<String, String> sent = received("NewSdk/stat", "itemid", "13");
		assertEquals("13", sent.get("itemid"));
		assertEquals("2", sent.get("stattype"));
	}

	@Test
	public void crashLogIsPostedWithItsMark() throws Exception {
		StatReporter.reportErrorLog(context, "java.lang.RuntimeException: boom", 2);
		Map<String, String> sent = received("stat/index", "cmd", "8");
		assertEquals("java.lang.RuntimeException: boom", sent.get("errorlog"));
		assertEquals("2", sent.get("mark"));
	}

	@Test
	public void cancelledPaymentSendsTheErrorOnlyForRecordTypeOne() throws Exception {
		StatReporter.reportCancelPayment(context, "nick", 29, "order-1", 1, -8000, "cancelled");
		Map<String, String> sent = received("Recharge/Cancelpay", "orderid", "order-1");
		assertEquals("nick", sent.get("username"));
		assertEquals("29", sent.get("chargetype"));
		assertEquals("-8000", sent.get("errorcode"));

		StatReporter.reportCancelPayment(context, "nick", 29, "order-2", 0, -8000, "cancelled");
		assertFalse(received("Recharge/Cancelpay", "orderid", "order-2").containsKey("errorcode"));
	}
}
