// Stand-in for the platform's sign-in/page server, for runs and tests on this machine: answers each
// request of the SDK client (ConnectionTask) with a tml page computed from the request.
// Start: java -cp target/classes PlatformServer [port]   (or -Dplatform.port=...; default 8080)

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class PlatformServer implements HttpHandler {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("platform.port", 8080);
		start(port);
		System.out.println("platform stand-in on http://127.0.0.1:" + port + "/");
	}

	/** Serves on 127.0.0.1:port (0 picks a free port: see getAddress()). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new PlatformServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = pairs(exchange.getRequestURI().getRawQuery());
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			body.write(b);
		}
		q.putAll(pairs(new String(body.toByteArray(), "UTF-8")));
		byte[] page = ("<tml>" + page(q) + "</tml>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, page.length);
		exchange.getResponseBody().write(page);
		exchange.close();
	}

	static String page(Map<String, String> q) {
		String action = q.get("action");
		String uid = q.get("uid");
		String back = tag("return", "text", "返回游戏", "value", "1");
		if ("10".equals(action)) {
			return tag("a", "text", "欢迎你, " + (uid == null ? "游客" : "玩家" + uid) + "!")
					+ tag("input", "text", "昵称:", "name", "nick")
					+ tag("button", "text", "提交", "href", "action=11")
					+ tag("a", "text", "登录", "href", "action=17") + back;
		} else if ("11".equals(action)) {
			String nick = q.containsKey("nick") ? q.get("nick") : "";
			return tag("a", "text", "你好, " + nick + "! 昵称 " + nick.length() + " 个字") + back;
		} else if ("17".equals(action) && q.get("account") != null && q.get("account").length() > 0) {
			String account = q.get("account");
			String password = new String(hex(q.get("password")), StandardCharsets.UTF_8);
			String user = String.valueOf(10000 + (account.hashCode() & 0x7fffffff) % 90000);
			return tag("cache", "key", "_uid", "value", user)
					+ tag("cache", "key", "_sid", "value", Integer.toHexString((account + ":" + password).hashCode()))
					+ tag("a", "text", account + " 登录成功, 用户号 " + user) + back;
		} else if ("17".equals(action)) {
			return tag("a", "text", q.containsKey("account") ? "请输入帐号" : "请登录")
					+ tag("input", "text", "帐号:", "name", "account")
					+ tag("input", "text", "密码:", "name", "password", "type", "password")
					+ tag("button", "text", "登录", "href", "action=17") + back;
		} else if ("18".equals(action)) {
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			return tag("cache", "key", "_vertifyUser", "value", uid == null ? "1" : uid)
					+ tag("cache", "key", "_vertifyValue", "value", "0")
					+ tag("cache", "key", "_lastvTime", "value", today)
					+ tag("cache", "key", "_vCInterval", "value", "5")
					+ tag("cache", "key", "_vTInterval", "value", "3")
					+ tag("a", "text", "验证通过 " + today) + back;
		} else if ("20".equals(action)) {
			int score = Integer.parseInt(q.get("score"));
			int rank = 1 + Math.max(0, 100000 - score) / 1000;
			return tag("a", "text", "你的成绩: " + score) + tag("a", "text", "排名: 第" + rank + "名")
					+ tag("a", "text", score >= 50000 ? "太厉害了!" : score >= 10000 ? "不错!" : "继续加油!") + back;
		}
		return tag("a", "text", "未知请求 " + action) + back;
	}

	/** A self-closing tag; quotes and angle brackets are left out of the values. */
	static String tag(String name, String... attributes) {
		StringBuilder s = new StringBuilder("<").append(name);
		for (int i = 0; i < attributes.length; i += 2) {
			s.append(' ').append(attributes[i]).append("=\"").append(attributes[i + 1].replaceAll("[\"<>]", "")).append('"');
		}
		return s.append("/>").toString();
	}

	static Map<String, String> pairs(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	static byte[] hex(String s) {
		byte[] bytes = new byte[s == null ? 0 : s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
