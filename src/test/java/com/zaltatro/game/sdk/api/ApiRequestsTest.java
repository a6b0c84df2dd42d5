package com.zaltatro.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.sdk.api.CheckUserBindedPhoneRequest.CheckUserBindedPhoneResult;
import com.zaltatro.game.sdk.api.MessageListApi.MessageListResult;
import com.zaltatro.game.sdk.api.RegisterApi.RegisterResult;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.entity.PayOrder;
import com.zaltatro.game.sdk.entity.ProductDetailResult;
import com.zaltatro.game.sdk.entity.StatusResponse;
import com.zaltatro.game.sdk.utils.SignUtil;

import host.server.GameServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The request classes against the stand-in game server (kg.server points KGHttpClient at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

	private static final int GAME = 10715;

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		System.setProperty("kg.server", server.url());
		GameSdk.setAppContext(RuntimeEnvironment.getApplication());
		// the config GameSdk.init would keep (init itself also starts services)
		SingleConfig config = new SingleConfig();
		config.setMerchantId(1);
		config.setAppId(2L);
		config.setAppKey("key");
		config.setGameId(GAME);
		ReflectionHelpers.setStaticField(GameSdk.class, "sdkConfig", config);
	}

	@After
	public void tearDown() {
		System.clearProperty("kg.server");
		ReflectionHelpers.setStaticField(GameSdk.class, "sdkConfig", null);
		server.stop();
	}

	private RegisterResult register(String name, String password) throws Exception {
		return new RegisterApi().register(1, 2L, name, "", password, GAME, 1, "key", "imei", 0, "", 0L, 0, 0);
	}

	private String sendSms(String user, String phone) throws Exception {
		assertTrue(new SmsSender().sendSms(1, 2L, "key", user, 1, 1, phone).isSuccess());
		return server.lastSmsCode(phone);
	}

	@Test
	public void registeredUserLogsInAndAWrongPasswordGivesThePrompt() throws Exception {
		RegisterResult reg = register("player1", "secret");
		assertTrue(reg.isSuccess());
		assertEquals("player1", reg.getUsername());

		UserLoginApi.UserLoginResult login = new UserLoginApi().login("player1", "secret", 1, 2L, GAME, "key", 1, 0, 0L);
		assertTrue(login.isSuccess());
		assertEquals("player1", login.getNickname());
		assertTrue(new PasswordLoginApi().login("player1", "secret", 1, 2L, GAME, "key").isSuccess());

		UserLoginApi.UserLoginResult wrong = new UserLoginApi().login("player1", "other", 1, 2L, GAME, "key", 1, 0, 0L);
		assertFalse(wrong.isSuccess());
		assertEquals("密码错误", wrong.getToken());

		RegisterResult taken = register("player1", "x");
		assertEquals("19", taken.getCode());
		assertEquals(3, taken.getRecommendUsers().size());
	}

	@Test
	public void boundPhoneIsReportedAndPasswordCanBeResetThroughIt() throws Exception {
		register("player2", "old");
		CheckUserBindedPhoneResult unbound = new CheckUserBindedPhoneRequest().check(1, 2L, "key", "player2");
		assertTrue(unbound.isSuccess());

		assertFalse(new BindMobileApi().bindMobile(1, 2L, "player2", "13800000000", "key", "bad").isSuccess());
		String code = sendSms("player2", "13800000000");
		assertTrue(new BindMobileApi().bindMobile(1, 2L, "player2", "13800000000", "key", code).isSuccess());
		CheckUserBindedPhoneResult bound = new CheckUserBindedPhoneRequest().check(1, 2L, "key", "player2");
		assertEquals("23", bound.getCode());
		assertEquals("13800000000", bound.getPhone());

		assertTrue(new ModifyPasswordApi().modifyPassword(1, 2L, "player2", "old", "mid", "key").isSuccess());
		code = sendSms("player2", "13800000000");
		CheckMobileApi.CheckMobileResult check = new CheckMobileApi().checkBoundMobile(1, 2L, "player2", "13800000000", code, "key");
		assertTrue(check.isSuccess());
		assertTrue(new PasswordResetter().resetPassword(1, 2L, "key", "player2", "new", check.getUnixTime(), check.getToken3()).isSuccess());
		assertFalse(new PasswordLoginApi().login("player2", "mid", 1, 2L, GAME, "key").isSuccess());
		assertTrue(new PasswordLoginApi().login("player2", "new", 1, 2L, GAME, "key").isSuccess());
	}

	@Test
	public void messageIsListedReadAndShown() throws Exception {
		register("player3", "pw");
		int id = server.addMessage("player3", "title", "hello");
		GameItem item = new MessageListApi().fetchMessageList("player3", 1, 10, GAME).getMessages().get(0);
		assertEquals(id, item.getGameId());
		assertEquals(0, item.getVersionCode());

		assertTrue(new MessageActionApi().requestMessageAction(2L, "player3", "readmessage", "" + id, "pw", 0, 0L, 1, 10).isSuccess());
		assertEquals(1, new MessageListApi().fetchMessageList("player3", 1, 10, GAME).getMessages().get(0).getVersionCode());
		assertEquals("hello", new MessageInfoApi().fetchMessage("player3", id).getMessage().getIconUrl());
	}

	@Test
	public void receivedGiftCodeIsAmongTheUsersGifts() throws Exception {
		register("player4", "pw");
		long giftId = new GiftsFetcher().fetchGifts(1, 10, 1, 2L, "key", GAME, "player4").getProducts().get(0).getRecordId();
		ProductDetailResult received = new GiftReceiveApi().requestGiftReceive(1, 2L, "key", giftId, "player4");
		assertTrue(received.isOk());
		String code = received.getProduct().getTitle();
		assertFalse(code.isEmpty());
		assertEquals(code, new UserGiftsFetcher().fetchUserGifts(1, 10, 1, 2L, "key", GAME, "player4").getProducts().get(0).getTitle());
	}

	@Test
	public void rechargeStatusFollowsTheOrder() throws Exception {
		StatusResponse card = new StatusResponse();
		card.setMerchantId(1);
		card.setAppId(2L);
		card.setAppKey("key");
		card.setUserName("player5");
		card.setOrderId("out-1");
		card.setMoney(5000);
		card.setChargeType(28);
		String orderId = new RechargeApi2().recharge(card).getOrderId();

		// filled as RechargeFragment.submitOrder fills it
		PayOrder query = new PayOrder();
		query.setAmount(2L);
		query.setProductName("player5");
		query.setOrderId("key");
		query.setStatus(28);
		query.setPayType(1);
		query.setCallbackUrl(orderId);
		assertEquals("0", new RechargeStatusApi().queryRechargeStatus(query).getCode4());
		assertTrue(server.markPaid(orderId));
		assertEquals("1", new RechargeStatusApi().queryRechargeStatus(query).getCode4());

		Map<String, String> sent = server.requests("Recharge/RechargeStatus").get(0);
		assertEquals("1", sent.get("MerchantId"));
		assertEquals("2", sent.get("AppId"));
		assertEquals(SignUtil.buildSign(1, 2L, "key"), sent.get("Sign"));
	}

	@Test
	public void bodyThatIsNotJsonLeavesTheResultUnparsed() throws Exception {
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", ex -> {
			byte[] body = "<html>busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		html.start();
		try {
			System.setProperty("kg.server", "http://127.0.0.1:" + html.getAddress().getPort());
			MessageListResult list = new MessageListApi().fetchMessageList("player6", 1, 10, GAME);
			assertFalse(list.isOk());
			assertFalse(list.isSuccess());
		} finally {
			html.stop(0);
		}
	}

	@Test
	public void unreachableServerGivesNoResult() throws Exception {
		System.setProperty("kg.server", "http://127.0.0.1:1");
		assertNull(new UserLoginApi().login("player7", "pw", 1, 2L, GAME, "key", 1, 0, 0L));
	}
}
