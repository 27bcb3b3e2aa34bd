/*
 * A small working replacement of the app's payment server and news platform, for the tests and the
 * start: not the real ones. One loopback HTTP server (127.0.0.1, a free port) answers the payment
 * actions (POST payUrl(), form fields, an EPayment XML reply) and the news platform's pages
 * (GET newsUrl() + path: JSON, PNG, HTML) from the in-memory Store.
 */
package com.vallanor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class PlatformServer {
	private static final String NEWS = "/newsManagePlatform/";
	private static final Map<String, String> MESSAGES = Map.of("0000", "成功", "0001", "用户不存在", "0002", "积分不足",
			"0003", "终端不存在", "0004", "订单无效", "0099", "不支持的交易");
	private static final String[] LESSON = { "lessonId", "lessonPic", "lessonSpeaker", "lessonTime", "lessonName",
			"lessonAddr", "pnumber" };

	public final Store store = new Store();
	private final HttpServer http;

	private PlatformServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/epayment", this::pay);
		http.createContext(NEWS, this::news);
	}

	public static PlatformServer start() throws IOException {
		PlatformServer server = new PlatformServer();
		server.http.start();
		return server;
	}

	public String payUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/epayment";
	}

	public String newsUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + NEWS;
	}

	public void stop() {
		http.stop(0);
	}

	private void pay(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new IllegalArgumentException("POST only");
			}
			Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (p.get("doAction") == null) {
				throw new IllegalArgumentException("no doAction");
			}
			String[] out = new String[2];
			JSONObject json = new JSONObject();
			String code;
			synchronized (store) {
				code = act(p.get("doAction"), p, json, out);
			}
			JSONObject result = new JSONObject();
			result.put("resultCode", code);
			result.put("message", MESSAGES.get(code));
			json.put("result", result);
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPayment><resultValue>" + code + "</resultValue>"
					+ element("orderId", out[0]) + element("userScore", out[1])
					+ element("JSONData", json.toJSONString()) + "</EPayment>";
			send(ex, 200, "text/xml; charset=UTF-8", xml);
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain; charset=UTF-8", "bad request: " + e.getMessage());
		}
	}

	/** Does one payment action on the store; fills json (JSONData) and out (orderId, userScore); the result code. */
	private String act(String action, Map<String, String> p, JSONObject json, String[] out) {
		String phone = p.get("mobileNo");
		Long score = store.scores.get(phone);
		List<Map<String, String>> rows = new ArrayList<>(), none = Collections.emptyList();
		switch (action) {
		case "GetUserInstruction":
			for (Map<String, String> i : store.instructions.values()) {
				if (newer(i.get("version"), p.get("instrVersion"))) {
					rows.add(i);
				}
			}
			json.put("resultBean", page(rows, 0, rows.size(), "instrCode", "instrContent"));
			json.put("version", store.instrVersion);
			return "0000";
		case "GetBankCardList2":
			if (score == null) {
				return "0001";
			}
			for (Map<String, String> card : store.cards.getOrDefault(phone, none)) {
				if (card.get("bindType").equals(p.get("bindType"))) {
					rows.add(card);
				}
			}
			json.put("resultBean", page(rows, Integer.parseInt(p.get("cardIdx")), Integer.parseInt(p.get("cardNum"))));
			return "0000";
		case "YJGetPsamStatus":
			Map<String, String> terminal = store.terminals.get(p.get("psamid"));
			if (terminal == null) {
				return "0003";
			}
			json.putAll(terminal);
			return "0000";
		case "JFPalAcctEnquiry":
			if (score == null) {
				return "0001";
			}
			out[1] = String.valueOf(score);
			return "0000";
		case "GetJFPalDetailPoints":
			if (score == null) {
				return "0001";
			}
			rows.addAll(store.details.getOrDefault(phone, none));
			Collections.reverse(rows);
			json.put("resultBean", page(rows, 10 * Integer.parseInt(p.get("offset")), 10));
			return "0000";
		case "PointsExchange":
			out[0] = p.get("orderId");
			need(p, "merchantId");
			long amount = Long.parseLong(p.get("orderAmt"));
			Store.Exchange order = store.exchanges.get(out[0]);
			if (score == null) {
				return "0001";
			}
			if (order == null || order.paid) {
				return "0004";
			}
			if (amount > score) {
				return "0002";
			}
			store.scores.put(phone, score - amount);
			order.phone = phone;
			order.paid = true;
			Date now = new Date();
			store.details.computeIfAbsent(phone, k -> new ArrayList<>()).add(Store.row(
					"localdate", new SimpleDateFormat("yyyyMMdd").format(now), "localtime", new SimpleDateFormat("HHmmss").format(now),
					"transname", "积分兑换", "tradetag", "10", "pointamt", String.valueOf(amount / 100),
					"pointbalance", String.valueOf((score - amount) / 100), "status", "0"));
			return "0000";
		case "OFKMOrderInfo":
			String from = need(p, "starttime"), to = need(p, "endtime");
			if (score == null) {
				return "0001";
			}
			for (Map<String, String> o : store.cardOrders.getOrDefault(phone, none)) {
				if (o.get("productType").equals(p.get("productType")) && o.get("ysdate").compareTo(from) >= 0
						&& o.get("ysdate").compareTo(to) <= 0) {
					rows.add(o);
				}
			}
			json.put("resultBean", page(rows, 0, rows.size(), "cardname", "ysdate", "ystime", "bizTrackNo", "amount"));
			return "0000";
		default:
			return "0099";
		}
	}

	private void news(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(NEWS.length());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			synchronized (store) {
				newsPage(ex, path, q);
			}
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain; charset=UTF-8", "bad request: " + e.getMessage());
		}
	}

	private void newsPage(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		JSONObject json = new JSONObject();
		if (path.equals("YJShowHomePic2App")) {
			JSONObject message = new JSONObject();
			boolean known = store.oem.containsKey(q.get("appuser"));
			message.put("resultCode", known ? "0000" : "0001");
			json.put("message", message.toJSONString());
			json.put("newsPictures", page(known ? store.banners : new ArrayList<>(), 0, store.banners.size()));
		} else if (path.equals("showHomePic") || path.startsWith("img/")) {
			byte[] png = store.images.get(path.equals("showHomePic") ? q.get("id") : path.substring(4));
			if (png != null) {
				send(ex, 200, "image/png", png);
				return;
			}
			json = null;
		} else if (path.equals("jsonDetail")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (String id : store.exchanged.getOrDefault(q.get("cellphone"), Collections.<String>emptySet())) {
				rows.add(store.lessons.get(id));
			}
			send(ex, 200, "application/json; charset=UTF-8", page(rows, 0, rows.size(), LESSON).toJSONString());
			return;
		} else if (path.equals("updateInfo")) {
			Store.Exchange order = store.exchanges.get(q.get("orderId"));
			Map<String, String> lesson = order == null ? Store.row() : store.lessons.get(order.lessonId);
			boolean ok = order != null && order.paid && "1".equals(q.get("status"));
			if (ok) {
				store.exchanged.computeIfAbsent(order.phone, k -> new LinkedHashSet<>()).add(order.lessonId);
			}
			json.put("code", ok ? "0000" : "0001");
			json.put("message", ok ? "兑换成功" : order == null ? "订单不存在" : "兑换失败");
			json.put("orderId", q.get("orderId"));
			json.put("status", ok ? "购买成功" : "购买失败");
			for (String key : new String[] { "pnumber", "lessonTime", "lessonAddr", "lessonName" }) {
				json.put(key, lesson.getOrDefault(key, ""));
			}
		} else if (path.equals("YJShowAgentInfo2App") && store.oem.containsKey(q.get("appuser"))) {
			json.put("newsAgentInfo", new JSONObject(store.oem.get(q.get("appuser"))));
		} else if (path.equals("jifenLesson")) {
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>积分课程</title><script>"
					+ "function getUserInfoBack(s){var u=typeof s=='string'?JSON.parse(s):s;"
					+ "document.getElementById('user').innerHTML=u.userName+' '+u.location+' '+u.netWorkState;}"
					+ "window.onload=function(){if(window.yjpay)yjpay.getUserInfo();};</script></head><body><p id=\"user\"></p>");
			for (Map<String, String> lesson : store.lessons.values()) {
				String id = String.format("JF%06d", ++store.lastOrder);
				store.exchanges.put(id, new Store.Exchange(q.get("cellphone"), lesson.get("lessonId")));
				html.append("<div><img src=\"img/").append(lesson.get("lessonPic")).append("\"><p>")
						.append(lesson.get("lessonName")).append(' ').append(lesson.get("lessonSpeaker")).append(' ')
						.append(lesson.get("lessonTime")).append(' ').append(lesson.get("lessonAddr"))
						.append("</p><button onclick='yjpay.makeOrder(\"").append(id).append('|').append(lesson.get("points"))
						.append("\")'>").append(lesson.get("points")).append("积分兑换</button></div>");
			}
			send(ex, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
			return;
		} else {
			json = null;
		}
		if (json == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
		} else {
			send(ex, 200, "application/json; charset=UTF-8", json.toJSONString());
		}
	}

	/** rows[from, from + n) as JSON objects, with only the keys given (all when none). */
	private static JSONArray page(List<Map<String, String>> rows, int from, int n, String... keys) {
		JSONArray array = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(rows.size(), from + n); i++) {
			JSONObject item = new JSONObject();
			for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
				if (keys.length == 0 || List.of(keys).contains(e.getKey())) {
					item.put(e.getKey(), e.getValue());
				}
			}
			array.add(item);
		}
		return array;
	}

	/** True when version a is after b; a b that is no dotted number (blank, unknown) is before every version. */
	static boolean newer(String a, String b) {
		try {
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
				if (c != 0) {
					return c > 0;
				}
			}
			return false;
		} catch (RuntimeException e) {
			return true;
		}
	}

	/** Decodes "k=v&k=v" (UTF-8); an undecodable pair throws IllegalArgumentException (HTTP 400). */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String need(Map<String, String> p, String key) {
		if (p.get(key) == null) {
			throw new IllegalArgumentException("no " + key);
		}
		return p.get(key);
	}

	private static String element(String name, String value) {
		return value == null ? "" : "<" + name + ">"
				+ value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
