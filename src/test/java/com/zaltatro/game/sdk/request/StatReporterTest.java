package com.zaltatro.game.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zaltatro.game.sdk.core.GameSdk;

import host.server.GameServer;

import java.util.List;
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

	/** Waits for the n-th request to the route (the reports are sent on a background pool). */
	private Map<String, String> received(String route, int n) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			List<Map<String, String>> requests = server.requests(route);
			if (requests.size() >= n) {
				return requests.get(n - 1);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request to " + route);
	}

	@Test
	public void eventReportReachesTheStatRoute() throws Exception {
		StatReporter.reportPaymentWithStatType(context, 13, 2);
		Map<String, String> sent = received("NewSdk/stat", 1);
		assertEquals("13", sent.get("itemid"));
		assertEquals("2", sent.get("stattype"));
	}

	@Test
	public void crashLogIsPostedWithItsMark() throws Exception {
		StatReporter.reportErrorLog(context, "java.lang.RuntimeException: boom", 2);
		Map<String, String> sent = received("stat/index", 1);
		assertEquals("8", sent.get("cmd"));
		assertEquals("java.lang.RuntimeException: boom", sent.get("errorlog"));
		assertEquals("2", sent.get("mark"));
	}

	@Test
	public void cancelledPaymentSendsTheErrorOnlyForRecordTypeOne() throws Exception {
		StatReporter.reportCancelPayment(context, "nick", 29, "order-1", 1, -8000, "cancelled");
		Map<String, String> sent = received("Recharge/Cancelpay", 1);
		assertEquals("nick", sent.get("username"));
		assertEquals("29", sent.get("chargetype"));
		assertEquals("order-1", sent.get("orderid"));
		assertEquals("-8000", sent.get("errorcode"));

		StatReporter.reportCancelPayment(context, "nick", 29, "order-2", 0, -8000, "cancelled");
		assertFalse(received("Recharge/Cancelpay", 2).containsKey("errorcode"));
	}
}
