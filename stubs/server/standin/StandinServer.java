/*
 * Every request passes through handle: a GET goes to handleGet, which serves a captcha image with
 * a session cookie or the bank page, or records any other query in reports; any other method has
 * its form body parsed and answered by answer under the instance lock, which picks a reply by path
 * prefix and sends JSON of code, msg and data. Users, tokens, codes and orders live in this one
 * instance's maps, which tests read and change directly through the instance start returns.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's servers (account/sign-in server, pay/billing server, notice page and
 * statistics collector), which cannot be had here. One JDK HttpServer on 127.0.0.1:80 and an
 * HttpsServer on 127.0.0.1:443 (for login.sdk.example) answer every hostname the code names, which
 * the hosts file beside this folder maps to this machine. State is kept in memory; every answer is
 * computed from what is sent. Codes it "sends" (SMS, mail and captcha codes) are printed on the
 * console. Billing answers unpaid: nothing here marks an order paid.
 */
public class StandinServer implements HttpHandler {
	public static final String NOTICE_GID = "2001";
	public static final String CAPTCHA_COOKIE = "tblsid";

	private static StandinServer instance;

	/** a registered or guest user */
	public static class User {
		public String uid, pp, pwd, type;
	}

	/** an order made by /pay/ */
	public static class Order {
		public String orderId, uid, platformId, payAmount, gold, goodsId, mtime;
		public int status = 2;
	}

	public final Map<String, User> usersByPp = new HashMap<String, User>();
	public final Map<String, User> liveTokens = new HashMap<String, User>();
	public final Map<String, Integer> loginFailures = new HashMap<String, Integer>();
	public final Map<String, String> captchas = new java.util.LinkedHashMap<String, String>();
	public final Map<String, String> sentCodes = new HashMap<String, String>();
	public final Map<String, String> notices = new HashMap<String, String>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<String> reports = new CopyOnWriteArrayList<String>();

	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;
	private int nextGuest = 1;
	private int nextOrder = 1;

	/** Starts the stand-in once per JVM; later calls give the running one. */
	public static synchronized StandinServer start() throws Exception {
		if (instance == null) {
			StandinServer server = new StandinServer();
			server.notices.put(NOTICE_GID, "<p>服务器维护公告：今晚 23:00 停服更新</p>");
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", server);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", server);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			instance = server;
		}
		return instance;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("standin.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				handleGet(exchange, path);
				return;
			}
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, form, cookie(exchange));
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handleGet(HttpExchange exchange, String path) throws IOException {
		if (path.startsWith("/tools/getlogincode")) {
			String session = UUID.randomUUID().toString().replace("-", "");
			String code = String.format("%04d", random.nextInt(10000));
			synchronized (this) {
				captchas.put(session, code);
			}
			System.out.println("[standin] captcha for session " + session + ": " + code);
			exchange.getResponseHeaders().add("Set-Cookie", CAPTCHA_COOKIE + "=" + session + "; Path=/");
			send(exchange, 200, "image/png", captchaImage(code));
		} else if (path.startsWith("/bank/")) {
			String query = exchange.getRequestURI().getQuery();
			String page = "<html><body><p>银行卡支付 " + query + "</p><a href=\"http://pay.sdk-host.example/close/?" + query
					+ "\">完成</a></body></html>";
			send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		} else {
			reports.add(exchange.getRequestURI().getRawQuery());
			send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		}
	}

	JSONObject answer(String path, Map<String, String> form, Map<String, String> cookie) throws JSONException {
		String pp = form.get("pp");
		User tokenUser = liveTokens.get(form.get("mutk"));
		if (path.startsWith("/user/login")) {
			return login(pp, form.get("pwd"), form.get("vcode"), cookie.get(CAPTCHA_COOKIE));
		} else if (path.startsWith("/user/qk_reg")) {
			User guest = newUser("tbl" + (100000 + nextGuest++), null, "2");
			return userReply(guest);
		} else if (path.startsWith("/user/checkmutk")) {
			return tokenUser == null ? reply(0, "登录已过期，请重新登录", null) : reply(1, "", userJson(tokenUser, form.get("mutk")));
		} else if (path.startsWith("/user/logout")) {
			liveTokens.remove(cookie.get("mutk"));
			return reply(1, "", new JSONObject());
		} else if (path.startsWith("/tools/sendcode")) {
			return sendCode(pp, form.get("stype"));
		} else if (path.startsWith("/user/reg")) {
			String error = checkCode(pp, form);
			if (error == null && usersByPp.containsKey(pp)) error = "该账号已注册";
			if (error != null) return reply(0, error, null);
			sentCodes.remove(pp);
			return userReply(newUser(pp, form.get("pwd"), "1"));
		} else if (path.startsWith("/user/setpwd")) {
			if (tokenUser == null) return reply(0, "登录已过期，请重新登录", null);
			if (!form.get("oldpwd").equals(tokenUser.pwd)) return reply(0, "原密码错误", null);
			if (!form.get("pwd").equals(form.get("repwd"))) return reply(0, "两次密码不一致", null);
			tokenUser.pwd = form.get("pwd");
			return userReply(tokenUser);
		} else if (path.startsWith("/user/resetpwd")) {
			String error = checkCode(pp, form);
			if (error == null && !usersByPp.containsKey(pp)) error = "账号不存在";
			if (error != null) return reply(0, error, null);
			sentCodes.remove(pp);
			User user = usersByPp.get(pp);
			user.pwd = form.get("pwd");
			return userReply(user);
		} else if (path.startsWith("/user/bind")) {
			if (tokenUser == null) return reply(0, "登录已过期，请重新登录", null);
			String error = checkCode(pp, form);
			if (error == null && usersByPp.containsKey(pp)) error = "该账号已被关联";
			if (error != null) return reply(0, error, null);
			sentCodes.remove(pp);
			usersByPp.remove(tokenUser.pp);
			tokenUser.pp = pp;
			tokenUser.pwd = form.get("pwd");
			tokenUser.type = "1";
			usersByPp.put(pp, tokenUser);
			return reply(1, "", userJson(tokenUser, form.get("mutk")));
		} else if (path.startsWith("/notice/g")) {
			String content = notices.get(form.get("gid"));
			return content == null ? reply(0, "无公告", null)
					: reply(1, "", new JSONObject().put("gid", form.get("gid")).put("content", content));
		} else if (path.startsWith("/pay")) {
			if (tokenUser == null) return reply(0, "登录已过期，请重新登录", null);
			Order order = newOrder(tokenUser, form.get("platform_id"), form.get("pay_amount"), form.get("gold"),
					form.get("goods_id"));
			String param = "partner=\"standin\"&out_trade_no=\"" + order.orderId + "\"&subject=\"" + order.gold
					+ "钻石\"&total_fee=\"" + order.payAmount + "\"&cp_param=\"" + form.get("cp_param") + "\"";
			return reply(1, "", new JSONObject().put("param", param)
					.put("url", "http://pay.sdk-host.example/bank/?order=" + order.orderId));
		} else if (path.startsWith("/record")) {
			return records(tokenUser, Integer.parseInt(form.get("page")), Integer.parseInt(form.get("num")));
		}
		return reply(0, "未知接口", null);
	}

	private JSONObject login(String pp, String pwd, String vcode, String session) throws JSONException {
		int failures = loginFailures.containsKey(pp) ? loginFailures.get(pp) : 0;
		boolean captchaOk = vcode != null && !vcode.isEmpty() && vcode.equals(captchas.get(session));
		if (failures >= 2 && !captchaOk) {
			loginFailures.put(pp, failures + 1);
			return reply(-8, "请输入验证码", null);
		}
		User user = usersByPp.get(pp);
		if (user != null && user.pwd != null && user.pwd.equals(pwd)) {
			loginFailures.remove(pp);
			captchas.remove(session);
			return userReply(user);
		}
		loginFailures.put(pp, failures + 1);
		return failures + 1 >= 3 ? reply(-8, "请输入验证码", null) : reply(0, "账号或密码错误", null);
	}

	private JSONObject sendCode(String pp, String stype) throws JSONException {
		boolean known = usersByPp.containsKey(pp);
		if (("reg".equals(stype) || "bind".equals(stype)) && known) return reply(0, "该账号已注册", null);
		if ("reset".equals(stype) && !known) return reply(0, "账号不存在", null);
		if (!"reg".equals(stype) && !"bind".equals(stype) && !"reset".equals(stype)) return reply(0, "未知类型", null);
		String code = String.format("%06d", random.nextInt(1000000));
		sentCodes.put(pp, code);
		System.out.println("[standin] code for " + pp + ": " + code);
		return reply(1, "验证码已发送", new JSONObject());
	}

	private String checkCode(String pp, Map<String, String> form) {
		if (pp == null || !form.get("vcode").equals(sentCodes.get(pp))) return "验证码错误";
		if (!form.get("pwd").equals(form.get("repwd"))) return "两次密码不一致";
		return null;
	}

	private JSONObject records(User user, int page, int num) throws JSONException {
		JSONArray list = new JSONArray();
		List<Order> mine = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (user != null && orders.get(i).uid.equals(user.uid)) mine.add(orders.get(i));
		}
		for (int i = (page - 1) * num; i < Math.min(mine.size(), page * num); i++) {
			Order o = mine.get(i);
			list.put(new JSONObject().put("order_id", o.orderId).put("platform_id", o.platformId)
					.put("platform_name", platformName(o.platformId)).put("goods_desc", "钻石")
					.put("status", o.status).put("pay_amount", o.payAmount).put("mtime", o.mtime).put("gold", o.gold));
		}
		JSONObject status = new JSONObject().put("2", "未支付").put("3", "支付成功").put("4", "支付失败");
		return reply(1, "", new JSONObject().put("status", status).put("result", new JSONObject().put("order", list)));
	}

	private static String platformName(String platformId) {
		return "1".equals(platformId) ? "银行卡" : "2".equals(platformId) ? "充值卡" : "支付宝";
	}

	/** A new unpaid order of this user. */
	public synchronized Order newOrder(User user, String platformId, String payAmount, String gold, String goodsId) {
		Order order = new Order();
		order.orderId = String.format("SO%08d", nextOrder++);
		order.uid = user.uid;
		order.platformId = platformId;
		order.payAmount = payAmount;
		order.gold = gold;
		order.goodsId = goodsId;
		order.mtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		orders.add(order);
		return order;
	}

	/** A new user; pwd is the MD5 hex that the client sends, or null for a guest. */
	public synchronized User newUser(String pp, String pwd, String type) {
		User user = new User();
		user.uid = String.valueOf(nextUid++);
		user.pp = pp;
		user.pwd = pwd;
		user.type = type;
		usersByPp.put(pp, user);
		return user;
	}

	/** code 1 with the user and a new login token */
	private JSONObject userReply(User user) throws JSONException {
		String mutk = UUID.randomUUID().toString().replace("-", "");
		liveTokens.put(mutk, user);
		return reply(1, "", userJson(user, mutk));
	}

	private JSONObject userJson(User user, String mutk) throws JSONException {
		return new JSONObject().put("uid", user.uid).put("mutk", mutk).put("type", user.type).put("pp", user.pp)
				.put("access_token", UUID.randomUUID().toString().replace("-", ""));
	}

	private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data);
	}

	private static byte[] captchaImage(String code) throws IOException {
		BufferedImage image = new BufferedImage(140, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 140, 60);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
		g.drawString(code, 20, 44);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> cookie(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return values;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
