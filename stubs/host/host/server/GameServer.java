/*
 * Stand-in for the game's server (the *.example hosts that the SDK calls); the real server is not
 * rebuilt. One handler on the JDK's com.sun.net.httpserver routes each request by its r= (and i=)
 * parameter and answers with the JSON envelope that the SDK's parsers read, computed from the
 * request and what the server holds. It checks no signature. Payment orders stay unpaid; only a
 * test's own markPaid call pays one. Paths without r= serve the files put with putFile (with HTTP
 * Range). Start: GameServer.start() in a test (free loopback port), or main [port] (default 8080).
 */
package host.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static host.server.Json.obj;

public class GameServer {

	static class User {
		final String name, kgUserId, kgToken;
		String password, phone = "", resetToken = "", resetTime = "";
		double kubi;

		User(String name, String password, String kgUserId, String kgToken) {
			this.name = name;
			this.password = password;
			this.kgUserId = kgUserId;
			this.kgToken = kgToken;
		}
	}

	static class Gift {
		final long id;
		final String name, content;
		final List<String> codes;
		final Map<String, String> taken = new LinkedHashMap<String, String>();

		Gift(long id, String name, String content, List<String> codes) {
			this.id = id;
			this.name = name;
			this.content = content;
			this.codes = codes;
		}

		int left() {
			return codes.size() - taken.size();
		}
	}

	static class Message {
		final int id;
		final String user, title, content, time;
		final List<String> readBy = new ArrayList<String>(), deletedBy = new ArrayList<String>();

		Message(int id, String user, String title, String content, String time) {
			this.id = id;
			this.user = user;
			this.title = title;
			this.content = content;
			this.time = time;
		}

		boolean visibleTo(String name) {
			return (user.isEmpty() || user.equals(name)) && !deletedBy.contains(name);
		}
	}

	static class Order {
		final String id, outId, user;
		final int chargeType, direct;
		final long money;
		String state = "2", paidTime = "";

		Order(String id, String outId, String user, int chargeType, int direct, long money) {
			this.id = id;
			this.outId = outId;
			this.user = user;
			this.chargeType = chargeType;
			this.direct = direct;
			this.money = money;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<Map.Entry<String, Map<String, String>>>();
	private final List<Gift> gifts = new ArrayList<Gift>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<String, List<Object>> ads = new LinkedHashMap<String, List<Object>>();
	private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();
	private final Map<Integer, Map<String, Object>> games = new HashMap<Integer, Map<String, Object>>();
	private final Map<String, Object> exchange = new LinkedHashMap<String, Object>();
	private final Map<String, Map<String, Object>> updates = new HashMap<String, Map<String, Object>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, Map<String, Object>> ranks = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int nextId = 1000;

	private GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		ads.put("ad1", new ArrayList<Object>());
		ads.put("ad2", new ArrayList<Object>());
		for (String key : new String[] { "charge_28", "charge_29", "charge_34", "charge_0", "charge_999" }) {
			exchange.put(key, Arrays.asList(obj("min", 0, "max", 50, "percent", 1.0),
					obj("min", 51, "max", -1, "percent", 1.0625)));
		}
		exchange.put("game", Arrays.asList(obj("min", 0, "max", -1, "percent", 8.0)));
		exchange.put("describe", "充值越多，赠送越多");
		exchange.put("coinname", "元宝");
		addGame(10715, "TestCpp");
		addGift("新手礼包", "元宝x100，体力x10", "NEW-0001", "NEW-0002", "NEW-0003");
		addGift("豪华礼包", "元宝x1000", "VIP-0001");
		addMessage("", "欢迎", "欢迎来到游戏！");
		addMessage("", "活动", "本周充值有额外赠送。");
		addAd(2, "退出推荐", "http://img.game.example/ad/exit.png", "http://www.game.example/", 0);
	}

	private void addGift(String name, String content, String... codes) {
		gifts.add(new Gift(gifts.size() + 1, name, content, new ArrayList<String>(Arrays.asList(codes))));
	}

	/** type 1 = banner, 2 = popup. */
	private void addAd(int type, String name, String imgUrl, String adUrl, int timespan) {
		ads.get("ad" + type).add(obj("adid", nextId++, "adname", name, "imgurl", imgUrl, "adurl", adUrl,
				"timespan", timespan, "extend1", ""));
	}

	private void addGame(int gameId, String name) {
		games.put(gameId, obj("adapt", "Android 2.3+", "coinname", exchange.get("coinname"), "company", "", "date", "",
				"exchangeratio", (int) rate("game", 1), "gameid", gameId, "gamename", name, "installpath", "",
				"introduce", name, "kubitocoin", num(rate("charge_0", 1) * rate("game", 1)), "lang", "zh", "money", "1",
				"packagename", "", "recommend", 0, "size", 0L, "thumbnail", "", "type", "", "version", "1.0",
				"screenshot", "", "bbsurlonmobile", "http://bbs.game.example/forum.php?gameid=" + gameId));
	}

	public static GameServer start() throws IOException {
		return start(0);
	}

	public static GameServer start(int port) throws IOException {
		GameServer server = new GameServer(port);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	// ---- for tests

	/** The last SMS code "sent" to the phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The decoded parameters of each request to a route ("Game/Stat", "GameCenter/index&i=3", "/game/tips.html"). */
	public synchronized List<Map<String, String>> requests(String route) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> request : requests) {
			if (route.equals(request.getKey())) {
				list.add(request.getValue());
			}
		}
		return list;
	}

	/** Server order ids, oldest first. */
	public synchronized List<String> orders() {
		return new ArrayList<String>(orders.keySet());
	}

	/** Pays an unpaid order (a kubi recharge adds its money to the user's kubi). */
	public synchronized void markPaid(String orderId) {
		Order order = orders.get(orderId);
		if (order == null || !"2".equals(order.state)) {
			return;
		}
		order.state = "1";
		order.paidTime = now();
		User user = users.get(order.user);
		if (order.direct == 0 && user != null) {
			user.kubi += order.money / 100.0;
		}
	}

	public synchronized void setKubi(String userName, double kubi) {
		users.get(userName).kubi = kubi;
	}

	/** A message for one user, or for everyone when userName is "". */
	public synchronized void addMessage(String userName, String title, String content) {
		messages.add(new Message(messages.size() + 1, userName, title, content, now()));
	}

	public synchronized void addPush(String title, String content, String packageName, String downloadUrl) {
		pushes.add(obj("content", content, "downloadurl", downloadUrl, "imageurl", "", "messageid",
				String.valueOf(pushes.size() + 1), "packagename", packageName, "title", title, "type", "1"));
	}

	/** The update that Game/ForceUpdate offers to the package; url may name a file put with putFile. */
	public synchronized void setUpdate(String packageName, int versionCode, String url, String content) {
		byte[] file = files.get(url.replaceFirst("^\\w+://[^/]*", ""));
		updates.put(packageName, obj("versioncode", versionCode, "packageaddress", url, "updatecontent", content,
				"bannertitle", "", "bannerurl", "", "appname", packageName, "packagename", packageName,
				"filesize", file == null ? 0L : (long) file.length, "linkurl", ""));
	}

	/** Serves GET path (a URL's path) with Range support. */
	public void putFile(String path, byte[] body) {
		files.put(path, body);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			List<String[]> raw = pairs(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				raw.addAll(pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			for (String[] kv : raw) {
				p.put(kv[0], kv[1]);
			}
			String route = p.containsKey("r") ? route(p) : path;
			if (!p.containsKey("r") && files.containsKey(path)) {
				file(ex, files.get(path));
				return;
			}
			for (String[] kv : raw) {
				p.put(kv[0], decode(kv[1]));
			}
			String answer;
			synchronized (this) {
				requests.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(route, p));
				answer = answer(route, p, ex.getRequestHeaders());
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(p.containsKey("r") || route.equals("/game/tips.html") ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	private static String route(Map<String, String> p) {
		return p.get("r") + (p.containsKey("i") ? "&i=" + p.get("i") : "");
	}

	private static List<String[]> pairs(String query) {
		List<String[]> list = new ArrayList<String[]>();
		for (String part : query == null ? new String[0] : query.split("&")) {
			if (!part.isEmpty()) {
				int eq = part.indexOf('=');
				list.add(eq < 0 ? new String[] { part, "" } : new String[] { part.substring(0, eq), part.substring(eq + 1) });
			}
		}
		return list;
	}

	/** URL-decodes as UTF-8 (the client's own escaping) or, where the bytes are no UTF-8, as GBK (UrlEncodeUtil's "gbk"). */
	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.writeBytes(String.valueOf(c == '+' ? ' ' : c).getBytes(StandardCharsets.UTF_8));
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes.toByteArray(), Charset.forName("GBK"));
		}
	}

	private static void file(HttpExchange ex, byte[] body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		h.set("Content-Type", "application/octet-stream");
		long start = 0, end = body.length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d*-\\d*")) {
			String[] se = range.substring(6).split("-", -1);
			if (se[0].isEmpty()) {
				// An empty suffix, as in bytes=-, gives the whole body as 206 here, whereas HTTP's
				// range grammar needs at least one digit after the dash, so such a header is no
				// valid range.
				start = se[1].isEmpty() ? 0 : Math.max(0, body.length - Long.parseLong(se[1]));
			} else {
				start = Long.parseLong(se[0]);
				end = se[1].isEmpty() ? end : Math.min(end, Long.parseLong(se[1]));
			}
			if (start > end) {
				h.set("Content-Range", "bytes */" + body.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
		}
		int length = (int) (end - start + 1);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) {
			h.set("Content-Length", String.valueOf(length));
		}
		ex.sendResponseHeaders(code, length == 0 || head ? -1 : length);
		if (length > 0 && !head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body, (int) start, length);
			}
		}
	}

	// ---- envelope

	private static String ok(Object result) {
		return Json.write(obj("response", obj("code", "0", "message", "success", "message_cn", "成功", "prompt", "成功"),
				"result", result));
	}

	private static String err(String code, String prompt) {
		return err(code, prompt, null);
	}

	private static String err(String code, String prompt, Object result) {
		return Json.write(obj("response", obj("code", code, "message", "error", "message_cn", prompt, "prompt", prompt),
				"result", result));
	}

	private String answer(String route, Map<String, String> p, Headers headers) {
		switch (route) {
		case "NewSdkGame/RegisterV2": return register(p);
		case "NewSdk/Login": return login(p);
		case "NewSdk/ModifyPwd": return modifyPassword(p);
		case "NetKcjOtLqw/IkypeAsuX9": return resetPassword(p);
		case "NewSdkKuGou/getUserInfo": return userInfo(p);
		case "Sms/Send": return sendSms(p);
		case "mobile/BindMobile": return bindMobile(p);
		case "mobile/CancelBindMobile": return boundMobile(p, true);
		case "mobile/CheckBindedMobile": return boundMobile(p, false);
		case "mobile/CheckUserBindedPhone": return checkUserPhone(p);
		case "Gift/GiftsList": return gifts(p, false);
		case "Gift/UserGiftsList": return gifts(p, true);
		case "Gift/GiftsReceive": return receiveGift(p);
		case "Gift/TaoHao": return taoHao(p);
		case "message/messageslist": return messages(p);
		case "message/messageinfo": return messageInfo(p);
		case "NewSdkKuGou/messageaction": return messageAction(p);
		case "Message/PushMessageList": return pushMessages(p);
		case "Consume/ConsumeRecords": return consumeRecords(p);
		case "Ad/SingleAdList": return ok(ads);
		case "game/gameInfo": return games.containsKey((int) numOf(p.get("GameId"))) ? ok(games.get((int) numOf(p.get("GameId")))) : err("40", "游戏不存在");
		case "Game/GameInfo": return exchangeRate(p);
		case "Game/Exchange": return ok(exchange);
		case "Game/ForceUpdate": return forceUpdate(p, headers);
		case "NewSdk/querykb": return queryKubi(p);
		case "NewSdk/Kbtocoin": return payByKubi(p);
		case "Recharge/Recharge": return recharge(p);
		case "Recharge/RechargeStatus": return rechargeStatus(p);
		case "Recharge/Cancelpay": return cancelPay(p);
		case "Lbs/Index": return lbs(p);
		case "/game/tips.html": return Json.write(obj("uid", p.get("uid"), "tips", unread(p.get("uid"))));
		case "Game/Stat": case "Game/EnterStat": case "NewSdk/stat": case "Game/RechargeStateSuccess":
		case "Game/GameRoleLevel": case "stat/index": case "SdkRegister/RegisterStat":
		case "GameCenterV2/index&i=11": case "GameCenter/index&i=11": case "GameCenter/index&i=3":
			return ok(obj());
		default: return err("404", "unknown route " + route);
		}
	}

	// ---- accounts

	private String register(Map<String, String> p) {
		String name = p.getOrDefault("UserName", "");
		if (name.isEmpty()) {
			do {
				name = "kg" + nextId++;
			} while (users.containsKey(name));
		}
		if (users.containsKey(name)) {
			List<String> names = new ArrayList<String>();
			for (int i = 1; names.size() < 3; i++) {
				if (!users.containsKey(name + i)) {
					names.add(name + i);
				}
			}
			return err("19", "用户名已存在", obj("recommendusernames", names));
		}
		String checkCode = p.get("CheckCode");
		if (checkCode != null && !checkSms(name, checkCode)) {
			return err("22", "验证码错误");
		}
		User user = new User(name, p.getOrDefault("Password", ""), String.valueOf(nextId++), token());
		if (checkCode != null) {
			user.phone = name;
		}
		users.put(name, user);
		return ok(session(user));
	}

	private String login(Map<String, String> p) {
		User user = users.get(p.getOrDefault("UserName", ""));
		if (user == null) {
			return err("20", "用户不存在");
		}
		return auth(p, "UserName") == null ? err("21", "密码错误") : ok(session(user));
	}

	/** The user whose password (source 0) or kg token (other sources) the request carries, or null. */
	private User auth(Map<String, String> p, String nameKey) {
		User user = users.get(p.getOrDefault(nameKey, ""));
		String pw = p.getOrDefault("Password", "");
		boolean byPassword = "0".equals(p.getOrDefault("source", "0"));
		return user != null && pw.equals(byPassword ? user.password : user.kgToken) ? user : null;
	}

	private Map<String, Object> session(User user) {
		boolean canGet = false;
		for (Gift gift : gifts) {
			canGet |= gift.left() > 0 && !gift.taken.containsKey(user.name);
		}
		return obj("username", user.name, "nickname", user.name, "unixtime", String.valueOf(System.currentTimeMillis() / 1000),
				"token", token(), "kg_token", user.kgToken, "kg_userid", user.kgUserId, "tempaccount", 0,
				"bindedphone", user.phone, "hasgift", gifts.isEmpty() ? 0 : 1, "cangetgift", canGet ? 1 : 0,
				"kubinum", num(user.kubi), "unreadmails", unread(user.name));
	}

	private String modifyPassword(Map<String, String> p) {
		User user = users.get(p.getOrDefault("UserName", ""));
		if (user == null) {
			return err("20", "用户不存在");
		}
		if (!user.password.equals(p.get("OldPassword"))) {
			return err("21", "原密码错误");
		}
		user.password = p.getOrDefault("NewPassword", "");
		return ok(obj());
	}

	private String resetPassword(Map<String, String> p) {
		User user = users.get(p.getOrDefault("UserName", ""));
		if (user == null || user.resetToken.isEmpty() || !user.resetToken.equals(p.get("Token"))
				|| !user.resetTime.equals(p.get("UnixTime"))) {
			return err("25", "验证已失效，请重新验证手机");
		}
		user.password = p.getOrDefault("password", "");
		user.resetToken = "";
		return ok(obj());
	}

	private String userInfo(Map<String, String> p) {
		User user = auth(p, "UserName");
		if (user == null) {
			return err("21", "用户名或密码错误");
		}
		return ok(obj("kugouid", user.kgUserId, "username", user.name, "signature", "", "sex", "", "birthday", "",
				"age", "", "province", "", "city", "", "unreadmails", unread(user.name)));
	}

	// ---- phone

	private String sendSms(Map<String, String> p) {
		String phone = p.getOrDefault("Mobile", "");
		if (!phone.matches("\\d{11}")) {
			return err("24", "手机号码不正确");
		}
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return ok(obj());
	}

	/** True when code is the last one sent to phone; the code is used up. */
	private boolean checkSms(String phone, String code) {
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private String bindMobile(Map<String, String> p) {
		User user = users.get(p.getOrDefault("UserName", ""));
		String phone = p.getOrDefault("Mobile", "");
		if (user == null) {
			return err("20", "用户不存在");
		}
		if (!checkSms(phone, p.get("SmsCheckCode"))) {
			return err("22", "验证码错误");
		}
		user.phone = phone;
		return ok(obj("code", "0", "message_cn", "绑定成功", "prompt", "绑定成功"));
	}

	/** The user's bound phone with its SMS code: unbinds it, or (for a password reset) gives a reset token. */
	private String boundMobile(Map<String, String> p, boolean unbind) {
		User user = users.get(p.getOrDefault("UserName", ""));
		String phone = p.getOrDefault("Mobile", "");
		if (user == null || user.phone.isEmpty() || !user.phone.equals(phone)) {
			return err("26", "该手机未绑定此帐号");
		}
		if (!checkSms(phone, p.get("SmsCheckCode"))) {
			return err("22", "验证码错误");
		}
		if (unbind) {
			user.phone = "";
			return ok(obj());
		}
		user.resetToken = token();
		user.resetTime = String.valueOf(System.currentTimeMillis() / 1000);
		return ok(obj("unixtime", user.resetTime, "token", user.resetToken));
	}

	private String checkUserPhone(Map<String, String> p) {
		User user = users.get(p.getOrDefault("UserName", ""));
		if (user == null) {
			return err("20", "用户不存在");
		}
		return user.phone.isEmpty() ? ok(obj("phone", "")) : err("23", "该帐号已绑定手机", obj("phone", user.phone));
	}

	// ---- gifts

	private String gifts(Map<String, String> p, boolean mine) {
		String name = p.getOrDefault("username", "");
		List<Object> list = new ArrayList<Object>();
		for (Gift gift : gifts) {
			String code = gift.taken.getOrDefault(name, "");
			if (!mine) {
				list.add(obj("id", gift.id, "giftname", gift.name, "giftcontent", gift.content, "totalnumber", gift.codes.size(),
						"leftnumber", gift.left(), "extstatus", gift.left() > 0 ? 0 : 2, "img85x85", "", "existscardnumber", code));
			} else if (!code.isEmpty()) {
				list.add(obj("id", gift.id, "giftname", gift.name, "giftcontent", gift.content, "img85x85", "",
						"existscardnumber", code));
			}
		}
		return ok(page(list, p.get("page"), p.get("pagesize")));
	}

	private Gift gift(Map<String, String> p) {
		long id = (long) numOf(p.get("giftid"));
		for (Gift gift : gifts) {
			if (gift.id == id) {
				return gift;
			}
		}
		return null;
	}

	private String receiveGift(Map<String, String> p) {
		String name = p.getOrDefault("username", "");
		Gift gift = gift(p);
		if (!users.containsKey(name)) {
			return err("20", "注册用户才能领取礼包");
		}
		if (gift == null) {
			return err("30", "礼包不存在");
		}
		if (!gift.taken.containsKey(name)) {
			if (gift.left() == 0) {
				return err("31", "礼包已领完");
			}
			gift.taken.put(name, gift.codes.get(gift.taken.size()));
		}
		return ok(obj("extstatus", gift.left() > 0 ? 0 : 2, "existscardnumber", gift.taken.get(name), "status", 1));
	}

	private String taoHao(Map<String, String> p) {
		Gift gift = gift(p);
		if (!users.containsKey(p.getOrDefault("username", ""))) {
			return err("20", "注册用户才能淘号");
		}
		if (gift == null || gift.taken.isEmpty()) {
			return err("30", "没有可淘的号");
		}
		List<String> codes = new ArrayList<String>(gift.taken.values());
		return ok(obj("extstatus", 2, "existscardnumber", codes.get(random.nextInt(codes.size())), "status", 1));
	}

	// ---- messages

	private String messages(Map<String, String> p) {
		String name = p.getOrDefault("Username", "");
		List<Object> list = new ArrayList<Object>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.visibleTo(name)) {
				list.add(obj("classid", 1, "is_encrypted", 0, "content", m.content, "isread", m.readBy.contains(name) ? 1 : 0,
						"messageid", m.id, "title", m.title, "inserttime", m.time));
			}
		}
		return ok(page(list, p.get("Page"), p.get("Pagesize")));
	}

	private Message message(String name, long id) {
		for (Message m : messages) {
			if (m.id == id && m.visibleTo(name)) {
				return m;
			}
		}
		return null;
	}

	private String messageInfo(Map<String, String> p) {
		Message m = message(p.getOrDefault("username", ""), (long) numOf(p.get("Messageid")));
		if (m == null) {
			return err("50", "消息不存在");
		}
		return ok(obj("title", m.title, "is_encrypted", 0, "content", m.content, "inserttime", m.time, "messageid", m.id));
	}

	private String messageAction(Map<String, String> p) {
		User user = auth(p, "username");
		String action = p.getOrDefault("Action", "");
		if (user == null) {
			return err("21", "用户名或密码错误");
		}
		if (!action.equals("readmessage") && !action.equals("delmessage")) {
			return err("51", "未知操作");
		}
		for (String id : p.getOrDefault("messageIds", "").split("\\D+")) {
			Message m = id.isEmpty() ? null : message(user.name, Long.parseLong(id));
			if (m != null) {
				(action.equals("readmessage") ? m.readBy : m.deletedBy).add(user.name);
			}
		}
		return ok(obj());
	}

	private int unread(String name) {
		int count = 0;
		for (Message m : messages) {
			count += m.visibleTo(name) && !m.readBy.contains(name) ? 1 : 0;
		}
		return count;
	}

	private String pushMessages(Map<String, String> p) {
		long version = (long) numOf(p.get("mesversionid"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> push : pushes) {
			if (Long.parseLong((String) push.get("messageid")) > version) {
				list.add(push);
			}
		}
		return ok(obj("mesversionid", String.valueOf(Math.max(version, pushes.size())), "list", list.isEmpty() ? null : list));
	}

	// ---- game, exchange, update, lbs

	/** The percent of the first range of config[key] holding amount (1 when none does). */
	private double rate(String key, double amount) {
		for (Object o : (List<?>) exchange.get(key)) {
			Map<?, ?> range = (Map<?, ?>) o;
			int max = (Integer) range.get("max");
			if (amount >= (Integer) range.get("min") && (max == -1 || amount <= max)) {
				return (Double) range.get("percent");
			}
		}
		return 1;
	}

	private String exchangeRate(Map<String, String> p) {
		Map<String, Object> game = games.get((int) numOf(p.get("GameId")));
		if (game == null) {
			return err("40", "游戏不存在");
		}
		double kubi = numOf(p.get("Kubinum")), yuan = numOf(p.get("Money")) / 100.0, gameRate = rate("game", 1);
		String chargeKey = "charge_" + p.getOrDefault("ChargeType", "0");
		double percent = exchange.containsKey(chargeKey) ? rate(chargeKey, yuan) : 1;
		return ok(obj("gameid", String.valueOf(game.get("gameid")), "gamename", game.get("gamename"),
				"exchangeratio", num(gameRate), "coinname", game.get("coinname"), "money", num(yuan * percent * gameRate),
				"kubitocoin", num(kubi * rate("charge_0", kubi) * gameRate)));
	}

	private String forceUpdate(Map<String, String> p, Headers headers) {
		Map<String, Object> update = updates.get(p.getOrDefault("packagename", ""));
		if (update == null) {
			update = obj("versioncode", 0, "packageaddress", "", "updatecontent", "", "bannertitle", "", "bannerurl", "",
					"appname", "", "packagename", p.getOrDefault("packagename", ""), "filesize", 0L, "linkurl", "");
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>(update);
		result.put("isupdate", (Integer) update.get("versioncode") > numOf(headers.getFirst("KYSDK-gameVerCode")));
		return ok(result);
	}

	private String lbs(Map<String, String> p) {
		String gameId = p.getOrDefault("gameid", "");
		ranks.put(gameId + "/" + p.get("account"), obj("account", p.get("account"), "role", p.get("role"),
				"province", p.get("province"), "city", p.get("city"), "score", (int) numOf(p.get("score")),
				"longitude", p.get("longitude"), "latitude", p.get("latitude"), "gameid", gameId));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rank : ranks.values()) {
			if (gameId.equals(rank.get("gameid"))) {
				list.add(rank);
			}
		}
		Collections.sort(list, (a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
		return ok(list);
	}

	// ---- kubi and payment

	private String queryKubi(Map<String, String> p) {
		User user = auth(p, "UserName");
		return user == null ? err("21", "用户名或密码错误") : ok(obj("kbleft", num(user.kubi)));
	}

	private String payByKubi(Map<String, String> p) {
		User user = auth(p, "UserName");
		double kubi = numOf(p.get("Kubinum"));
		if (user == null) {
			return err("21", "用户名或密码错误");
		}
		if (kubi <= 0 || kubi > user.kubi) {
			return ok(obj("code", "2", "message", "酷币余额不足", "kbleft", num(user.kubi)));
		}
		user.kubi -= kubi;
		return ok(obj("code", "1", "message", "支付成功", "kbleft", num(user.kubi)));
	}

	private String recharge(Map<String, String> p) {
		long money = (long) numOf(p.get("Money"));
		if (money <= 0) {
			return err("60", "充值金额不正确");
		}
		Order order = new Order("KG" + nextId++, p.getOrDefault("OutOrderId", ""), p.getOrDefault("UserName", ""),
				(int) numOf(p.get("ChargeType")), (int) numOf(p.get("DirectCharge")), money);
		orders.put(order.id, order);
		String info = "out_trade_no=" + order.id + "&total_fee=" + num(money / 100.0) + "&subject=" + p.get("OutOrderId");
		return ok(obj("code", "0", "msg", info, "orderid", order.id, "tn", order.id));
	}

	private String rechargeStatus(Map<String, String> p) {
		Order order = orders.get(p.getOrDefault("OrderId", ""));
		if (order == null) {
			return err("61", "订单不存在");
		}
		String text = order.state.equals("1") ? "支付成功" : order.state.equals("0") ? "支付失败" : "订单未支付";
		// as PayManager.checkPayResult reads it: "1" paid, "0" not yet (poll again), else stop
		String code = order.state.equals("1") ? "1" : order.state.equals("2") ? "0" : "2";
		return ok(obj("code", code, "message_cn", text, "prompt", text));
	}

	private String cancelPay(Map<String, String> p) {
		for (Order order : orders.values()) {
			if (order.state.equals("2") && (order.id.equals(p.get("orderid")) || order.outId.equals(p.get("orderid")))) {
				order.state = "0";
			}
		}
		return ok(obj());
	}

	private String consumeRecords(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Order order : orders.values()) {
			if (order.state.equals("1") && order.user.equals(p.get("UserName"))) {
				String type = order.chargeType == 28 ? "充值卡" : order.chargeType == 29 ? "支付宝" : order.chargeType == 34 ? "银联" : "其他";
				list.add(obj("PayType", type, "Money", num(order.money / 100.0), "PayOption", order.direct == 0 ? "酷币" : "游戏币",
						"PayTime", order.paidTime));
			}
		}
		return ok(list);
	}

	// ---- helpers

	private static List<Object> page(List<Object> list, String page, String size) {
		int n = (int) numOf(size), from = (int) Math.max(0, (numOf(page) - 1) * n);
		return n <= 0 ? list : list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
	}

	private static double numOf(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
