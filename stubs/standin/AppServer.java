/*
 * Stand-in for the app's own server: HttpRequest.dataServerUrl (".../kjs" + "/api/..."), the image
 * path imgServerUrl (".../kjs/img" + path), the H5 pages under ".../fenravik/" (the store portal and
 * the other pages named by UserInfo's H5_* fields, CommonWebActivity's pages) and the fid
 * registration (".../fenravik/appRegister", JSON {fid}), WeChat Pay's prepay order for a store trade
 * (".../fenravik/unifiedOrder", JSON body; kept, see prepay). API requests are POSTs of form fields or
 * multipart parts with tokenId=... in the query; every answer is JSON {status, msg, data}: 0 success,
 * 1 refused, 2 session expired (missing or unknown token), 3 old account (login), -1 no data.
 * It keeps what it is sent (users, posts, comments, likes, follows, orders, SOS contacts, runs, day
 * totals, donations, feedback, uploaded pictures) in memory and answers from it. What only an
 * operator would enter comes from the data file stubs/standin/appserver-data.json: images (path ->
 * base64), adverts, air (city -> aqi), version (type -> VersionBean), topics, events, notifications,
 * members (club data per phone), oldUsers (accounts of the old system), donation, pages, contents.
 * SMS is a device: each text the server would send is printed to stdout and kept (lastCode, lastSms, smsCount).
 * Start: AppServer s = AppServer.start(0); s.port(); s.stop().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern LIST_KEY = Pattern.compile("(\\w+)\\[(\\d+)\\]\\.(\\w+)");

	private final HttpServer server;
	private final JsonObject opData;
	private final Random random = new Random();
	private int seq = 1000;

	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final Map<String, Integer> smsCount = new HashMap<>();
	private final Map<String, String> oldUsers = new HashMap<>();
	private final List<Map<String, Object>> posts = new ArrayList<>();
	private final List<Map<String, Object>> comments = new ArrayList<>();
	private final List<Map<String, Object>> likes = new ArrayList<>();
	private final List<String[]> follows = new ArrayList<>();
	private final List<Map<String, Object>> orders = new ArrayList<>();
	private final List<Map<String, Object>> notices = new ArrayList<>();
	private final List<Map<String, Object>> guardians = new ArrayList<>();
	private final List<Map<String, Object>> runs = new ArrayList<>();
	private final Map<String, TreeMap<Long, Map<String, Object>>> days = new HashMap<>();
	private final Map<String, Long> asked = new HashMap<>();
	private final List<Map<String, Object>> donations = new ArrayList<>();
	private final List<Map<String, Object>> feedback = new ArrayList<>();
	private final Map<String, String> prepays = new HashMap<>();

	/** A user of the app; the fields named as in UserInfo are sent back under those names. */
	static final class User {
		String userid, username, password, nickname, gender, avatar, city, birth, height, weight, cardcode, fid,
				clingemail, clingpwd, cling_clock, cling_config, cling_remind;
		int commentnum, likenum, fansnum;
		boolean phoneChecked;
		JsonObject member;
	}

	static final class Reply {
		final int status;
		final String msg;
		final Object data;

		Reply(int status, String msg, Object data) {
			this.status = status;
			this.msg = msg;
			this.data = data;
		}
	}

	private AppServer(int port, Path dataFile) throws IOException {
		opData = GSON.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
		for (Map.Entry<String, JsonElement> e : obj("images").entrySet())
			images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		for (JsonElement e : list("oldUsers"))
			oldUsers.put(str(e, "username"), str(e, "password"));
		notices.addAll(maps(list("notifications")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
		server.start();
	}

	public static AppServer start(int port) throws IOException {
		return start(port, Paths.get("stubs/standin/appserver-data.json"));
	}

	public static AppServer start(int port, Path dataFile) throws IOException {
		return new AppServer(port, dataFile);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to this phone (kept after use), or null. */
	public synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	/** Adds a club member shaped as the data file's "members" entries (phone, cardcode, detail, records …). */
	public synchronized void addMember(JsonObject member) {
		if (!opData.has("members"))
			opData.add("members", new JsonArray());
		opData.getAsJsonArray("members").add(member);
	}

	/** The JSON body of the WeChat prepay request for this order number, or null. */
	public synchronized String prepay(String outTradeNo) {
		return prepays.get(outTradeNo);
	}

	/** The last SMS text sent to this phone (codes and SOS messages), or null. */
	public synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	/** How many SMS texts were sent to this phone. */
	public synchronized int smsCount(String phone) {
		return smsCount.getOrDefault(phone, 0);
	}

	/**
	 * What the operator enters while the server runs: replaces the data file's entry key (e.g.
	 * "adverts", "version") with json (null removes it). Returns the entry it replaced (json or null).
	 */
	public synchronized String setOperatorData(String key, String json) {
		String old = opData.has(key) ? GSON.toJson(opData.get(key)) : null;
		opData.remove(key);
		if (json != null)
			opData.add(key, GSON.fromJson(json, JsonElement.class));
		return old;
	}

	/** A file the operator puts on the server (a picture, the app package), served at imgServerUrl + path. */
	public synchronized void putFile(String path, byte[] bytes) {
		images.put(path, bytes);
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files, fileNames);
		else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded")))
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		int code = 200;
		synchronized (this) {
			if (path.startsWith("/kjs/img/") && images.containsKey(path.substring(8))) {
				out = images.get(path.substring(8));
				contentType = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.startsWith("/kjs/api/")) {
				Reply r = api(path.substring(9), p, files, fileNames, base);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("status", r.status);
				m.put("msg", r.msg);
				if (r.data != null)
					m.put("data", r.data);
				out = GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/fenravik/appRegister")) {
				User u = byName(p.get("tel"));
				if (u != null && u.fid == null)
					u.fid = "F" + u.userid;
				out = GSON.toJson(Collections.singletonMap("fid", u == null ? "" : u.fid)).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/fenravik/unifiedOrder")) {
				out = GSON.toJson(unifiedOrder(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/fenravik/") && path.endsWith(".html")) {
				out = page(path.substring(10, path.length() - 5), p).getBytes(StandardCharsets.UTF_8);
				contentType = "text/html; charset=utf-8";
			} else {
				out = new byte[0];
				code = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files,
			Map<String, String> fileNames) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find())
				continue;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = PART_FILE.matcher(part.substring(0, h));
			if (file.find()) {
				files.put(name.group(1), bytes);
				fileNames.put(name.group(1), file.group(1));
			} else {
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** The H5 pages: the store portal per type for the member the link names, content by id, other pages from the data file. */
	private String page(String name, Map<String, String> p) {
		String title = name;
		String text = "";
		JsonElement page = name.equals("content") ? GSON.toJsonTree(find(maps(list("contents")), "id", p.get("contentId")))
				: obj("pages").get(name);
		if (page != null && page.isJsonObject()) {
			title = str(page, "title");
			text = str(page, "content");
		} else if (name.equals("appportalStore")) {
			User u = byName(p.get("username"));
			String[] titles = { "Store", "Classes", "My centre", "Points mall", "Door" };
			int type = num(p.get("type"), 0);
			title = type >= 0 && type < titles.length ? titles[type] : "Store";
			if (u == null || !u.password.equalsIgnoreCase(p.get("password")) || !String.valueOf(u.fid).equals(p.get("fid")))
				text = "Please log in again.";
			else
				text = (u.nickname != null ? u.nickname : u.username) + (u.cardcode != null ? " - card " + u.cardcode : "");
		}
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}

	/** WeChat Pay's prepay order for a store trade (JSON body); the prepay id comes as "prepay_id=...". */
	private Map<String, Object> unifiedOrder(String json) {
		JsonObject o = GSON.fromJson(json, JsonObject.class);
		if (o == null || str(o, "outTradeNo").isEmpty())
			return rec("result", "fail", "message", "No order number");
		prepays.put(str(o, "outTradeNo"), json);
		// The prepay id comes from the local counter without any call to WeChat Pay, which is what
		// issues real prepay ids. Of the body, only outTradeNo is read here; the whole text is
		// kept for prepay() to return.
		return rec("result", "success", "data", rec("prepay_id", "prepay_id=wx" + id()));
	}

	// ---------------------------------------------------------------- API

	private Reply api(String route, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileNames, String base) {
		switch (route) {
		case "cas/sendcode":
			return sendCode(p.get("sendto"), p.get("action"));
		case "cas/signup":
			return signup(p, base);
		case "cas/login":
			return login(p, base);
		case "cas/forgotpassword": {
			User u = byName(p.get("phone"));
			if (u == null)
				return fail("This number is not registered");
			if (!checkCode(p.get("phone"), "forgotpassword", p.get("code")))
				return fail("Wrong code");
			if (p.get("password") == null || !p.get("password").equals(p.get("repassword")))
				return fail("Passwords differ");
			u.password = p.get("password");
			tokens.values().removeIf(id -> id.equals(u.userid));
			return ok("Password reset", null);
		}
		case "advert/getAdvertContentList": {
			List<Object> ads = new ArrayList<>();
			for (JsonElement e : list("adverts"))
				if (str(e, "boardId").equals(p.get("boardId")))
					ads.add(e);
			if (ads.isEmpty())
				return noData();
			// the start page (board 2) shows one advert; other boards take the list
			return ok("", "2".equals(p.get("boardId")) ? ads.get(0) : ads);
		}
		case "air/aqi": {
			JsonElement a = obj("air").get(p.get("city"));
			if (a == null)
				return fail("No air data for this city");
			JsonObject o = a.getAsJsonObject().deepCopy();
			o.addProperty("img", base + "/kjs/img" + o.get("img").getAsString());
			return ok("", o);
		}
		case "trend/version": {
			JsonElement v = obj("version").get(p.get("type"));
			return v == null ? noData() : ok("", v);
		}
		case "topicContentapi/page":
			return page(maps(list("topics")), p);
		case "topicContentapi/detail": {
			Map<String, Object> t = find(maps(list("topics")), "topicId", p.get("topicId"));
			return t == null ? noData() : ok("", t);
		}
		case "activecontentapi/page": {
			// listed as the detail gives them: listTopic holds the topics, not their ids
			List<Map<String, Object>> l = new ArrayList<>();
			for (JsonElement e : list("events"))
				l.add(event(str(e, "contentId")));
			return page(l, p);
		}
		case "activecontentapi/detail": {
			Map<String, Object> e = event(p.get("contentId"));
			return e == null ? noData() : ok("", e);
		}
		}
		String uid = p.get("tokenId") == null ? null : tokens.get(p.get("tokenId"));
		if (uid == null)
			return new Reply(2, "Session expired, please log in again", null);
		User me = users.get(uid);
		return user(route, me, p, files, fileNames, base);
	}

	private Reply user(String route, User me, Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileNames,
			String base) {
		String now = String.valueOf(System.currentTimeMillis());
		switch (route) {
		// ---- account
		case "cas/uploadAvatar": {
			if (!files.containsKey("avatars"))
				return fail("No picture");
			me.avatar = store(files.get("avatars"), fileNames.get("avatars"));
			return ok("Avatar saved", me.avatar);
		}
		case "cas/uploadUserInfo":
			if (p.containsKey("nickname"))
				me.nickname = p.get("nickname");
			if (p.containsKey("gender"))
				me.gender = p.get("gender");
			if (p.containsKey("city"))
				me.city = p.get("city");
			if (p.containsKey("birth"))
				me.birth = p.get("birth");
			if (p.containsKey("height"))
				me.height = p.get("height");
			if (p.containsKey("weight"))
				me.weight = p.get("weight");
			// the app sends its stored password along and keeps the reply as its user: it comes back in it
			Map<String, Object> saved = info(me, p.get("tokenId"), base);
			saved.put("password", p.get("password"));
			return ok("Saved", saved);
		case "cas/resetPassword":
			if (!me.password.equalsIgnoreCase(p.get("oldPassword")))
				return fail("Old password is wrong");
			if (p.get("password") == null || !p.get("password").equals(p.get("repassword")))
				return fail("Passwords differ");
			me.password = p.get("password");
			tokens.values().removeIf(id -> id.equals(me.userid));
			return ok("Password changed, please log in again", null);
		case "cas/checkCode":
			if (!me.username.equals(p.get("sendto")) || !checkCode(p.get("sendto"), p.get("action"), p.get("code")))
				return fail("Wrong code");
			me.phoneChecked = true;
			return ok("Checked", null);
		case "cas/updatePhone":
			if (!me.phoneChecked)
				return fail("Check the old number first");
			if (byName(p.get("phone")) != null)
				return fail("This number is already registered");
			if (!checkCode(p.get("phone"), "changephone2", p.get("code")))
				return fail("Wrong code");
			me.username = p.get("phone");
			me.phoneChecked = false;
			return ok("Phone number changed", null);
		case "cas/cling":
			if ("clock".equals(p.get("type")))
				me.cling_clock = p.get("json");
			else if ("remind".equals(p.get("type")))
				me.cling_remind = p.get("json");
			else if ("config".equals(p.get("type")))
				me.cling_config = p.get("json");
			else
				return fail("Unknown type");
			return ok("Saved", null);
		case "feeback/add": {
			Map<String, Object> f = rec("id", id(), "userid", me.userid, "body", p.get("body"), "phone", p.get("phone"), "ctime", now);
			feedback.add(f);
			return ok("Thank you", null);
		}
		// ---- club membership
		case "cas/bindGeMember": {
			if (!checkCode(p.get("phone"), "bind", p.get("code")))
				return fail("Wrong code");
			for (JsonElement e : list("members"))
				if (str(e, "phone").equals(p.get("phone"))) {
					me.member = e.getAsJsonObject();
					me.cardcode = str(e, "cardcode");
					return ok("Card bound", me.cardcode);
				}
			return fail("No membership for this number");
		}
		case "cas/getGeMemberDetail":
			return me.member == null ? fail("No membership card bound") : ok("", me.member.get("detail"));
		case "cas/getContractRecord":
		case "cas/getMembershipRecord": {
			Reply r = page(memberList(me, route.endsWith("ContractRecord") ? "contractRecords" : "membershipRecords"), p);
			// the record screen reads msg as the server time
			return r.status == 0 ? new Reply(0, now, r.data) : r;
		}
		case "cas/getGeMemberTraining":
			return page(memberList(me, "trainings"), p);
		case "cas/getGeMemberTrainingClass":
		case "cas/getGeMemberCheckio":
			return page(inPeriod(memberList(me, route.endsWith("Checkio") ? "checkins" : "classes"), p), p);
		case "cas/getGeMemberPoints":
			return me.member == null ? noData() : ok("", Collections.singletonMap("points", str(me.member, "points")));
		case "cas/getGeMemberPointsDetail":
			return page(memberList(me, "pointsDetail"), p);
		case "inbody/list": {
			List<Map<String, Object>> l = memberList(me, "inbody");
			l.sort((a, b) -> String.valueOf(b.get("datetimes")).compareTo(String.valueOf(a.get("datetimes"))));
			return l.isEmpty() ? noData() : ok("", l);
		}
		// ---- events and orders
		case "activeOrderapi/add": {
			Map<String, Object> e = event(p.get("activeId"));
			if (e == null)
				return fail("No such event");
			if (Long.parseLong(String.valueOf(e.get("enddate"))) < System.currentTimeMillis())
				return fail("The event is over");
			if (!checkCode(p.get("tel"), "activity", p.get("code")))
				return fail("Wrong code");
			String id = id();
			Map<String, Object> o = rec("orderId", id, "orderNo", new SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date()) + id,
					"userid", me.userid, "activeId", p.get("activeId"), "activeName", e.get("activeName"), "topimg", e.get("topimg"),
					"activeFee", e.get("activeFee"), "ctime", now, "orderStatus", "0", "paystate", "0", "isdel", "0");
			for (String k : new String[] { "name", "tel", "sex", "age", "idcard", "contact", "contacttel", "size", "email", "remark" })
				o.put(k, p.get(k));
			orders.add(0, o);
			notices.add(0, rec("id", id(), "userid", me.userid, "message", "Order " + o.get("orderNo") + " for " + e.get("activeName")
					+ " waits for payment", "messageType", "2", "linkId", id, "ctime", System.currentTimeMillis()));
			return ok("Applied", o);
		}
		case "activeOrderapi/detail": {
			Map<String, Object> o = find(mine(orders, me), "orderId", p.get("orderId"));
			return o == null ? noData() : ok("", o);
		}
		case "activeOrderapi/pageByUserId":
			return page(mine(orders, me), p);
		case "activeOrderapi/del": {
			Map<String, Object> o = find(mine(orders, me), "orderId", p.get("orderId"));
			if (o == null)
				return noData();
			if (!"0".equals(o.get("orderStatus")))
				return fail("Only unpaid orders can be deleted");
			orders.remove(o);
			return ok("Deleted", null);
		}
		case "activeOrderapi/getWeixinPrePay": {
			Map<String, Object> o = find(mine(orders, me), "orderId", p.get("orderId"));
			if (o == null)
				return noData();
			if (!"0".equals(o.get("orderStatus")))
				return fail("The order is not waiting for payment");
			// WeChat Pay issues real prepay ids from its own unified order call. This stub makes
			// one locally from a random UUID, sends a fixed text as appid and partnerid, and adds
			// no sign. No route here ever sets orderStatus to anything but "0", so an order is
			// never marked paid.
			o.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
			return ok("", rec("appid", "fenravik", "partnerid", "fenravik", "prepay_id", o.get("prepayid"), "package", "Sign=WXPay",
					"noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
					"out_trade_no", o.get("orderNo"), "total_fee", o.get("activeFee")));
		}
		case "messageNotify/page": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> n : notices)
				if (n.get("userid") == null || me.userid.equals(n.get("userid")))
					l.add(n);
			return page(l, p);
		}
		// ---- posts, comments, likes
		case "dynamicContentapi/add": {
			if (empty(p.get("dynamicContent")))
				return fail("Write something first");
			Map<String, Object> d = rec("dynamicId", id(), "userId", me.userid, "dynamicContent", p.get("dynamicContent"), "isTopic",
					p.getOrDefault("isTopic", "0"), "topicId", p.getOrDefault("topicId", "0"), "topicName", p.get("topicName"), "ctime", now,
					"likeNum", "0", "commentNum", "0", "imgs", new ArrayList<String>());
			posts.add(0, d);
			return ok("Published", post(d));
		}
		case "dynamicContentapi/uploadImage": {
			Map<String, Object> d = find(posts, "dynamicId", p.get("dynamicId"));
			if (d == null || !me.userid.equals(d.get("userId")))
				return noData();
			@SuppressWarnings("unchecked")
			List<String> imgs = (List<String>) d.get("imgs");
			for (String k : new TreeMap<>(files).keySet())
				if (k.startsWith("dynamicImgs"))
					imgs.add(store(files.get(k), fileNames.get(k)));
			return ok("Pictures saved", null);
		}
		case "dynamicContentapi/page": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> d : posts)
				if (num(p.get("topicId"), 0) == 0 || String.valueOf(d.get("topicId")).equals(p.get("topicId")))
					l.add(post(d));
			if ("2".equals(p.get("rules")))
				l.sort((a, b) -> hot(b) - hot(a));
			return page(l, p);
		}
		case "dynamicContentapi/pageByUserId": {
			// rules 1: my posts, 2: the posts of userid, 3: posts of the people I follow
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> d : posts) {
				String owner = String.valueOf(d.get("userId"));
				if ("3".equals(p.get("rules")) ? follows(me.userid, owner)
						: owner.equals("2".equals(p.get("rules")) ? p.get("userid") : me.userid))
					l.add(post(d));
			}
			return page(l, p);
		}
		case "dynamicContentapi/detail": {
			Map<String, Object> d = find(posts, "dynamicId", p.get("dynamicId"));
			return d == null ? new Reply(-1, "The post was deleted", null) : ok("", post(d));
		}
		case "dynamicContentapi/del": {
			Map<String, Object> d = find(posts, "dynamicId", p.get("dynamicId"));
			if (d == null)
				return noData();
			if (!me.userid.equals(d.get("userId")))
				return fail("Only your own posts can be deleted");
			posts.remove(d);
			comments.removeIf(c -> d.get("dynamicId").equals(c.get("dynamicId")));
			likes.removeIf(c -> d.get("dynamicId").equals(c.get("dynamicId")));
			return ok("Deleted", null);
		}
		case "dynamicComment/add": {
			Map<String, Object> d = find(posts, "dynamicId", p.get("dynamicId"));
			if (d == null)
				return noData();
			if (empty(p.get("commentContent")))
				return fail("Write a comment first");
			String replyUser = p.getOrDefault("replyUserId", "0");
			Map<String, Object> c = rec("id", id(), "dynamicId", d.get("dynamicId"), "userid", me.userid, "commentContent",
					p.get("commentContent"), "replyId", p.getOrDefault("replyId", "0"), "replyUserId", replyUser, "isDel", "0", "ctime", now,
					"socialUserId", "0".equals(replyUser) ? d.get("userId") : replyUser);
			comments.add(0, c);
			d.put("commentNum", String.valueOf(num(String.valueOf(d.get("commentNum")), 0) + 1));
			User to = users.get(String.valueOf(c.get("socialUserId")));
			if (to != null && to != me)
				to.commentnum++;
			return ok("Commented", null);
		}
		case "dynamicComment/page": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : comments)
				if (c.get("dynamicId").equals(p.get("dynamicId"))) {
					Map<String, Object> v = author(new LinkedHashMap<>(c), String.valueOf(c.get("userid")));
					User r = users.get(String.valueOf(c.get("replyUserId")));
					if (r != null)
						v.putAll(rec("rusername", r.username, "rnickname", r.nickname, "ravatar", r.avatar));
					l.add(v);
				}
			return page(l, p);
		}
		case "dynamicComment/pageByUserId": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : comments)
				if (me.userid.equals(c.get("socialUserId")) && !me.userid.equals(c.get("userid")))
					l.add(review(c, String.valueOf(c.get("commentContent"))));
			return page(l, p);
		}
		case "dynamicLike/add": {
			Map<String, Object> d = find(posts, "dynamicId", p.get("dynamicId"));
			if (d == null)
				return noData();
			for (Map<String, Object> l : likes)
				if (l.get("dynamicId").equals(d.get("dynamicId")) && me.userid.equals(l.get("userid")))
					return fail("You already like this");
			likes.add(0, rec("id", id(), "dynamicId", d.get("dynamicId"), "userid", me.userid, "ctime", now));
			d.put("likeNum", String.valueOf(num(String.valueOf(d.get("likeNum")), 0) + 1));
			User owner = users.get(String.valueOf(d.get("userId")));
			if (owner != null && owner != me)
				owner.likenum++;
			return ok("Liked", null);
		}
		case "dynamicLike/page": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> k : likes)
				if (k.get("dynamicId").equals(p.get("dynamicId"))) {
					Map<String, Object> v = author(new LinkedHashMap<>(k), String.valueOf(k.get("userid")));
					v.put("dynamicContent", find(posts, "dynamicId", p.get("dynamicId")).get("dynamicContent"));
					l.add(v);
				}
			return page(l, p);
		}
		case "dynamicLike/pageByUserId": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> k : likes) {
				Map<String, Object> d = find(posts, "dynamicId", String.valueOf(k.get("dynamicId")));
				if (d != null && me.userid.equals(d.get("userId")) && !me.userid.equals(k.get("userid")))
					l.add(review(k, ""));
			}
			return page(l, p);
		}
		// ---- people
		case "casrelationship/search": {
			List<Map<String, Object>> l = new ArrayList<>();
			String key = p.getOrDefault("key", "");
			for (User u : users.values())
				if (!key.isEmpty() && (u.username.contains(key) || (u.nickname != null && u.nickname.contains(key))))
					l.add(author(rec("userid", u.userid, "rstype", 0), u.userid));
			return l.isEmpty() ? noData() : ok("", l);
		}
		case "casrelationship/userSocialData": {
			User u = users.get(p.get("userid"));
			if (u == null)
				return noData();
			int fans = 0, follow = 0, dyn = 0;
			for (String[] f : follows) {
				fans += f[1].equals(u.userid) ? 1 : 0;
				follow += f[0].equals(u.userid) ? 1 : 0;
			}
			for (Map<String, Object> d : posts)
				dyn += u.userid.equals(d.get("userId")) ? 1 : 0;
			return ok("", author(rec("city", u.city, "gender", u.gender, "fans", fans, "follows", follow, "dynamics", dyn, "restype",
					follows(me.userid, u.userid) ? "1" : "0"), u.userid));
		}
		case "casrelationship/addFollow": {
			User u = users.get(p.get("belongToId"));
			if (u == null)
				return noData();
			if (u == me)
				return fail("You cannot follow yourself");
			if (follows(me.userid, u.userid))
				return fail("Already followed");
			follows.add(new String[] { me.userid, u.userid });
			u.fansnum++;
			return ok("Followed", null);
		}
		case "casrelationship/cancelFollow":
			if (!follows.removeIf(f -> f[0].equals(me.userid) && f[1].equals(p.get("belongToId"))))
				return fail("Not followed");
			return ok("Unfollowed", null);
		case "casrelationship/getAllFans":
		case "casrelationship/getAllFollows": {
			String who = empty(p.get("userId")) ? me.userid : p.get("userId");
			boolean fans = route.endsWith("Fans");
			List<Map<String, Object>> l = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				String[] f = follows.get(i);
				if (f[fans ? 1 : 0].equals(who)) {
					String other = f[fans ? 0 : 1];
					l.add(author(rec("userid", f[0], "belongToId", f[1], "rstype", follows(fans ? who : other, fans ? other : who) ? 1 : 0),
							other));
				}
			}
			return page(l, p);
		}
		case "socialMessage/selectSocialMessage":
			return ok("", rec("userid", me.userid, "commentnum", me.commentnum, "likenum", me.likenum, "fansnum", me.fansnum));
		case "socialMessage/resetSocialMessageData":
			if ("0".equals(p.get("commentnum")))
				me.commentnum = 0;
			if ("0".equals(p.get("likenum")))
				me.likenum = 0;
			if ("0".equals(p.get("fansnum")))
				me.fansnum = 0;
			return ok("", null);
		// ---- emergency contacts
		case "clingsos/page":
			return page(mine(guardians, me), p);
		case "clingsos/add": {
			if (empty(p.get("sosname")) || empty(p.get("sosphone")))
				return fail("Name and phone are needed");
			Map<String, Object> g = rec("sosid", id(), "userid", me.userid, "sosname", p.get("sosname"), "relationship",
					p.get("relationship"), "sosphone", p.get("sosphone"), "minename", p.get("minename"), "status",
					p.getOrDefault("status", "0"), "ctime", now);
			if (files.containsKey("headimg"))
				g.put("sosimg", store(files.get("headimg"), fileNames.get("headimg")));
			guardians.add(0, g);
			return ok("Contact added", g);
		}
		case "clingsos/edit": {
			Map<String, Object> g = find(mine(guardians, me), "sosid", p.get("sosid"));
			if (g == null)
				return noData();
			g.put("status", p.get("status"));
			return ok("1".equals(p.get("status")) ? "SOS on" : "SOS off", null);
		}
		case "clingsos/delete":
			if (!guardians.removeIf(g -> me.userid.equals(g.get("userid")) && String.valueOf(g.get("sosid")).equals(p.get("sosid"))))
				return noData();
			return ok("Deleted", null);
		case "clingsos/sendSosMessage": {
			int sent = 0;
			for (Map<String, Object> g : mine(guardians, me))
				if (!"0".equals(g.get("status"))) {
					sms(String.valueOf(g.get("sosphone")), g.get("minename") + " needs help. Location: " + p.get("lonlat"));
					sent++;
				}
			return sent == 0 ? new Reply(-1, "No emergency contact is switched on", null) : ok("SOS sent to " + sent, null);
		}
		// ---- runs
		case "run/add201": {
			if ("0".equals(p.get("type"))) {
				Map<String, Object> r = rec("runId", id(), "userid", me.userid, "runTitle", p.get("title"), "starttime", p.get("time"),
						"endtime", p.get("time"), "distance", "0", "calorie", "0", "howlong", "0", "speed", "0", "isdel", "0", "image", null,
						"points", new TreeMap<Integer, Map<String, Object>>());
				runs.add(0, r);
				return ok("Run started", rec("runId", r.get("runId")));
			}
			Map<String, Object> r = find(mine(runs, me), "runId", p.get("runId"));
			if (r == null)
				return noData();
			for (String k : new String[] { "calorie", "distance", "howlong", "speed" })
				r.put(k, p.get(k));
			r.put("endtime", p.get("time"));
			@SuppressWarnings("unchecked")
			TreeMap<Integer, Map<String, Object>> pts = (TreeMap<Integer, Map<String, Object>>) r.get("points");
			for (Map.Entry<Integer, Map<String, String>> e : indexed(p, "lonlat").entrySet())
				pts.put(e.getKey(), rec("lon", Double.parseDouble(e.getValue().get("lon")), "lat", Double.parseDouble(e.getValue().get("lat")),
						"time", e.getValue().get("time")));
			return ok("2".equals(p.get("type")) ? "Run saved" : "", null);
		}
		case "run/list": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : mine(runs, me)) {
				Map<String, Object> v = new LinkedHashMap<>(r);
				v.remove("points");
				l.add(v);
			}
			return page(l, p);
		}
		case "run/info": {
			Map<String, Object> r = find(mine(runs, me), "runId", p.get("runId"));
			return r == null ? noData() : ok("", new ArrayList<>(((Map<?, ?>) r.get("points")).values()));
		}
		// ---- day totals, ranks, donations
		case "daytotaldata/add": {
			Map<Integer, Map<String, String>> l = indexed(p, "list");
			if (l.isEmpty())
				return new Reply(-1, "", null);
			TreeMap<Long, Map<String, Object>> mineDays = days.computeIfAbsent(me.userid, k -> new TreeMap<>());
			long first = Long.MAX_VALUE;
			for (Map<String, String> d : l.values())
				first = Math.min(first, Long.parseLong(d.get("mdaybegintime")));
			// a gap after the last stored day is asked for once (msg = the day to sync from, in seconds)
			if (!mineDays.isEmpty() && first > mineDays.lastKey() + 86400 && !asked.containsKey(me.userid)) {
				asked.put(me.userid, mineDays.lastKey() + 86400);
				return new Reply(-1, String.valueOf(mineDays.lastKey() + 86400), null);
			}
			asked.remove(me.userid);
			for (Map<String, String> d : l.values()) {
				Map<String, Object> v = new LinkedHashMap<>(d);
				v.put("dataid", id());
				v.put("ctime", now);
				mineDays.put(Long.parseLong(d.get("mdaybegintime")), v);
			}
			return ok("Uploaded", null);
		}
		case "daytotaldata/other": {
			TreeMap<Long, Map<String, Object>> d = days.get(p.get("otheruserid"));
			if (d == null || d.isEmpty())
				return noData();
			Map<String, Object> last = d.lastEntry().getValue();
			Map<String, Object> v = new LinkedHashMap<>(last);
			v.put("mdistancetotal", String.format("%.2f", Double.parseDouble(String.valueOf(last.get("mdistancetotal"))) / 1000));
			return ok("", v);
		}
		case "daytotaldata/statistics": {
			TreeMap<Long, Map<String, Object>> d = days.get(p.get("otheruserid"));
			if (d == null || d.isEmpty())
				return noData();
			long steps = 0, dist = 0, cal = 0;
			for (Map<String, Object> v : d.values()) {
				steps += (long) Double.parseDouble(String.valueOf(v.get("msteptotal")));
				dist += (long) Double.parseDouble(String.valueOf(v.get("mdistancetotal")));
				cal += (long) Double.parseDouble(String.valueOf(v.get("mcaloriestotal")));
			}
			return ok("", rec("userid", p.get("otheruserid"), "mdaybegintime", new SimpleDateFormat("yyyy-MM-dd").format(d.firstKey() * 1000),
					"msteptotal", String.valueOf(steps), "mdistancetotal", String.valueOf(dist), "mcaloriestotal", String.valueOf(cal)));
		}
		case "daytotaldata/rank": {
			// type "1": me and the people I follow, "0": everyone; by today's calories
			long today = dayStart(Calendar.getInstance()) / 1000;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, TreeMap<Long, Map<String, Object>>> e : days.entrySet()) {
				Map<String, Object> d = e.getValue().get(today);
				if (d != null && (!"1".equals(p.get("type")) || e.getKey().equals(me.userid) || follows(me.userid, e.getKey())))
					l.add(author(rec("userid", e.getKey(), "dataid", d.get("dataid"), "ctime", d.get("ctime"), "mdaybegintime",
							d.get("mdaybegintime"), "mcaloriestotal", d.get("mcaloriestotal")), e.getKey()));
			}
			l.sort((a, b) -> Double.compare(Double.parseDouble(String.valueOf(b.get("mcaloriestotal"))),
					Double.parseDouble(String.valueOf(a.get("mcaloriestotal")))));
			int rank = 0;
			for (int i = 0; i < l.size() && rank == 0; i++)
				rank = me.userid.equals(l.get(i).get("userid")) ? i + 1 : 0;
			Reply r = page(l, p);
			return ok("", rec("rank", String.valueOf(rank), "mcaloriestotal", rank == 0 ? "0" : l.get(rank - 1).get("mcaloriestotal"),
					"rankList", r.data == null ? new ArrayList<>() : r.data));
		}
		case "donation/add": {
			int[] can = donatable(me);
			if (can[1] <= 0)
				return fail("Not enough calories to donate yet: " + can[0] + " kcal");
			return ok("Donate " + can[0] + " kcal as " + can[1] + " yuan?", null);
		}
		case "donation/addconfirm": {
			int[] can = donatable(me);
			if (can[1] <= 0)
				return fail("Not enough calories to donate yet: " + can[0] + " kcal");
			donations.add(0, rec("id", id(), "userid", me.userid, "calorie", String.valueOf(can[0]), "money", String.valueOf(can[1]),
					"status", "1", "remark", "", "ctime", now));
			return ok("Thank you for donating " + can[1] + " yuan", null);
		}
		case "donation/record": {
			String who = empty(p.get("otheruserid")) ? me.userid : p.get("otheruserid");
			List<Map<String, Object>> l = new ArrayList<>();
			int cal = 0, money = 0;
			for (Map<String, Object> d : donations)
				if (who.equals(d.get("userid"))) {
					l.add(d);
					cal += Integer.parseInt(String.valueOf(d.get("calorie")));
					money += Integer.parseInt(String.valueOf(d.get("money")));
				}
			Reply r = page(l, p);
			return ok("", rec("sum_calorie", String.valueOf(cal), "sum_money", String.valueOf(money), "list",
					r.data == null ? new ArrayList<>() : r.data));
		}
		}
		return new Reply(1, "Unknown request " + route, null);
	}

	// ---------------------------------------------------------------- account helpers

	private Reply sendCode(String phone, String action) {
		if (empty(phone))
			return fail("Phone number is empty");
		boolean known = byName(phone) != null;
		if (known && ("register".equals(action) || "changephone2".equals(action)))
			return fail("This number is already registered");
		if (!known && "forgotpassword".equals(action))
			return fail("This number is not registered");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, action });
		sms(phone, "Your code is " + code + " (" + action + ")");
		return ok("Code sent", null);
	}

	private boolean checkCode(String phone, String action, String code) {
		String[] c = codes.get(phone);
		if (c == null || code == null || !c[0].equals(code) || !c[1].equals(action))
			return false;
		c[1] = "used";
		return true;
	}

	private void sms(String phone, String text) {
		System.out.println("[SMS to " + phone + "] " + text);
		lastSms.put(phone, text);
		smsCount.merge(phone, 1, Integer::sum);
	}

	private Reply signup(Map<String, String> p, String base) {
		String phone = p.get("username");
		if (empty(phone) || byName(phone) != null)
			return fail("This number is already registered");
		if (empty(p.get("password")) || !p.get("password").equals(p.get("repassword")))
			return fail("Passwords differ");
		if (!checkCode(phone, "register", p.get("code")))
			return fail("Wrong code");
		User u = newUser(phone, p.get("password"), phone + "@member.fenravik.example", UUID.randomUUID().toString().substring(0, 12));
		return ok("Registered", info(u, session(u), base));
	}

	private Reply login(Map<String, String> p, String base) {
		String name = p.get("username");
		User u = byName(name);
		if (u == null && "3".equals(p.get("oldUser"))) {
			// an account of the old system: the raw password it had, kept as the band account too
			if (!oldUsers.containsKey(name) || !oldUsers.get(name).equals(p.get("password")))
				return fail("Wrong user name or password");
			u = newUser(name, md5(p.get("password")), name, oldUsers.remove(name));
		} else if (u == null) {
			if (!oldUsers.containsKey(name))
				return fail("This number is not registered");
			// the old system's accounts live on in the band cloud, where the app checks the password
			BandCloud.addAccount(name, oldUsers.get(name));
			return new Reply(3, "Old account, checking", null);
		} else if (!u.password.equalsIgnoreCase(p.get("password"))) {
			return fail("Wrong user name or password");
		}
		return ok("Logged in", info(u, session(u), base));
	}

	private User newUser(String phone, String password, String clingEmail, String clingPassword) {
		User u = new User();
		u.userid = id();
		u.username = phone;
		u.password = password;
		u.clingemail = clingEmail;
		u.clingpwd = clingPassword;
		users.put(u.userid, u);
		return u;
	}

	private String session(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.userid);
		return t;
	}

	/** The user as UserInfo reads it. verifiedEmail is "1" once the band cloud has the band account. */
	private Map<String, Object> info(User u, String token, String base) {
		Map<String, Object> m = rec("userid", u.userid, "username", u.username, "nickname", u.nickname, "gender", u.gender, "avatar",
				u.avatar, "city", u.city, "birth", u.birth, "height", u.height, "weight", u.weight, "cardcode", u.cardcode, "fid", u.fid,
				"clingemail", u.clingemail, "clingpwd", u.clingpwd, "verifiedEmail", BandCloud.hasAccount(u.clingemail) ? "1" : "0",
				"cling_clock", u.cling_clock, "cling_config", u.cling_config, "cling_remind", u.cling_remind, "tokenId", token);
		for (String h : new String[] { "appportalStore", "appportalClass", "storelist", "chooseClass", "orderList" })
			m.put("H5_" + h, base + "/fenravik/" + h + ".html");
		m.put("H5_appRegister", base + "/fenravik/appRegister");
		m.put("H5_alipayNotify", base + "/fenravik/alipayNotify");
		m.put("H5_unifiedOrder", base + "/fenravik/unifiedOrder");
		return m;
	}

	private User byName(String name) {
		for (User u : users.values())
			if (u.username.equals(name))
				return u;
		return null;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- data helpers

	private Map<String, Object> post(Map<String, Object> d) {
		return author(new LinkedHashMap<>(d), String.valueOf(d.get("userId")));
	}

	private static int hot(Map<String, Object> d) {
		return num(String.valueOf(d.get("likeNum")), 0) + num(String.valueOf(d.get("commentNum")), 0);
	}

	/** A comment or like on my post, as the message centre lists it. */
	private Map<String, Object> review(Map<String, Object> c, String text) {
		Map<String, Object> d = find(posts, "dynamicId", String.valueOf(c.get("dynamicId")));
		return author(rec("id", c.get("id"), "userid", c.get("userid"), "dynamicId", c.get("dynamicId"), "commentContent", text,
				"dynamiccontent", d == null ? "" : d.get("dynamicContent"), "ctime", c.get("ctime")), String.valueOf(c.get("userid")));
	}

	private Map<String, Object> author(Map<String, Object> m, String uid) {
		User u = users.get(uid);
		if (u != null) {
			m.put("username", u.username);
			m.put("nickname", u.nickname);
			m.put("avatar", u.avatar);
		}
		return m;
	}

	private boolean follows(String who, String whom) {
		for (String[] f : follows)
			if (f[0].equals(who) && f[1].equals(whom))
				return true;
		return false;
	}

	/** {calories not donated yet, yuan they are worth} from the uploaded day totals. */
	private int[] donatable(User me) {
		double cal = 0;
		for (Map<String, Object> d : days.getOrDefault(me.userid, new TreeMap<>()).values())
			cal += Double.parseDouble(String.valueOf(d.get("mcaloriestotal")));
		for (Map<String, Object> d : donations)
			if (me.userid.equals(d.get("userid")))
				cal -= Integer.parseInt(String.valueOf(d.get("calorie")));
		int rate = obj("donation").get("kcalPerYuan").getAsInt();
		int yuan = (int) cal / rate;
		return new int[] { yuan * rate > 0 ? yuan * rate : (int) cal, yuan };
	}

	private Map<String, Object> event(String id) {
		Map<String, Object> e = find(maps(list("events")), "contentId", id);
		if (e != null) {
			List<Object> topics = new ArrayList<>();
			for (Object t : (List<?>) e.getOrDefault("listTopic", new ArrayList<>()))
				topics.add(find(maps(list("topics")), "topicId", String.valueOf(t)));
			e.put("listTopic", topics);
		}
		return e;
	}

	private List<Map<String, Object>> memberList(User me, String key) {
		return me.member == null || !me.member.has(key) ? new ArrayList<>() : maps(me.member.getAsJsonArray(key));
	}

	/** Class or check-in records in the period: type 1 this month, 2 last month, 3 this year, else starttime..endtime (yyyy-M-d). */
	private static List<Map<String, Object>> inPeriod(List<Map<String, Object>> all, Map<String, String> p) {
		Calendar c = Calendar.getInstance();
		long from, to;
		String type = p.getOrDefault("type", "");
		if (type.equals("1") || type.equals("2")) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			if (type.equals("2"))
				c.add(Calendar.MONTH, -1);
			from = dayStart(c);
			c.add(Calendar.MONTH, 1);
			to = dayStart(c);
		} else if (type.equals("3")) {
			c.set(Calendar.DAY_OF_YEAR, 1);
			from = dayStart(c);
			c.add(Calendar.YEAR, 1);
			to = dayStart(c);
		} else {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
				from = f.parse(p.get("starttime")).getTime();
				to = f.parse(p.get("endtime")).getTime() + 86400000L;
			} catch (ParseException | NullPointerException e) {
				return new ArrayList<>();
			}
		}
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : all) {
			long t = Long.parseLong(String.valueOf(m.get("CHECKTIME")));
			if (t >= from && t < to)
				l.add(m);
		}
		return l;
	}

	private static long dayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Fields named prefix[i].field, by index. */
	private static Map<Integer, Map<String, String>> indexed(Map<String, String> p, String prefix) {
		Map<Integer, Map<String, String>> l = new TreeMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			Matcher m = LIST_KEY.matcher(e.getKey());
			if (m.matches() && m.group(1).equals(prefix))
				l.computeIfAbsent(Integer.valueOf(m.group(2)), k -> new HashMap<>()).put(m.group(3), e.getValue());
		}
		return l;
	}

	private String store(byte[] bytes, String fileName) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = "/upload/" + id() + ext;
		images.put(path, bytes);
		return path;
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> all, User me) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : all)
			if (me.userid.equals(m.get("userid")))
				l.add(m);
		return l;
	}

	private static Map<String, Object> find(List<Map<String, Object>> all, String key, String value) {
		for (Map<String, Object> m : all)
			if (String.valueOf(m.get(key)).equals(value))
				return m;
		return null;
	}

	private static Reply page(List<Map<String, Object>> all, Map<String, String> p) {
		int size = num(p.get("pageSize"), 10);
		int from = (num(p.get("pageIndex"), 1) - 1) * size;
		if (from < 0 || from >= all.size())
			return noData();
		return ok("", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
	}

	private String id() {
		return String.valueOf(++seq);
	}

	private JsonObject obj(String key) {
		return opData.has(key) ? opData.getAsJsonObject(key) : new JsonObject();
	}

	private Iterable<JsonElement> list(String key) {
		return opData.has(key) ? opData.getAsJsonArray(key) : new ArrayList<>();
	}

	private static List<Map<String, Object>> maps(Iterable<JsonElement> a) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(GSON.fromJson(e, new TypeToken<LinkedHashMap<String, Object>>() {}.getType()));
		return l;
	}

	private static String str(JsonElement e, String key) {
		JsonElement v = e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static Map<String, Object> rec(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Reply ok(String msg, Object data) {
		return new Reply(0, msg, data);
	}

	private static Reply fail(String msg) {
		return new Reply(1, msg, null);
	}

	private static Reply noData() {
		return new Reply(-1, "No data", null);
	}
}
