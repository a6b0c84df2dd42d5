/*
 * Calls StatReporter's report methods and reads the fields that TestSdk's server received on each
 * route, looking the request up by a route and one field value. It checks that the error code is
 * sent only for record type 1, and that messages containing spaces and '&' arrive as one field
 * value.
 */
package com.zaltatro.game.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaltatro.game.sdk.TestSdk;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stat reports sent on StatReporter's pool reach the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

	private TestSdk sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void cancelledPaymentSendsTheErrorOnlyForRecordTypeOne() throws Exception {
		// The 1 before -8000 is the record type that decides whether the error fields are sent.
		StatReporter.reportCancelPayment(sdk.app, "nick", 29, "order-1", 1, -8000, "card expired & payment refused");
		// Finds the Recharge/Cancelpay request whose orderid is order-1 and returns all of its
		// fields.
		Map<String, String> sent = sdk.received("Recharge/Cancelpay", "orderid", "order-1");
		assertEquals("nick", sent.get("username"));
		assertEquals("29", sent.get("chargetype"));
		assertEquals("-8000", sent.get("errorcode"));
		// the message arrives whole
		assertEquals("card expired & payment refused", sent.get("errormsg"));

		StatReporter.reportCancelPayment(sdk.app, "nick", 29, "order-2", 0, -8000, "cancelled");
		// With record type 0 the errorcode field is left out entirely.
		assertFalse(sdk.received("Recharge/Cancelpay", "orderid", "order-2").containsKey("errorcode"));
	}

	@Test
	public void gameCenterStatSendsTheErrorLogWhole() throws Exception {
		StatReporter.reportGameCenterStat(sdk.app, "1485", "26", 18, "0", 404, "not found & retry later", "mid", "uuid-1", "0", "", 1485L, "");
		// The route includes "&i=3" as given, and an errorlog containing '&' must still arrive
		// whole.
		assertEquals("not found & retry later", sdk.received("GameCenter/index&i=3", "uuid", "uuid-1").get("errorlog"));
	}
}
