// Stand-in for the game's backend server (sign-in, billing and content server; not rebuilt), used by the tests and the example.
package com.solsavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import static com.solsavio.stub.StubJson.obj;

/**
 * A plain in-memory backend on the JDK's HTTP server, answering the SDK's requests (gaps/net.md §7) from what it was
 * sent or has stored. Start it on the port of the manifest's SOLSAVIO_DOMAIN: {@code new BackendStub().start(port)}.
 * Signs are not checked. All state lives in the instance; the RSA key pair is shared by the whole process so that a
 * client's cached key still fits after a restart.
 */
public class BackendStub {

	private static KeyPair sKeys;

	private HttpServer server;
	private ExecutorService pool;
	private final SecureRandom rnd = new SecureRandom();

	// settings (test/example controls)
	private int loginSwitch = 0;
	private int paySwitch = 0;
	private String payMsg = "";
	private int versionState = 0;
	private String versionMessage = "发现新版本，请更新后进入游戏";
	private String latestVersion = "2.0";
	private String gameName = "SolsaVio游戏";
	private int checkVerified = 0;
	private String kfPhone = "400-800-1234";
	private String kfUrl = null; // null: this server's own /h5/kf page

	// stored state
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> miUsers = new HashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, LinkedList<String>> history = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> roles = new HashMap<>();
	private final List<Object[]> received = new ArrayList<>();
	private final List<String[]> notices = new ArrayList<>();
	private final List<Gift> gifts = new ArrayList<>();
	private final byte[] apk;
	private String lastOrderId;
	private int nextUid = 10001;
	private long orderSeq = 0;

	private static final class Account {
		String name, pwd, uid, phone, truename, idcard, email;
		boolean fcm;
		final Set<String> readNotices = new HashSet<>();
		final Map<String, String> giftCodes = new HashMap<>();
	}

	private static final class Session {
		String id;
		Account acc;
		boolean login;   // a login session (live until unlogin)
		String phone;    // phone of a pending SMS step (bind / register / reset)
		boolean verified; // reset: code checked
	}

	private static final class Gift {
		String hd, name, eDate, content, usage;
		final Deque<String> pool = new ArrayDeque<>();
	}

	private static final class Order {
		String id;
		boolean paid;
		final Map<String, String> params = new LinkedHashMap<>();
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public BackendStub() {
		// seed: notices {id, title, content, time}
		notices.add(new String[] {"1", "欢迎来到游戏", "<p>欢迎来到游戏！祝您游戏愉快。</p>", "2024-05-01 10:00:00"});
		notices.add(new String[] {"2", "停服维护公告", "<p>5月10日 6:00-8:00 停服维护，请提前下线。</p>", "2024-05-08 18:00:00"});
		notices.add(new String[] {"3", "实名认证提醒", "<p>根据国家规定，请尽快完成实名认证。</p>", "2024-05-09 09:30:00"});
		// seed: gifts with a pool of codes each
		addGift("101", "新手礼包", "2030-12-31", "金币x1000，体力药水x5", "在游戏内“设置-兑换码”中输入礼包码", "XS");
		addGift("102", "每周福利礼包", "2030-12-31", "钻石x50，经验卡x2", "在游戏内“设置-兑换码”中输入礼包码", "ZF");
		byte[] b = new byte[2048];
		byte[] head = "SOLSAVIO-STUB-APK".getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) i;
		apk = b;
	}

	private void addGift(String hd, String name, String eDate, String content, String usage, String prefix) {
		Gift g = new Gift();
		g.hd = hd;
		g.name = name;
		g.eDate = eDate;
		g.content = content;
		g.usage = usage;
		for (int i = 1; i <= 5; i++) g.pool.add(prefix + hd + "-" + String.format("%04d", i));
		gifts.add(g);
	}

	// ------------------------------------------------------------------ lifecycle

	/** Starts serving on 127.0.0.1:port (0 = any free port). */
	public BackendStub start(int port) throws IOException {
		synchronized (BackendStub.class) {
			if (sKeys == null) {
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					sKeys = g.generateKeyPair();
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) server.stop(0);
		if (pool != null) pool.shutdownNow();
		server = null;
		pool = null;
	}

	/** The bound port (useful after start(0)). */
	public int port() {
		return server.getAddress().getPort();
	}

	// ------------------------------------------------------------------ controls for tests and the example

	/** state.php do=login: 1 = the platform's own login, 0 (default) = the channel login. */
	public synchronized void setLoginSwitch(int state) {
		loginSwitch = state;
	}

	/** state.php do=pay: 1 = own pay, 2 = refused (msg shown), 0 (default) = channel pay. */
	public synchronized void setPaySwitch(int state, String msg) {
		paySwitch = state;
		payMsg = msg == null ? "" : msg;
	}

	/** version_update.php state (default 0 = up to date) and the message shown by the update dialogs. */
	public synchronized void setVersionState(int state, String message) {
		versionState = state;
		if (message != null) versionMessage = message;
	}

	/** check_verified sent with every login (default 0). */
	public synchronized void setCheckVerified(int value) {
		checkVerified = value;
	}

	/** api/kf.php reply; a null url means this server's own /h5/kf page. */
	public synchronized void setKfAddress(String phone, String url) {
		kfPhone = phone;
		kfUrl = url;
	}

	/** Adds (or replaces) an account; phone may be null (no bound phone). Returns its uid. */
	public synchronized String addAccount(String name, String password, String phone) {
		Account a = accounts.get(name);
		if (a == null) a = newAccount(name, password);
		a.pwd = password;
		a.phone = phone;
		return a.uid;
	}

	/** The current password of an account, or null if unknown. */
	public synchronized String passwordOf(String name) {
		Account a = accounts.get(name);
		return a == null ? null : a.pwd;
	}

	/** uname, pwd, uid, phone, fcm, bindPhone, truename, idcard, email of an account, or null if unknown. */
	public synchronized Map<String, String> account(String name) {
		Account a = accounts.get(name);
		if (a == null) return null;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("uname", a.name);
		m.put("pwd", a.pwd);
		m.put("uid", a.uid);
		m.put("phone", a.phone);
		m.put("fcm", a.fcm ? "1" : "0");
		m.put("bindPhone", a.phone != null ? "1" : "0");
		m.put("truename", a.truename);
		m.put("idcard", a.idcard);
		m.put("email", a.email);
		return m;
	}

	/** True while a login session id has not been ended by unlogin. */
	public synchronized boolean isSessionLive(String sessionId) {
		Session s = sessionId == null ? null : sessions.get(sessionId);
		return s != null && s.login;
	}

	/** The last SMS code "sent" to a phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Marks an order paid (creating its record if it was never seen); returns whether it was known. */
	public synchronized boolean markOrderPaid(String orderId) {
		Order o = orders.get(orderId);
		boolean known = o != null;
		if (o == null) o = newOrder(orderId, new HashMap<>());
		o.paid = true;
		return known;
	}

	/** The id of the last order created or stored, or null. */
	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	/** The params an order was stored with, plus "paid" ("0"/"1"); null if unknown. */
	public synchronized Map<String, String> order(String orderId) {
		Order o = orders.get(orderId);
		if (o == null) return null;
		Map<String, String> m = new LinkedHashMap<>(o.params);
		m.put("paid", o.paid ? "1" : "0");
		return m;
	}

	/** Role data last uploaded to getUserInfo.php for a roleID, or null. */
	public synchronized Map<String, String> roleData(String roleId) {
		Map<String, String> m = roles.get(roleId);
		return m == null ? null : new LinkedHashMap<>(m);
	}

	/** Params of the last request to a path (e.g. "/user/getToken/"), or null. */
	public synchronized Map<String, String> lastRequest(String path) {
		return lastRequest(path, null);
	}

	/** Params of the last request to a path with the given do= (null: any), or null. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, String> lastRequest(String path, String doValue) {
		for (int i = received.size() - 1; i >= 0; i--) {
			Object[] r = received.get(i);
			Map<String, String> p = (Map<String, String>) r[1];
			if (r[0].equals(path) && (doValue == null || doValue.equals(p.get("do")))) return new LinkedHashMap<>(p);
		}
		return null;
	}

	/** How many requests reached a path with the given do= (null: any). */
	@SuppressWarnings("unchecked")
	public synchronized int requestCount(String path, String doValue) {
		int n = 0;
		for (Object[] r : received) {
			if (r[0].equals(path) && (doValue == null || doValue.equals(((Map<String, String>) r[1]).get("do")))) n++;
		}
		return n;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new LinkedHashMap<>();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) parseForm(q.getBytes(StandardCharsets.ISO_8859_1), p); // the request line arrives byte for char
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0) parseForm(body, p); // $_REQUEST: POST wins over GET
			if (p.containsKey("uuid")) p.put("uuid", p.get("uuid").trim().replace(' ', '+')); // Base64: form decoding turned '+' into ' '
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			synchronized (this) {
				received.add(new Object[] {path, p});
				r = route(path, p, base);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
		ex.close();
	}

	/** k=v&… with raw or %-encoded UTF-8 values; '+' is a space, a stray '%' is kept. Later keys win. */
	private static void parseForm(byte[] b, Map<String, String> out) {
		int start = 0;
		for (int i = 0; i <= b.length; i++) {
			if (i < b.length && b[i] != '&') continue;
			int eq = -1;
			for (int j = start; j < i; j++) if (b[j] == '=') { eq = j; break; }
			String k = decode(b, start, eq < 0 ? i : eq);
			String v = eq < 0 ? "" : decode(b, eq + 1, i);
			if (!k.isEmpty()) out.put(k, v);
			start = i + 1;
		}
	}

	private static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			byte c = b[i];
			if (c == '+') {
				o.write(' ');
			} else if (c == '%' && i + 2 < to && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				o.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else {
				o.write(c);
			}
		}
		return new String(o.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", StubJson.write(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply raw(int n) {
		return new Reply(200, "text/plain; charset=utf-8", String.valueOf(n).getBytes(StandardCharsets.UTF_8));
	}

	private Reply route(String path, Map<String, String> p, String base) {
		switch (path) {
		case "/user/sdk_passport.php":
		case "/pay/sdk/index.php":
			return passport(p.getOrDefault("do", ""), p, base);
		case "/user/version_update.php":
			return json(obj("state", versionState,
					"message", versionState == 0 ? "当前已是最新版本" : versionMessage,
					"url", base + "/download/game_" + latestVersion + ".apk",
					"game_name", gameName,
					"game_version", versionState == 0 ? p.getOrDefault("version", latestVersion) : latestVersion));
		case "/api/kf.php":
			return json(obj("ret", 1, "phonenum", kfPhone, "contact_url", kfUrl != null ? kfUrl : base + "/h5/kf"));
		case "/user/state.php":
			if ("pay".equals(p.get("do"))) return json(obj("state", paySwitch, "msg", payMsg));
			return json(obj("state", loginSwitch, "msg", ""));
		case "/user/getToken/":
			return getToken(p);
		case "/pay/sdk/getOrderID.php": {
			if (blank(p.get("appID"))) return json(obj("ret", 0, "msg", "参数错误"));
			Order o = newOrder(null, p);
			return json(obj("ret", 1, "data", obj("orderID", o.id)));
		}
		case "/api/get_order_state.php": {
			Order o = orders.get(p.getOrDefault("orderid", ""));
			if (o == null) return json(obj("ret", 0, "state", 0, "msg", "订单不存在"));
			return json(obj("ret", 1, "state", o.paid ? 1 : 0, "msg", ""));
		}
		case "/user/p_change.php":
			return json(obj("ret", 1, "msg", ""));
		case "/getUserInfo.php":
			roles.put(p.getOrDefault("roleID", ""), new LinkedHashMap<>(p));
			return json(obj("ret", 1, "msg", ""));
		default:
			break;
		}
		// Any path under /download/ gets the same 2048 bytes built in the constructor, a short
		// ASCII label followed by filler bytes, so a client that downloads an update here receives
		// data that is not an installable package, unlike a real update server.
		if (path.startsWith("/download/")) return new Reply(200, "application/vnd.android.package-archive", apk);
		if (path.startsWith("/h5/")) return page(path, p);
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private Reply page(String path, Map<String, String> p) {
		String body;
		if (path.equals("/h5/pay")) {
			Order o = orders.get(p.getOrDefault("orderid", ""));
			body = o == null ? "<p>订单不存在</p>"
					: "<p>订单号：" + esc(o.id) + "</p><p>金额：" + esc(o.params.getOrDefault("paymoney", "")) + "</p>"
							+ "<p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>";
		} else {
			body = "<p>" + esc(path.substring(4)) + "</p>";
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SolsaVio</title></head><body>" + body
				+ "<a href=\"#\">完成</a><button>关闭</button></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ sdk_passport.php / pay/sdk/index.php

	private Reply passport(String d, Map<String, String> p, String base) {
		Session s = sessions.get(p.getOrDefault("phpsessid", ""));
		switch (d) {
		case "getprivkey":
			return json(obj("pri_k2", Base64.getEncoder().encodeToString(sKeys.getPrivate().getEncoded())));
		case "getuuid":
		case "autogetuuid": {
			LinkedList<String> names = history.get(device(p));
			List<Object> data = new ArrayList<>();
			if (names != null) {
				for (String n : names) {
					Account a = accounts.get(n);
					if (a != null) data.add(obj("u", a.name, "p", md5(a.pwd)));
				}
			}
			return data.isEmpty() ? json(obj()) : json(obj("data", data));
		}
		case "fastreg": {
			String name;
			do {
				name = "sv" + (10000000 + rnd.nextInt(90000000));
			} while (accounts.containsKey(name));
			String pwd = randomText("abcdefghjkmnpqrstuvwxyz23456789", 8);
			Account a = newAccount(name, pwd);
			remember(p, a);
			return json(obj("uname", a.name, "pwd", a.pwd));
		}
		case "reg": {
			String name = p.getOrDefault("uname", "");
			String pwd = p.getOrDefault("pwd", "");
			if (!name.matches("[A-Za-z0-9_]{6,18}")) return reg(0, -5, "账号须为6-18位字母、数字或下划线");
			if (pwd.length() < 6 || pwd.length() > 18) return reg(0, -5, "密码须为6-18位");
			if (accounts.containsKey(name)) return reg(0, -4, "账号已存在");
			remember(p, newAccount(name, pwd));
			return reg(1, 0, "注册成功");
		}
		case "get_reg_phone_code": {
			String phone = p.getOrDefault("phone", "");
			if (!phone.matches("1\\d{10}")) return common(0, -5, "手机号码格式不正确", "");
			if (accounts.containsKey(phone) || phoneOwner(phone) != null) return common(0, -4, "该手机号已注册", "");
			Session n = newSession(null, false);
			n.phone = phone;
			sendSms(phone);
			return common(1, 0, "验证码已发送", n.id);
		}
		case "reg_phone": {
			// phpsessid carries either the session of get_reg_phone_code or (as the client sends it) the phone itself
			String phone = s != null && s.phone != null ? s.phone : p.getOrDefault("phpsessid", "");
			String pwd = p.getOrDefault("pwd", "");
			if (pwd.length() < 6 || pwd.length() > 18) return reg(0, -5, "密码须为6-18位");
			String code = smsCodes.get(phone);
			if (code == null || !code.equals(p.get("code"))) return reg(0, -1, "验证码错误");
			if (accounts.containsKey(phone) || phoneOwner(phone) != null) return reg(0, -4, "该手机号已注册");
			Account a = newAccount(phone, pwd);
			a.phone = phone;
			smsCodes.remove(phone);
			remember(p, a);
			return reg(1, 0, "注册成功");
		}
		case "login": {
			String name = p.getOrDefault("uname", "");
			String pwd = p.getOrDefault("pwd", "");
			if (name.isEmpty() || pwd.isEmpty()) return loginFail(-5, "参数错误");
			Account a = accounts.get(name);
			if (a == null) return loginFail(-3, "账号不存在");
			boolean ok = "2".equals(p.get("type")) ? md5(a.pwd).equalsIgnoreCase(pwd) : a.pwd.equals(pwd);
			if (!ok) return loginFail(-1, "密码错误");
			Session n = newSession(a, true);
			remember(p, a);
			return json(obj("ret", 1, "error", 0, "msg", "登录成功", "sessionid", n.id, "uid", a.uid,
					"check_verified", checkVerified, "fcm", a.fcm ? "1" : "0", "bindPhone", a.phone != null ? "1" : "0"));
		}
		case "unlogin": {
			// the client sends no session id: end the one named, else the most recent login session
			Session end = s != null && s.login ? s : null;
			if (end == null) {
				for (Session x : sessions.values()) if (x.login) end = x; // insertion order: the last is the newest
			}
			if (end != null) sessions.remove(end.id);
			return common(1, 0, "已退出登录", "");
		}
		case "password": {
			Account a = accounts.get(p.getOrDefault("uname", ""));
			if (a == null) return common(0, -3, "账号不存在", "");
			if (s == null || s.acc != a) return common(0, -2, "登录已失效，请重新登录", "");
			String old = p.getOrDefault("pwd", "");
			if (!a.pwd.equals(old) && !md5(a.pwd).equalsIgnoreCase(old)) return common(0, -1, "原密码错误", "");
			String np = p.getOrDefault("newpwd", "");
			if (np.length() < 6 || np.length() > 18) return common(0, -5, "新密码须为6-18位", "");
			a.pwd = np;
			return common(1, 0, "密码修改成功", s.id);
		}
		case "getpwd_mobile_code": {
			Account a = accounts.get(p.getOrDefault("uname", ""));
			if (a == null) return common(0, -3, "账号不存在", "");
			String phone = p.getOrDefault("phone", "");
			if (a.phone == null || !a.phone.equals(phone)) return common(0, -1, "账号与绑定手机不匹配", "");
			Session n = newSession(a, false);
			n.phone = phone;
			sendSms(phone);
			return common(1, 0, "验证码已发送", n.id);
		}
		case "getpwd_mobile_check":
		case "getpwd_mobile_check_back": {
			if (s == null || s.acc == null || s.phone == null || !s.phone.equals(s.acc.phone)) return common(0, -2, "请先获取验证码", "");
			String name = p.getOrDefault("uname", "");
			if (!name.isEmpty() && !name.equals(s.acc.name)) return common(0, -1, "账号与验证码不匹配", "");
			String phone = p.getOrDefault("phone", s.phone);
			String code = smsCodes.get(s.phone);
			if (!s.phone.equals(phone) || code == null || !code.equals(p.get("code"))) return common(0, -1, "验证码错误", "");
			s.verified = true;
			smsCodes.remove(s.phone);
			return common(1, 0, "验证成功", s.id);
		}
		case "getpwd_mobile_reset": {
			if (s == null || s.acc == null || !s.verified) return common(0, -2, "请先验证手机", "");
			String name = p.getOrDefault("uname", "");
			if (!name.isEmpty() && !name.equals(s.acc.name)) return common(0, -1, "账号与验证手机不匹配", "");
			String np = p.getOrDefault("newpwd", "");
			if (np.length() < 6 || np.length() > 18) return common(0, -5, "新密码须为6-18位", "");
			s.acc.pwd = np;
			s.verified = false;
			return common(1, 0, "密码重置成功", s.id);
		}
		case "bind_phone_code": {
			if (s == null || s.acc == null) return common(0, -2, "登录已失效，请重新登录", "");
			String phone = p.getOrDefault("phone", "");
			if (!phone.matches("1\\d{10}")) return common(0, -5, "手机号码格式不正确", "");
			Account owner = phoneOwner(phone);
			if (owner != null && owner != s.acc) return common(0, -4, "该手机号已绑定其他账号", "");
			s.phone = phone;
			sendSms(phone);
			return common(1, 0, "验证码已发送", s.id);
		}
		case "bind_phone": {
			if (s == null || s.acc == null || s.phone == null) return common(0, -2, "请先获取验证码", "");
			String code = smsCodes.get(s.phone);
			if (code == null || !code.equals(p.get("code"))) return common(0, -1, "验证码错误", "");
			s.acc.phone = s.phone;
			smsCodes.remove(s.phone);
			s.phone = null;
			return common(1, 0, "绑定成功", s.id);
		}
		case "setFcm": {
			if (s == null || s.acc == null) return json(obj("ret", -100, "msg", "登录已失效，请重新登录"));
			String name = p.getOrDefault("truename", "").trim();
			String id = p.getOrDefault("idcard", "").trim();
			if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) return json(obj("ret", -100, "msg", "请输入正确的真实姓名"));
			if (!id.matches("\\d{17}[\\dXx]|\\d{15}")) return json(obj("ret", -100, "msg", "请输入正确的身份证号码"));
			s.acc.truename = name;
			s.acc.idcard = id;
			s.acc.fcm = true;
			return json(obj("ret", 1));
		}
		case "notice": {
			Account a = user(p, s);
			List<Object> data = new ArrayList<>();
			for (String[] n : notices) {
				data.add(obj("id", n[0], "title", n[1], "content", n[2], "time", n[3],
						"read", a != null && a.readNotices.contains(n[0]) ? 1 : 0));
			}
			return json(obj("data", data));
		}
		case "notice_read": {
			Account a = user(p, s);
			String id = p.getOrDefault("notice_id", "");
			boolean known = false;
			for (String[] n : notices) known |= n[0].equals(id);
			if (a == null || !known) return json(obj("ret", 0));
			a.readNotices.add(id);
			return json(obj("ret", 1));
		}
		case "gamecode": {
			Account a = user(p, s);
			List<Object> data = new ArrayList<>();
			for (Gift g : gifts) {
				Map<String, Object> m = obj("name", g.name, "num", String.valueOf(g.pool.size()), "e_date", g.eDate,
						"content", g.content, "usage", g.usage);
				String code = a == null ? null : a.giftCodes.get(g.hd);
				if (code != null) m.put("code", code); // unclaimed: no "code" key (the client asks get_gamecode)
				m.put("hd", g.hd);
				m.put("had", code != null ? 1 : 0);
				m.put("game_id", p.getOrDefault("appid", ""));
				data.add(m);
			}
			return json(obj("data", data));
		}
		case "get_gamecode": {
			Account a = user(p, s);
			Gift g = null;
			for (Gift x : gifts) if (x.hd.equals(p.get("hd"))) g = x;
			if (a == null || g == null) return json(obj("ret", "0", "code", ""));
			String code = a.giftCodes.get(g.hd);
			if (code == null) {
				code = g.pool.poll();
				if (code == null) return json(obj("ret", "0", "code", ""));
				a.giftCodes.put(g.hd, code);
			}
			return json(obj("ret", "1", "code", code));
		}
		case "gameInfo":
			return json(obj("ret", 1, "coin_name", "元宝", "coin_rate", "10"));
		case "bbsUrl":
			return json(obj("ret", 1, "url", base + "/h5/bbs"));
		case "news":
		case "gamelist":
			return json(obj("ret", 1, "data", new ArrayList<>()));
		case "device":
			return raw(1);
		case "bindemail": {
			Account a = accounts.get(p.getOrDefault("uname", ""));
			String pwd = p.getOrDefault("pwd", "");
			String mail = p.getOrDefault("email", "");
			if (a == null || !(a.pwd.equals(pwd) || md5(a.pwd).equalsIgnoreCase(pwd)) || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return raw(0);
			}
			a.email = mail;
			return raw(1);
		}
		// billing: every order is stored unpaid
		case "wap_xw":
		case "sdk_heepay_alipay":
		case "heepay_upmp":
		case "sdk_heepay_wx":
		case "shenzhoufu": {
			Order o = newOrder(p.get("orderid"), p);
			return json(obj("ret", 1, "msg", "", "pay_url", base + "/h5/pay?orderid=" + URLEncoder.encode(o.id, StandardCharsets.UTF_8)));
		}
		case "JCard":
			newOrder(p.get("orderid"), p);
			return raw(1);
		case "getorderid": {
			Order o = newOrder(p.get("orderid"), p);
			return json(obj("ret", 1, "data", obj("orderID", o.id)));
		}
		case "getorderresult": {
			Order o = orders.get(p.getOrDefault("orderid", ""));
			return raw(o != null && o.paid ? 1 : 0);
		}
		default:
			return json(obj("ret", 0, "error", -5, "msg", "未知操作"));
		}
	}

	private Reply getToken(Map<String, String> p) {
		Object ext;
		try {
			ext = StubJson.parse(p.getOrDefault("extension", ""));
		} catch (IllegalArgumentException e) {
			ext = null;
		}
		if (!(ext instanceof Map) || blank(p.get("appID"))) return json(obj("ret", 0, "msg", "参数错误"));
		Map<?, ?> e = (Map<?, ?>) ext;
		Account a;
		String sdkUserId, sdkUserName;
		if (e.containsKey("openid2")) {
			String openid = e.get("openid2") == null ? "" : String.valueOf(e.get("openid2"));
			if (openid.isEmpty()) return json(obj("ret", 0, "msg", "渠道用户标识为空"));
			a = miUsers.get(openid);
			if (a == null) {
				a = newAccount("mi_" + openid, randomText("abcdefghjkmnpqrstuvwxyz23456789", 12));
				miUsers.put(openid, a);
			}
			sdkUserId = openid;
			sdkUserName = openid;
		} else {
			Session s = sessions.get(String.valueOf(e.get("sessionid")));
			if (s == null || !s.login) return json(obj("ret", 0, "msg", "登录已失效，请重新登录"));
			Object uid = e.get("uid");
			if (uid != null && !String.valueOf(uid).equals(s.acc.uid)) return json(obj("ret", 0, "msg", "用户信息不匹配"));
			a = s.acc;
			sdkUserId = a.uid;
			sdkUserName = a.name;
		}
		String token = randomText("0123456789abcdef", 32);
		return json(obj("ret", 1, "data", obj("userID", Integer.parseInt(a.uid), "sdkUserID", sdkUserId, "username", a.name,
				"sdkUserName", sdkUserName, "token", token, "extension", p.get("extension"),
				"channelID", p.getOrDefault("channelID", ""))));
	}

	// ------------------------------------------------------------------ helpers

	private Reply common(int ret, int error, String msg, String sessionid) {
		return json(obj("ret", ret, "error", error, "msg", msg, "sessionid", sessionid));
	}

	private Reply reg(int ret, int error, String msg) {
		return json(obj("ret", ret, "error", error, "msg", msg));
	}

	private Reply loginFail(int error, String msg) {
		return json(obj("ret", 0, "error", error, "msg", msg, "sessionid", "", "uid", "", "check_verified", checkVerified,
				"fcm", "0", "bindPhone", "0"));
	}

	private Account newAccount(String name, String pwd) {
		Account a = new Account();
		a.name = name;
		a.pwd = pwd;
		a.uid = String.valueOf(nextUid++);
		accounts.put(name, a);
		return a;
	}

	private Session newSession(Account a, boolean login) {
		Session s = new Session();
		s.id = randomText("0123456789abcdefghijklmnopqrstuv", 26);
		s.acc = a;
		s.login = login;
		sessions.put(s.id, s);
		return s;
	}

	private Order newOrder(String id, Map<String, String> params) {
		if (blank(id)) id = "SV" + System.currentTimeMillis() + String.format("%04d", ++orderSeq % 10000);
		Order o = orders.get(id);
		if (o == null) {
			o = new Order();
			o.id = id;
			orders.put(id, o);
		}
		o.params.putAll(params);
		lastOrderId = id;
		return o;
	}

	private Account phoneOwner(String phone) {
		for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
		return null;
	}

	/** The account of a content request: by session, else by username, else by userid. */
	private Account user(Map<String, String> p, Session s) {
		if (s != null && s.acc != null) return s.acc;
		Account a = accounts.get(p.getOrDefault("username", ""));
		if (a != null) return a;
		for (Account x : accounts.values()) if (x.uid.equals(p.get("userid"))) return x;
		return null;
	}

	/**
	 * The six-digit code is only stored in smsCodes, where later steps and lastSmsCode read it,
	 * and printed to standard output; unlike a real backend, which delivers the code to the phone
	 * by text message, nothing is sent.
	 */
	private void sendSms(String phone) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[BackendStub] SMS to " + phone + ": 验证码 " + code);
	}

	/** Puts an account first in the history of the device named by the request's uuid. */
	private void remember(Map<String, String> p, Account a) {
		String dev = device(p);
		if (dev == null) return;
		LinkedList<String> names = history.computeIfAbsent(dev, k -> new LinkedList<>());
		names.remove(a.name);
		names.addFirst(a.name);
	}

	/** The device id: the uuid (Base64 of the id encrypted with the private key) decrypted with the public key. */
	private static String device(Map<String, String> p) {
		String uuid = p.get("uuid");
		if (blank(uuid)) return null;
		try {
			byte[] enc = Base64.getMimeDecoder().decode(uuid);
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, sKeys.getPublic());
			return new String(c.doFinal(enc), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private String randomText(String alphabet, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
		return sb.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
