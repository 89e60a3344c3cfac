/*
 * Stand-in for the band's cloud, ClingNetWorkService.mServerBaseUrl: the paths the SDK posts to
 * (auth/email/login, auth/SignUp, auth/token, user/profile/get|edit, user/device/bind|remove,
 * data/activity, data/activityStats, data/chart/set|get, data/makesport, data/getsport,
 * health/index/detail|pager, file/updatecling, sos/emergency/send, social/content/submit).
 * A request is a POST of JSON {udid, version, timestamp, signature, request_body: "<json text>",
 * lang, av} with ?access_token=... on every path past auth; an answer is JSON {status_code, data}
 * ("200" success; "4000" bad request token, so the SDK logs out; "4001" unknown access token, so it
 * renews it; other codes with error_msg for refusals).
 * It keeps accounts, tokens, profiles, the bound band, uploaded minute data, day totals and sport
 * records per account and answers queries from them; the health index of a day is worked out from
 * that day's total (index = mean of step, sleep, sport-calorie, heart-rate and temperature scores).
 * The app server in the same process asks the running cloud whether a band account exists
 * (hasAccount) and adds an account of the old system when its owner logs in (addAccount). The
 * firmware on offer comes from stubs/standin/bandcloud-data.json. SOS texts are a device: printed
 * to stdout and kept (lastSms).
 * Start: BandCloud c = BandCloud.start(0); c.port(); c.stop().
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BandCloud {

	private static BandCloud current;

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> requestTokens = new HashMap<>();
	private final Map<String, Account> accessTokens = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private int nextId = 10000;
	private final HttpServer server;
	private final JsonObject firmware;
	private final byte[] firmwareImage;

	final class Account {
		final int userid = ++nextId;
		final String email;
		final String password;
		final Map<String, Object> profile = new LinkedHashMap<>();
		String clingId;
		final TreeMap<Long, Map<String, Object>> minutes = new TreeMap<>();
		final TreeMap<Long, Map<String, Object>> days = new TreeMap<>();
		final TreeMap<Long, Map<String, Object>> sports = new TreeMap<>();
		final List<Map<String, Object>> posts = new ArrayList<>();

		Account(String email, String password) {
			this.email = email;
			this.password = password;
			profile.put("userid", userid);
			profile.put("email", email);
			profile.put("nickname", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
			profile.put("healthinfo", AppServer.rec("level", 0));
			profile.put("privacy", AppServer.rec("autopost_healthtotal", 0));
		}
	}

	private BandCloud(int port, Path dataFile) throws IOException {
		JsonObject data = AppServer.GSON.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
		firmware = data.getAsJsonObject("firmware");
		firmwareImage = firmware == null ? null : Base64.getDecoder().decode(firmware.get("image").getAsString());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
		server.start();
		current = this;
	}

	public static BandCloud start(int port) throws IOException {
		return start(port, Paths.get("stubs/standin/bandcloud-data.json"));
	}

	public static BandCloud start(int port, Path dataFile) throws IOException {
		return new BandCloud(port, dataFile);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		synchronized (BandCloud.class) {
			if (current == this)
				current = null;
		}
	}

	/** Whether the running cloud has this account (false when no cloud runs). */
	public static synchronized boolean hasAccount(String email) {
		return current != null && current.accounts.containsKey(email);
	}

	/** An account made outside the app: the app server adds an account of the old system. */
	public static synchronized void addAccount(String email, String password) {
		if (current != null && !current.accounts.containsKey(email))
			current.accounts.put(email, current.new Account(email, password));
	}

	/** The last SOS text sent to this phone, or null. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		if (path.startsWith("firmware/") && firmwareImage != null) {
			out = firmwareImage;
		} else {
			Map<String, Object> req = new HashMap<>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject envelope = body.isEmpty() ? null : AppServer.GSON.fromJson(body, JsonObject.class);
			if (envelope != null && envelope.has("request_body"))
				req = AppServer.GSON.fromJson(envelope.get("request_body").getAsString(), new TypeToken<Map<String, Object>>() {}.getType());
			String query = ex.getRequestURI().getRawQuery();
			String token = query != null && query.startsWith("access_token=") ? query.substring(13) : null;
			String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			Map<String, Object> reply;
			synchronized (BandCloud.class) {
				reply = handle(path, req == null ? new HashMap<>() : req, token, host);
			}
			out = AppServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Map<String, Object> handle(String path, Map<String, Object> req, String token, String host) {
		switch (path) {
		case "auth/email/login": {
			Account a = accounts.get(str(req, "email"));
			if (a == null || !a.password.equals(str(req, "password")))
				return fail("4010", "Wrong email or password");
			return ok(login(a));
		}
		case "auth/SignUp": {
			String email = str(req, "email");
			if (accounts.containsKey(email))
				return fail("4011", "Username Already Exists");
			if (email.isEmpty() || str(req, "password").length() < 8)
				return fail("4012", "Email or password invalid");
			Account a = new Account(email, str(req, "password"));
			accounts.put(email, a);
			return ok(login(a));
		}
		case "auth/token": {
			Account a = requestTokens.get(str(req, "request_token"));
			if (a == null)
				return fail("4000", "Please sign in again");
			String access = UUID.randomUUID().toString().replace("-", "");
			accessTokens.put(access, a);
			Map<String, Object> d = AppServer.rec("access_token", access);
			if (a.clingId != null)
				d.put("cling_id", a.clingId);
			return ok(d);
		}
		}
		Account a = token == null ? null : accessTokens.get(token);
		if (a == null)
			return fail("4001", "Access token expired");
		switch (path) {
		case "auth/logout":
			accessTokens.values().removeIf(x -> x == a);
			return ok(new HashMap<>());
		case "user/profile/get":
			return ok(a.profile);
		case "user/profile/edit":
			req.remove("userid");
			if (req.containsKey("level"))
				a.profile.put("healthinfo", AppServer.rec("level", req.get("level"))); // kept flat too, as the SDK reads it
			a.profile.putAll(req);
			String birthday = str(a.profile, "birthday");
			if (birthday.matches("\\d{4}.*"))
				a.profile.put("age", Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
			return ok(a.profile);
		case "user/device/bind": {
			String cling = str(req, "cling_id");
			for (Account other : accounts.values())
				if (cling.equals(other.clingId))
					other.clingId = null;
			a.clingId = cling;
			a.profile.put("mac", str(req, "mac"));
			return ok(AppServer.rec("authorResult", countersign(str(req, "token"), a.userid)));
		}
		case "user/device/remove":
			a.clingId = null;
			return ok(new HashMap<>());
		case "data/activity": {
			Map<?, ?> timedata = (Map<?, ?>) req.get("timedata");
			for (Object m : (List<?>) timedata.get("activityminutedata"))
				keep(a.minutes, m, "time");
			return ok(new HashMap<>());
		}
		case "data/activityStats":
			return ok(AppServer.rec("activityminutedata", range(a.minutes, num(req, "beginTime"), num(req, "endTime"))));
		case "data/chart/set":
			for (Object m : (List<?>) req.get("data"))
				keep(a.days, m, "time");
			return ok(new HashMap<>());
		case "data/chart/get":
			return ok(range(a.days, num(req, "beginTime"), num(req, "endTime")));
		case "data/makesport":
			for (Object m : (List<?>) req.get("sports"))
				keep(a.sports, m, "starttime");
			return ok(new HashMap<>());
		case "data/getsport": {
			List<Object> l = new ArrayList<>();
			for (Object n : (List<?>) req.get("timenodes"))
				for (Map<String, Object> s : range(a.sports, num((Map<?, ?>) n, "starttime"), num((Map<?, ?>) n, "endtime") - 1))
					l.add(AppServer.rec("sportdata", s));
			return ok(l);
		}
		case "health/index/detail": {
			Map<String, Object> index = healthIndex(a, dayStart(num(req, "timestamp")));
			return index == null ? fail("4404", "No data for this day") : ok(index);
		}
		case "health/index/pager": {
			List<Object> l = new ArrayList<>();
			int size = (int) num(req, "pagesize");
			long day = dayStart(num(req, "timestamp")) - (num(req, "pageindex") - 1) * size * 86400L;
			for (int i = 0; i < size; i++, day -= 86400) {
				Map<String, Object> index = healthIndex(a, day);
				if (index != null)
					l.add(AppServer.rec("time", day, "level", index.get("level"), "index", index.get("index")));
			}
			return ok(AppServer.rec("indexs", l));
		}
		case "file/updatecling":
			if (firmware == null)
				return fail("4404", "No firmware");
			return ok(AppServer.rec("version", firmware.get("version").getAsString(), "url",
					host + "firmware/" + firmware.get("version").getAsString() + ".bin"));
		case "sos/emergency/send":
			for (Object c : (List<?>) req.get("contact")) {
				String phone = str((Map<?, ?>) c, "phone");
				String text = a.profile.get("nickname") + " needs help. Location: " + str(req, "address");
				System.out.println("[SMS to " + phone + "] " + text);
				sms.put(phone, text);
			}
			return ok(new HashMap<>());
		case "social/content/submit":
			a.posts.add(req);
			return ok(new HashMap<>());
		}
		return fail("4040", "Unknown path " + path);
	}

	private Map<String, Object> login(Account a) {
		String request = UUID.randomUUID().toString().replace("-", "");
		requestTokens.put(request, a);
		return AppServer.rec("request_token", request, "userid", a.userid);
	}

	/**
	 * The index of a day from its total: steps (goal 9000), sleep (goal 8 h), sport calories (goal
	 * 400), heart rate (100 at 60 bpm or less, down to 40 at 100 bpm) and skin temperature (100
	 * within 30-35 C, else 60); the health index is their mean.
	 */
	private static Map<String, Object> healthIndex(Account a, long day) {
		Map<String, Object> d = a.days.get(day);
		if (d == null)
			return null;
		long steps = num(d, "steps"), sleep = num(d, "sleep"), sport = num(d, "caloriessport"), hr = num(d, "heartrate");
		int stepIndex = (int) Math.min(100, steps * 100 / 9000);
		int sleepIndex = (int) Math.min(100, sleep * 100 / 28800);
		int calIndex = (int) Math.min(100, sport * 100 / 400);
		int hrIndex = hr <= 60 ? 100 : hr >= 100 ? 40 : (int) (100 - (hr - 60) * 60 / 40);
		double t = Double.parseDouble(str(d, "skintemp").isEmpty() ? "0" : str(d, "skintemp"));
		int tempIndex = t >= 30 && t <= 35 ? 100 : 60;
		Map<?, ?> info = (Map<?, ?>) a.profile.get("healthinfo");
		return AppServer.rec("time", day, "level", info.get("level"), "gender", a.profile.get("gender"), "age", a.profile.get("age"),
				"index", (stepIndex + sleepIndex + calIndex + hrIndex + tempIndex) / 5,
				"step", AppServer.rec("index", stepIndex, "total", steps, "goal", 9000),
				"sleep", AppServer.rec("index", sleepIndex, "total", sleep, "goal", 28800),
				"calories", AppServer.rec("index", calIndex, "sport", sport, "metabolism", num(d, "caloriesmetabolism"), "goal", 400),
				"heartrate", AppServer.rec("index", hrIndex, "rhr", hr),
				"temperature", AppServer.rec("index", tempIndex, "avg", t));
	}

	/**
	 * The band's binding token countersigned with the member id, as the band expects it back: each
	 * token byte XORed with the id's bytes in turn (lowest first), as upper-case hex.
	 */
	private static String countersign(String token, int key) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
			sb.append(String.format("%02X", (bytes[i] ^ (key >> (8 * (i % 4)))) & 0xff));
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void keep(TreeMap<Long, Map<String, Object>> store, Object m, String timeKey) {
		store.put(num((Map<?, ?>) m, timeKey), (Map<String, Object>) m);
	}

	private static List<Map<String, Object>> range(TreeMap<Long, Map<String, Object>> store, long from, long to) {
		return new ArrayList<>(store.subMap(from, true, to, true).values());
	}

	private static long dayStart(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private static String str(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static long num(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : (long) Double.parseDouble(String.valueOf(v));
	}

	private static Map<String, Object> ok(Object data) {
		return AppServer.rec("status_code", "200", "data", data);
	}

	private static Map<String, Object> fail(String code, String msg) {
		return AppServer.rec("status_code", code, "error_msg", msg);
	}
}
