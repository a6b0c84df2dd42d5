/*
 * Runs the request classes against the GameServer from TestSdk, which each test starts and stops.
 * One test binds a phone through an SMS code and then resets a password through that phone. Two
 * others use a JDK HttpServer that answers every request with one fixed body, to see how results
 * handle replies they cannot use. A last one points kg.server at a port with nothing listening.
 */
package com.zaltatro.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.CheckUserBindedPhoneRequest.CheckUserBindedPhoneResult;
import com.zaltatro.game.sdk.api.MessageListApi.MessageListResult;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request classes against the stand-in game server (kg.server points KGHttpClient at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

	private static final int GAME = 10715;

	private TestSdk sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	private String sendSms(String user, String phone) throws Exception {
		// The SMS request must succeed; the code is then read from the server's record for that
		// phone.
		assertTrue(new SmsSender().sendSms(1, 2L, "key", user, 1, 1, phone).isSuccess());
		return sdk.server.lastSmsCode(phone);
	}

	@Test
	public void boundPhoneIsReportedAndPasswordCanBeResetThroughIt() throws Exception {
		sdk.register("player2", "old");
		CheckUserBindedPhoneResult unbound = new CheckUserBindedPhoneRequest().check(1, 2L, "key", "player2");
		// The check succeeds while no phone is bound; after binding, the same check returns code
		// "23" and the phone.
		assertTrue(unbound.isSuccess());

		// Binding with a wrong code fails before any code has been sent.
		assertFalse(new BindMobileApi().bindMobile(1, 2L, "player2", "13800000000", "key", "bad").isSuccess());
		String code = sendSms("player2", "13800000000");
		assertTrue(new BindMobileApi().bindMobile(1, 2L, "player2", "13800000000", "key", code).isSuccess());
		CheckUserBindedPhoneResult bound = new CheckUserBindedPhoneRequest().check(1, 2L, "key", "player2");
		assertEquals("23", bound.getCode());
		assertEquals("13800000000", bound.getPhone());

		// The password goes from "old" to "mid". The phone check then yields a unix time and
		// token, which resetPassword takes to set "new"; after that "mid" fails and "new" works.
		assertTrue(new ModifyPasswordApi().modifyPassword(1, 2L, "player2", "old", "mid", "key").isSuccess());
		code = sendSms("player2", "13800000000");
		CheckMobileApi.CheckMobileResult check = new CheckMobileApi().checkBoundMobile(1, 2L, "player2", "13800000000", code, "key");
		assertTrue(check.isSuccess());
		assertTrue(new PasswordResetter().resetPassword(1, 2L, "key", "player2", "new", check.getUnixTime(), check.getResultToken()).isSuccess());
		assertFalse(new PasswordLoginApi().login("player2", "mid", 1, 2L, GAME, "key").isSuccess());
		assertTrue(new PasswordLoginApi().login("player2", "new", 1, 2L, GAME, "key").isSuccess());
	}

	/** A server answering every request with the given body; kg.server points the SDK at it. */
	private static HttpServer serving(String reply) throws Exception {
		// Bound to loopback on a free port; every path gets status 200 and the same body. The
		// caller stops it, and TestSdk.stop clears kg.server.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("kg.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	@Test
	public void bodyThatIsNotJsonLeavesTheResultUnparsed() throws Exception {
		HttpServer html = serving("<html>busy</html>");
		try {
			MessageListResult list = new MessageListApi().fetchMessageList("player6", 1, 10, GAME);
			// A body that is not JSON leaves both isOk and isSuccess false.
			assertFalse(list.isOk());
			assertFalse(list.isSuccess());
		} finally {
			html.stop(0);
		}
	}

	@Test
	public void loginReplyLackingAFieldIsNoSuccess() throws Exception {
		// The response code is "0", yet the result lacks a field that the login result needs, so
		// isSuccess is false.
		HttpServer partial = serving("{\"response\":{\"code\":\"0\",\"message\":\"ok\",\"message_cn\":\"\",\"prompt\":\"\"},"
				+ "\"result\":{\"username\":\"player8\",\"nickname\":\"player8\",\"unixtime\":\"1\",\"token\":\"t\"}}");
		try {
			assertFalse(new UserLoginApi().login("player8", "pw", 1, 2L, GAME, "key", 1, 0, 0L).isSuccess());
		} finally {
			partial.stop(0);
		}
	}

	@Test
	public void unreachableServerGivesNoResult() throws Exception {
		// Port 1 is not expected to have a listener; login then returns null instead of a result,
		// and tearDown clears the property again.
		System.setProperty("kg.server", "http://127.0.0.1:1");
		assertNull(new UserLoginApi().login("player7", "pw", 1, 2L, GAME, "key", 1, 0, 0L));
	}
}
