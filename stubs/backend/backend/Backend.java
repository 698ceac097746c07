// Stand-in for the app's backend (not the real server): an in-memory HTTP server on 127.0.0.1 that answers
// the paths of ENDPOINTS.md in the app's envelope (DES/CBC JSON, Base64, 8-char trailer), seeded from stubs/backend/seed.json.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import javax.crypto.*;
import javax.crypto.spec.*;

/**
 * Runs an HTTP server on several local ports, each of which merges a request's query string and
 * any POST form body into a Request and picks a Handler from routes by port plus lowercased path,
 * with a leading /api/ and trailing slashes dropped; JsonObject results are DES-encrypted,
 * Base64-encoded and given a trailer before sending. All state (users, login tokens, captchas, SMS
 * codes, orders, coupons, lines, students) lives in static collections that load() fills from
 * seed.json, so start() must run before any request is served. Each handler runs under the class
 * lock right after expire() closes unpaid orders whose payment window has passed. Seats are
 * counted by taken() over the keys held by unpaid or paid orders, and port 80's notify handler
 * moves an order from unpaid to paid. Tests read issued codes through lastSmsCode and lastCaptcha.
 */
public final class Backend {
	interface Handler { Object on(Request q) throws Exception; }

	static final class Request {
		int port;
		final Map<String, String> params = new HashMap<>();
		String param(String k) { String v = params.get(k); return v == null ? "" : v; }
	}

	static final String UNPAID = "未付款订单", PAID = "已付款", CANCELLED = "订单已取消";
	static final Map<String, Handler> routes = new HashMap<>();
	static final Map<String, JsonObject> users = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static final Map<String, String[]> captchas = new HashMap<>(), sms = new HashMap<>();
	static final List<JsonObject> orders = new ArrayList<>(), feedback = new ArrayList<>();
	static List<JsonObject> passengers, coupons, students, dzLines, xcLines, schools;
	static JsonObject seed;
	static String lastCaptcha;
	static int seq = 100;
	static KeyPair rsa;
	static final SecureRandom rnd = new SecureRandom();
	static boolean started;

	/** Starts the servers once (later calls do nothing). */
	public static synchronized void start() {
		if (started) return;
		try {
			load();
			routes();
			for (int port : new int[] { 3002, 297, 803, 804, 10298, 10299, 80, 296, 300 }) {
				HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), port), 0);
				s.createContext("/", x -> serve(x, port));
				s.start();
			}
			started = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The SMS code last issued to a telephone, or null (tests read it like a user reads the SMS). */
	public static synchronized String lastSmsCode(String phone) { String[] c = sms.get(phone); return c == null ? null : c[0]; }

	/** The text of the image captcha last issued. */
	public static synchronized String lastCaptcha() { return lastCaptcha; }

	/** Publishes a new app release: the version_id APPVersion/ names from now on. */
	public static synchronized void release(String versionId) { sub("appVersion").addProperty("version_id", versionId); }

	// ---- transport ----

	static void serve(HttpExchange x, int port) throws IOException {
		Request q = new Request();
		q.port = port;
		form(x.getRequestURI().getRawQuery(), q.params);
		if ("POST".equals(x.getRequestMethod())) form(new String(x.getRequestBody().readAllBytes(), UTF_8), q.params);
		String path = x.getRequestURI().getPath().toLowerCase().replaceAll("/+$", "");
		String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
		Handler h = routes.get(port + "/" + name);
		if (h == null && port == 80 && path.startsWith("/static/")) h = r -> file(path);
		Object r;
		try {
			synchronized (Backend.class) {
				expire();
				r = h == null ? null : h.on(q);
			}
			if (r instanceof JsonObject) r = enc(r.toString());
		} catch (Exception e) {
			e.printStackTrace();
			r = port == 80 ? "" : enc(r("9999", "服务器错误").toString());
		}
		byte[] b = r == null ? "not found".getBytes() : r instanceof byte[] ? (byte[]) r : r.toString().getBytes(UTF_8);
		String type = r instanceof byte[] ? "image/png" : r != null && r.toString().startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	static String enc(String json) {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, desKey("YOUR_KEY"), new IvParameterSpec("YOUR_IV_".getBytes()));
			return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(UTF_8))) + "00000000";
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The inverse of the app's DesCipher.encrypt (key = chars 5-12 of the sig, iv "YOUR_KEY"). */
	static String dec(String b64, String key) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, desKey(key), new IvParameterSpec("YOUR_KEY".getBytes()));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), UTF_8);
	}

	static SecretKey desKey(String k) throws GeneralSecurityException {
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k.getBytes()));
	}

	static Object file(String path) throws IOException {
		if (path.endsWith(".apk")) { // a small archive that names the release
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) { z.putNextEntry(new java.util.zip.ZipEntry("version.txt")); z.write(s(sub("appVersion"), "version_id").getBytes(UTF_8)); }
			return b.toByteArray();
		}
		if (path.endsWith(".png")) return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		return path.endsWith(".html") ? "<html><body><h3>" + path.substring(8) + "</h3></body></html>" : null;
	}

	// ---- seed and json helpers ----

	static void load() throws IOException {
		Path f = Paths.get("stubs/backend/seed.json");
		InputStream in = Files.exists(f) ? Files.newInputStream(f) : Backend.class.getResourceAsStream("/seed.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
		for (JsonObject u : list(seed, "users")) { u.addProperty("password", hash(s(u, "password"))); users.put(s(u, "telephone"), u); }
		passengers = list(seed, "passengers");
		coupons = list(seed, "coupons");
		students = list(seed, "students");
		dzLines = list(seed, "busLines");
		xcLines = list(seed, "schoolLines");
		schools = list(seed, "schools");
		for (JsonObject o : list(seed, "orders")) {
			LocalDate d = LocalDate.now().plusDays(Long.parseLong(s(o, "day")));
			put(o, "fcsj", d + " " + s(o, "time"), "dep", d + "T" + s(o, "time"), "orderdate", d.toString(), "outorderid", s(o, "outsideorderid"),
					"Ordertype", s(o, "ordertype"), "pricetotal", s(o, "total"), "Pricetotal", s(o, "total"), "paytype", "A|W|Y",
					"created", System.currentTimeMillis(), "win", o.has("win") ? s(o, "win") : "15");
			if (!o.has("refundbuttonfg")) o.addProperty("refundbuttonfg", "0");
			orders.add(o);
		}
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject sub(String k) { return seed.getAsJsonObject(k); }

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : Integer.parseInt(v); }

	static int n(String v) { return v.matches("\\d+") ? Integer.parseInt(v) : -1; }

	static double d(String v) { return v.isEmpty() ? 0 : Double.parseDouble(v); }

	static String num(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

	static JsonObject put(JsonObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) r.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Collection) {
				JsonArray a = new JsonArray();
				for (Object e : (Collection<?>) v) if (e instanceof JsonElement) a.add((JsonElement) e); else a.add(e.toString());
				r.add((String) kv[i], a);
			} else r.addProperty((String) kv[i], v == null ? "" : v.toString());
		}
		return r;
	}

	static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

	static JsonObject r(String code, String msg, Object... kv) { return put(o("Code", code, "Msg", msg), kv); }

	static JsonObject ok(Object... kv) { return r("0000", "成功", kv); }

	static JsonObject rv(String v, Object... kv) { return put(ok(kv), "returnvalue", v); }

	/** Copies keys, "new=old" renames; absent keys become "". */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) { String[] a = k.split("="); r.addProperty(a[0], s(src, a[a.length - 1])); }
		return r;
	}

	static List<JsonObject> owned(List<JsonObject> l, String ph) { return where(l, x -> s(x, "owner").equals(ph)); }

	static String tel(Request q) { return q.param("telephone").isEmpty() ? q.param("username") : q.param("telephone"); }

	static <T> List<T> where(Collection<T> c, Predicate<T> p) { List<T> r = new ArrayList<>(); for (T t : c) if (p.test(t)) r.add(t); return r; }

	static JsonObject find(List<JsonObject> l, String k, String v) { for (JsonObject o : l) if (s(o, k).equals(v)) return o; return null; }

	static boolean city(Request q, String k, JsonObject row, String rk) { String c = q.param(k); return c.isEmpty() || c.equals(s(row, rk)); }

	static String hash(String pw) throws IOException {
		try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pw.getBytes(UTF_8))); }
		catch (NoSuchAlgorithmException e) { throw new IOException(e); }
	}

	static String rand(String chars, int n) { StringBuilder b = new StringBuilder(); while (n-- > 0) b.append(chars.charAt(rnd.nextInt(chars.length()))); return b.toString(); }

	// ---- dates ----

	static LocalDate day(String rq) { String t = rq.replaceAll("\\D", ""); return t.length() < 8 ? null : LocalDate.parse(t.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE); }

	static String ymd(LocalDate d) { return d.format(DateTimeFormatter.BASIC_ISO_DATE); }

	static String hm(String t) { t = t.replace(":", ""); return t.substring(0, 2) + ":" + t.substring(2, 4); }

	static String plus(String t, int min) { return LocalTime.parse(hm(t)).plusMinutes(min).toString(); }

	static boolean gone(LocalDate d, String t) { return LocalDateTime.of(d, LocalTime.parse(hm(t))).isBefore(LocalDateTime.now()); }

	/** Mon-Fri between a and b inclusive. */
	static List<LocalDate> workdays(LocalDate a, LocalDate b) {
		List<LocalDate> l = new ArrayList<>();
		for (LocalDate x = a; !x.isAfter(b); x = x.plusDays(1)) if (x.getDayOfWeek().getValue() < 6) l.add(x);
		return l;
	}

	static List<LocalDate> nextMonth() { LocalDate f = LocalDate.now().withDayOfMonth(1).plusMonths(1); return workdays(f, f.plusMonths(1).minusDays(1)); }

	static List<LocalDate> window() { LocalDate t = LocalDate.now().plusDays(1); return workdays(t, t.plusDays(20)); }

	static List<JsonObject> ymdRows(List<LocalDate> ds, String lid) {
		List<JsonObject> l = new ArrayList<>();
		for (LocalDate x : ds) l.add(o("someday_y", x.getYear(), "someday_m", x.getMonthValue(), "someday_d", x.getDayOfMonth(), "L_id", lid));
		return l;
	}

	// ---- users ----

	/** username as a login token first, then as a telephone. */
	static String phone(Request q, String k) { String u = q.param(k); return tokens.getOrDefault(u, u); }

	static JsonObject user(Request q) { return users.get(phone(q, "username")); }

	static JsonObject live(Map<String, String[]> m, String k) {
		String[] v = m.get(k);
		return v != null && Long.parseLong(v[1]) > System.currentTimeMillis() ? o("v", v[0]) : null;
	}

	/** null when the fields are there, the user (does not) exist and the SMS code is right (it is then used up). */
	static JsonObject codeFail(String tel, String pw, String code, boolean exists) {
		if (tel.isEmpty() || pw.isEmpty() || code.isEmpty()) return r("1000", "请求参数非法");
		if (users.containsKey(tel) != exists) return r("2001", exists ? "用户名不存在" : "用户名已存在");
		JsonObject c = live(sms, tel);
		if (c == null || !s(c, "v").equals(code)) return c == null ? r("2000", "验证码验证失败") : r("3000", "验证码错误");
		sms.remove(tel);
		return null;
	}

	static JsonObject sendCode(Request q, boolean mustExist) {
		JsonObject c = live(captchas, q.param("id"));
		String tel = q.param("telephone");
		if (c == null || !s(c, "v").equalsIgnoreCase(q.param("strnum"))) return r("1001", "图形验证码错误");
		if (!tel.matches("\\d{11}")) return r("1000", "手机号格式错误");
		if (users.containsKey(tel) != mustExist) return r("2001", mustExist ? "用户名不存在" : "该手机号已注册");
		String code = rand("0123456789", 6);
		sms.put(tel, new String[] { code, "" + (System.currentTimeMillis() + 600000) });
		System.out.println("[backend] SMS code for " + tel + ": " + code);
		return ok();
	}

	static List<JsonObject> userinfo(JsonObject u) { return List.of(pick(u, "telephone", "truename", "sex", "email", "IDcard")); }

	// ---- orders ----

	static boolean active(JsonObject o) { String fg = s(o, "fg"); return fg.equals(UNPAID) || fg.contains(PAID); }

	static int taken(String key, boolean paidOnly) {
		int n = 0;
		for (JsonObject o : orders)
			if (o.has("keys") && o.getAsJsonArray("keys").contains(new JsonPrimitive(key)) && (paidOnly ? s(o, "fg").contains(PAID) : active(o))) n += i(o, "amount");
		return n;
	}

	static int taken(String key) { return taken(key, false); }

	static void expire() {
		for (JsonObject o : orders)
			if (s(o, "fg").equals(UNPAID) && Long.parseLong(s(o, "created")) + i(o, "win") * 60000L < System.currentTimeMillis()) close(o, "超时无效");
	}

	static void close(JsonObject o, String fg) {
		o.addProperty("fg", fg);
		JsonObject c = find(coupons, "discountcardno", s(o, "coupon"));
		if (c != null) c.addProperty("fg", "未使用");
	}

	static JsonObject byId(String id) {
		for (JsonObject o : orders) if (!id.isEmpty() && (s(o, "orderid").equals(id) || s(o, "outsideorderid").equals(id))) return o;
		return null;
	}

	/** The order named by orderid/Porderid if it belongs to username/Pusername. */
	static JsonObject mine(Request q) {
		JsonObject o = byId(q.params.containsKey("Porderid") ? q.param("Porderid") : q.param("orderid"));
		return o != null && s(o, "owner").equals(phone(q, q.params.containsKey("Pusername") ? "Pusername" : "username")) ? o : null;
	}

	static boolean unpaid(String phone, String type) {
		return !where(orders, o -> s(o, "owner").equals(phone) && s(o, "ordertype").equals(type) && s(o, "fg").equals(UNPAID)).isEmpty();
	}

	/** An unused coupon of the user named by discountID or cardID. */
	static JsonObject coupon(String phone, Request q) {
		for (JsonObject c : coupons)
			if (s(c, "owner").equals(phone) && s(c, "fg").equals("未使用") && (s(c, "discountcardno").equals(q.param("discountID")) || s(c, "discountcardno").equals(q.param("cardID")))) return c;
		return null;
	}

	static JsonObject order(String phone, String type, String start, String end, String cc, LocalDate d, String t, int win, int amount, List<String> keys,
			double gross, double original, JsonObject cp, Object... kv) {
		// a red packet (cardTypeID 0000) takes its amount off, a discount card multiplies by its rate
		String n = String.valueOf(++seq), total = num(Math.max(0, cp == null ? gross : s(cp, "cardTypeID").equals("0000") ? gross - d(s(cp, "discount")) : gross * d(s(cp, "discount"))));
		if (cp != null) cp.addProperty("fg", "已使用");
		JsonObject o = o("orderid", "D" + n, "outsideorderid", "W" + n, "outorderid", "W" + n, "ordertype", type, "Ordertype", type, "fg", UNPAID, "owner", phone,
				"startname", start, "endname", end, "cc", cc, "fcsj", d + " " + hm(t), "dep", d + "T" + hm(t), "refundbuttonfg", "0", "paytype", "A|W|Y",
				"created", System.currentTimeMillis(), "win", win, "amount", amount, "keys", keys, "total", total, "Pricetotal", total, "pricetotal", total,
				"originaltotal", num(original), "coupon", cp == null ? "" : s(cp, "discountcardno"));
		orders.add(0, put(o, kv));
		return o;
	}

	static JsonObject payable(String id, String yuan) {
		JsonObject o = byId(id);
		return o != null && s(o, "fg").equals(UNPAID) && yuan.matches("[0-9.]+") && new BigDecimal(yuan).compareTo(new BigDecimal(s(o, "total"))) == 0 ? o : null;
	}

	static String yuan(String fen) { return fen.matches("\\d+") ? new BigDecimal(fen).movePointLeft(2).toPlainString() : ""; }

	static JsonObject cancel(Request q) {
		JsonObject o = mine(q);
		if (o == null || !s(o, "fg").equals(UNPAID)) return r("0001", "取消失败", "returnvalue", "1");
		close(o, CANCELLED);
		for (JsonObject it : list(o, "items")) it.addProperty("Ordertype", "订单取消");
		return rv("0", "Msg", "订单已取消");
	}

	static JsonObject goods(Request q, String key, String to, String msg, String... from) {
		JsonObject o = byId(q.param("Porderid")), it = o == null ? null : find(list(o, "items"), "goodsID", q.param(key));
		if (it == null || !s(o, "fg").contains(PAID) || !Arrays.asList(from).contains(s(it, "Ordertype"))
				|| key.startsWith("Prefund") && !s(it, "returnable_fg").equals("1")) return r("0001", "操作失败");
		it.addProperty("Ordertype", to);
		return ok("Msg", msg);
	}

	// ---- lines (10299 custom bus, 10298 school bus) ----

	static List<JsonObject> lines(Request q) { return q.port == 10298 ? xcLines : dzLines; }

	static JsonObject line(Request q) { return find(lines(q), "lineid", q.param("lineid")); }

	static JsonObject siteRow(JsonObject st) { return pick(st, "site_id", "site_name", "runtime", "latitude=lat", "longitude=lng"); }

	static List<JsonObject> siteRows(List<JsonObject> l) { List<JsonObject> r = new ArrayList<>(); for (JsonObject st : l) r.add(siteRow(st)); return r; }

	static JsonObject lineRow(JsonObject l) {
		List<JsonObject> st = list(l, "sites"), dep = list(l, "departures");
		JsonObject sc = find(schools, "school_id", s(l, "school_id"));
		return o("lineid", s(l, "lineid"), "linename", s(l, "linename"), "linestate", s(l, "linestate"), "qdzmc", s(st.get(0), "site_name"),
				"zdzmc", s(st.get(st.size() - 1), "site_name"), "price", s(l, "price"), "perprice", s(l, "perprice"), "school_id", s(l, "school_id"),
				"school_name", s(sc, "school_name"), "yzmseats", l.getAsJsonArray("signups").size(), "cityID", s(l, "city"),
				"deptime", dep.isEmpty() ? "" : s(dep.get(0), "Deptime"));
	}

	/** The line and departure of an L_id on the port's lines. */
	static JsonObject[] dep(Request q, String lid) {
		for (JsonObject l : lines(q)) for (JsonObject d : list(l, "departures")) if (s(d, "L_id").equals(lid)) return new JsonObject[] { l, d };
		return null;
	}

	static JsonObject newLine(Request q, String prefix, String to, String endId, String lat2, String lng2, int runtime, JsonObject dep, Object... kv) {
		String lid = prefix + (++seq), ph = q.param("telephone"), from = q.param("qdzmc");
		JsonArray sg = new JsonArray();
		sg.add(ph);
		put(dep, "L_id", lid + "-" + q.param("getontime"), "Deptime", q.param("getontime"));
		JsonObject l = o("lineid", lid, "city", q.param("cityID"), "linename", from + "—" + to, "linestate", "1", "initiator", ph, "signups", sg, "openAt", "20",
				"departures", List.of(dep), "sites", List.of(o("site_id", lid + "A", "site_name", from, "lat", q.param("qlatitude"), "lng", q.param("qlongitude"), "runtime", 0, "role", "on"),
						o("site_id", endId.isEmpty() ? lid + "B" : endId, "site_name", to, "lat", lat2, "lng", lng2, "runtime", runtime, "role", "off")));
		lines(q).add(put(l, kv));
		return l;
	}

	static double dist(String lat1, String lng1, String lat2, String lng2) {
		double a = Math.toRadians(d(lat1)), b = Math.toRadians(d(lat2)), dl = Math.toRadians(d(lng2) - d(lng1));
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dl / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(h));
	}

	/** DataSearchLocal(XC): lines with a boarding stop near the origin and an alighting stop (or the school) near the destination. */
	static JsonObject search(Request q, boolean xc) {
		String oa = q.param("originLatitude"), on = q.param("originLongitude"), da = q.param("destinationLatitude"), dn = q.param("destinationLongitude");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject l : xc ? xcLines : dzLines) {
			if (!city(q, "cityID", l, "city") || !"124".contains(s(l, "linestate"))) continue;
			List<JsonObject> st = list(l, "sites");
			int b = -1, e = -1, last = st.size() - 1;
			for (int k = 0; k < last; k++) if (!s(st.get(k), "role").equals("off") && (b < 0 || walk(st.get(k), oa, on) < walk(st.get(b), oa, on))) b = k;
			if (xc) e = last;
			else for (int k = b + 1; k <= last; k++) if (!s(st.get(k), "role").equals("on") && (e < 0 || walk(st.get(k), da, dn) < walk(st.get(e), da, dn))) e = k;
			if (b < 0 || e < 0) continue;
			JsonObject sb = st.get(b), se = st.get(e), sc = find(schools, "school_id", s(l, "school_id"));
			if (walk(sb, oa, on) > 3000 || walk(se, da, dn) > 3000 && !(xc && s(sc, "school_name").equals(q.param("destinationkeywords")))) continue;
			List<JsonObject> dp = list(l, "departures");
			String t = dp.isEmpty() ? "0000" : s(dp.get(0), "Deptime");
			rows.add(o("originname", q.param("originkeywords"), "destinationname", q.param("destinationkeywords"), "origindistance", Math.round(walk(sb, oa, on)),
					"destinationdistance", Math.round(walk(se, da, dn)), "originxy", oa + "," + on, "destinationxy", da + "," + dn,
					"startxy", s(sb, "lat") + "," + s(sb, "lng"), "endxy", s(se, "lat") + "," + s(se, "lng"), "startname", s(sb, "site_name"), "endname", s(se, "site_name"),
					"starttime", plus(t, i(sb, "runtime")), "endtime", plus(t, i(se, "runtime")), "lineid", s(l, "lineid"), "linestate", s(l, "linestate"),
					"linename", s(l, "linename"), "qdzbm", s(sb, "site_id"), "zdzbm", xc ? s(sc, "school_id") : s(se, "site_id"), "qdzmc", s(sb, "site_name"),
					"zdzmc", xc ? s(sc, "school_name") : s(se, "site_name"), "price", s(l, xc ? "perprice" : "price"),
					"dcyxsj", l.has("dcyxsj") ? s(l, "dcyxsj") : s(st.get(last), "runtime"), "yzmseats", l.getAsJsonArray("signups").size()));
		}
		rows.sort(Comparator.comparingDouble(x -> d(s(x, "origindistance")) + d(s(x, "destinationdistance"))));
		return rows.isEmpty() ? r("0001", "暂无匹配线路，可点击发起定制", "Table", rows) : ok("Table", rows);
	}

	static double walk(JsonObject st, String lat, String lng) { return dist(s(st, "lat"), s(st, "lng"), lat, lng); }

	// ---- intercity (297) ----

	static List<JsonObject> icLines() { return list(sub("intercity"), "lines"); }

	static String icStation(String code) { return s(find(list(sub("intercity"), "stations"), "code", code), "name"); }

	static List<JsonObject> icRoutes(Request q) {
		return where(icLines(), l -> s(l, "from").equals(q.param("qdzbm")) && s(l, "to").equals(q.param("zdzbm")));
	}

	static boolean onSale(JsonObject l, LocalDate d) { return d != null && !d.isBefore(LocalDate.now()) && !d.isAfter(LocalDate.now().plusDays(i(l, "saleDays"))); }

	static JsonObject icOrder(Request q, JsonObject l, LocalDate d, String t, String cc, String key, int amount, double total, String up, String down, int runtime) {
		String ph = phone(q, "username");
		JsonObject o = order(ph, "城际约租车", q.param("qdzmc"), q.param("zdzmc"), cc, d, t, 15, amount, List.of(key), total, total, coupon(ph, q), "xlbh", s(l, "xlbh"),
				"pmsj", d + "T" + hm(t), "qdzmc", q.param("qdzmc"), "zdzmc", q.param("zdzmc"), "sk_sid1", up, "xk_sid2", down, "runtime", runtime);
		return ok("paytype", "A|W|Y", "Table", List.of(pick(o, "pricetotal", "orderid")));
	}

	// ---- routes ----

	static void on(String keys, Handler h) { for (String k : keys.split(" ")) routes.put(k.toLowerCase(), h); }

	static void routes() {
		// 3002: app, content, account
		on("3002/APPVersion", q -> ok("Table", List.of(put(sub("appVersion").deepCopy(), "servertime", LocalDateTime.now().withNano(0)))));
		on("3002/Advertisement", q -> {
			if (q.params.containsKey("nrlb")) {
				if (!q.param("nrlb").matches("[1-4]") || q.param("telephone").isEmpty()) return ok("Table", "1");
				feedback.add(new JsonObject());
				q.params.forEach(feedback.get(feedback.size() - 1)::addProperty);
				return ok("Table", "0");
			}
			List<JsonObject> l = where(list(seed, "ads"), a -> city(q, "cityID", a, "city"));
			l.sort(Comparator.comparing((JsonObject a) -> s(a, "CreateTime")).reversed());
			return ok("Table", l);
		});
		on("3002/News", q -> {
			List<JsonObject> l = where(list(seed, "news"), a -> city(q, "cityID", a, "city"));
			l.sort(Comparator.comparing((JsonObject a) -> s(a, "newstime")).reversed());
			return ok("Table", l);
		});
		on("3002/Splashscreen", q -> ok("Table", seed.get("splash")));
		on("3002/CustomerServicePhone", q -> ok("Table", seed.get("servicePhones")));
		on("3002/ImageCreate", q -> {
			String id = rand("0123456789abcdef", 16);
			lastCaptcha = rand("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 4);
			captchas.put(id, new String[] { lastCaptcha, "" + (System.currentTimeMillis() + 600000) });
			return ok("Table", List.of(o("id", id, "strnum", lastCaptcha)));
		});
		on("3002/VerifyCodeReg", q -> sendCode(q, false));
		on("3002/VerifyCodeForgetPwd", q -> sendCode(q, true));
		on("3002/UserInsert", q -> {
			String tel = tel(q);
			JsonObject e = codeFail(tel, q.param("password"), q.param("verifycode"), false);
			if (e == null) users.put(tel, o("telephone", tel, "password", hash(q.param("password")), "truename", "", "sex", "", "email", "", "IDcard", ""));
			return e == null ? ok() : e;
		});
		on("3002/UserPwdForgetEdit", q -> {
			String tel = q.param("telephone");
			JsonObject e = codeFail(tel, q.param("newpassword"), q.param("verifycode"), true);
			if (e != null) return e;
			users.get(tel).addProperty("password", hash(q.param("newpassword")));
			tokens.values().removeIf(tel::equals);
			return ok("Msg", "修改成功");
		});
		on("3002/UserLogin", q -> {
			JsonObject u = users.get(q.param("username"));
			if (u == null) return ok("Table", "1", "Msg", "用户名不存在");
			if (!s(u, "password").equals(hash(q.param("password")))) return ok("Table", "2", "Msg", "密码错误");
			String t = rand("0123456789abcdef", 32);
			tokens.put(t, s(u, "telephone"));
			return ok("Table", "0", "token", t, "userinfo", userinfo(u));
		});
		on("3002/UserLoginToken", q -> {
			String t = q.param("token");
			if (t.isEmpty() || t.equals("guest")) return r("1000", "未登录");
			JsonObject u = users.get(tokens.get(t));
			return u == null ? ok("Table", "1", "Msg", "您的用户名已失效") : ok("Table", "0", "userinfo", userinfo(u));
		});
		on("3002/UserEdit", q -> {
			JsonObject u = users.get(q.param("telephone"));
			if (u == null) return ok("Table", "1");
			put(u, "sex", q.param("sex"), "IDcard", q.param("idcard"), "truename", q.param("truename"), "email", q.param("email"));
			return ok("Table", "0");
		});

		// 3002: coach tickets
		on("3002/Joinupcity", q -> { // cities with coach departures
			Set<String> c = new TreeSet<>();
			for (JsonObject run : list(sub("coach"), "runs")) c.add(s(find(list(sub("coach"), "stations"), "code", s(run, "from")), "city"));
			List<JsonObject> l = new ArrayList<>(); for (String x : c) l.add(o("cityname", x));
			return ok("Table", l);
		});
		on("3002/Endstation", q -> { // destinations from the city cityID ("" = any)
			List<JsonObject> st = list(sub("coach"), "stations"), l = new ArrayList<>();
			for (JsonObject run : list(sub("coach"), "runs")) {
				JsonObject b = o("zdzmc", s(find(st, "code", s(run, "to")), "name"));
				if (city(q, "cityID", find(st, "code", s(run, "from")), "city") && !l.contains(b)) l.add(b);
			}
			return ok("Table", l);
		});
		on("3002/Preselldays", q -> ok("Table", where(list(seed, "cities"), c -> s(c, "name").equals(q.param("cityID")))));
		on("3002/LongDistanceScheduling", q -> {
			LocalDate d = day(q.param("rq"));
			List<JsonObject> st = list(sub("coach"), "stations"), rows = new ArrayList<>();
			for (JsonObject run : list(sub("coach"), "runs")) {
				JsonObject a = find(st, "code", s(run, "from")), b = find(st, "code", s(run, "to"));
				if (d == null || !city(q, "cityID", a, "city") || !(s(b, "name").equals(q.param("zdzmc")) || s(b, "city").equals(q.param("zdzmc"))) || gone(d, s(run, "time"))) continue;
				rows.add(put(pick(run, "yhpj", "qppj", "cc", "lc", "cx", "tsfcsj", "etpj", "remark"), "skzmc", s(a, "name"), "zdzmc", s(b, "name"), "skzbm", s(a, "code"),
						"zdzbm", s(b, "code"), "cityID", s(a, "city"), "fcsj", d + "T" + s(run, "time") + ":00", "sp", i(run, "seats") - taken(s(run, "cc") + "|" + ymd(d))));
			}
			rows.sort(Comparator.comparing(x -> s(x, "fcsj")));
			return ok("Table", rows);
		});
		on("3002/Insurancestrategy", q -> {
			for (JsonObject p : list(sub("coach"), "insurance"))
				if (s(p, "city").equals(q.param("cityID")) && (s(p, "station").equals("*") || s(p, "station").equals(q.param("stationID"))))
					return ok("Table", List.of(pick(p, "hasInsurance", "hasChildticket", "mpetflag", "isInsuranceDefault", "InsurancePrice")));
			return r("0001", "暂无保险策略");
		});
		on("3002/Passengers", Backend::passengers);
		on("3002/Orders", Backend::orders);
		on("3002/OrderRefund", q -> {
			JsonObject o = mine(q);
			if (o == null || !s(o, "fg").contains(PAID) || LocalDateTime.parse(s(o, "dep")).isBefore(LocalDateTime.now())) return r("0001", "本订单暂不支持网上退票");
			JsonObject seat = null;
			for (JsonObject st : list(o, "seats")) if (s(st, "seatno").equals(q.param("seatno")) && !st.has("refunded")) seat = st;
			if (seat == null && o.has("seats")) return r("0002", "该座位不可退");
			double fare = d(seat == null ? s(o, "total") : s(seat, "fare")), fee = Math.round(fare * 10) / 100.0;
			if (q.param("method").equals("REFUND")) {
				o.addProperty("amount", Math.max(0, i(o, "amount") - (seat == null ? i(o, "amount") : 1)));
				if (seat != null) seat.addProperty("refunded", "1");
				if (seat == null || where(list(o, "seats"), x -> !x.has("refunded")).isEmpty()) put(o, "fg", "退款已发起", "refundbuttonfg", "0");
			}
			return ok("PrefundPrice", num(fare - fee), "PrefundFee", num(fee));
		});
		on("3002/DiscountUserCenter", q -> {
			JsonObject u = user(q);
			if (u == null) return r("1001", "登录已失效，请重新登录", "Table", List.of());
			// an order's coupon picker sends its service (as the order screens name it); my red packets send none
			String service = Map.of("04", "汽车票", "01", "定制公交", "02", "定制校车").get(q.param("ServiceTypeID"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : where(coupons, c -> s(c, "owner").equals(s(u, "telephone")) && (service == null || s(c, "ServiceType").equals(service))))
				l.add(pick(c, "usedate", "ServiceType", "fg", "discount", "discountcardno", "cardTypeID", "discountParameter=discount"));
			return ok("Table", l);
		});

		// payments
		on("3002/PaySend", q -> {
			JsonObject o = payable(q.param("outtradeno"), q.param("totalfee"));
			if (o == null || !q.param("paymenttype").matches("支付宝客户端|银联手机|微信手机|数字人民币")) return ok("Table", "1");
			o.addProperty("channel", q.param("paymenttype"));
			return ok("Table", "0");
		});
		on("3002/GetTN", q -> {
			JsonObject o = payable(q.param("orderid"), yuan(q.param("pricetotal")));
			if (o == null) return ok("Table", "");
			o.addProperty("tn", rand("0123456789", 21));
			return ok("Table", s(o, "tn"));
		});
		on("803/GetWFTToken", q -> {
			JsonObject o = payable(q.param("orderid"), yuan(q.param("pricetotal")));
			if (o == null) return r("0001", "订单无效", "token_id", "");
			o.addProperty("token_id", rand("0123456789abcdef", 32));
			return ok("token_id", s(o, "token_id"));
		});
		on("804/DigitalRMB", q -> {
			String y = yuan(q.param("pricetotal"));
			JsonObject o = payable(q.param("orderid"), y);
			if (o == null || o.has("dcep") && !s(o, "dcep").equals(y)) return r("ACB00001", "请取消当前订单重新下单");
			o.addProperty("dcep", y);
			return ok("pay_info", "http://api.transit.example/dcep?orderid=" + s(o, "orderid"));
		});
		on("80/dcep", q -> "<html><body>数字人民币钱包: 订单 " + q.param("orderid") + " 待支付</body></html>");
		on("80/signatures.aspx", q -> {
			String sig = q.param("ys_p_item").replace("\"", "");
			String[] f = { "partner", "seller_id", "out_trade_no", "subject", "body", "total_fee", "notify_url", "service", "payment_type", "_input_charset", "it_b_pay", "return_url" };
			StringBuilder sb = new StringBuilder();
			Map<String, String> v = new HashMap<>();
			for (String k : f) v.put(k, dec(q.param(k).replace("\"", ""), sig.substring(4, 12)));
			if (payable(v.get("out_trade_no"), v.get("total_fee")) == null) return "";
			for (String k : f) sb.append(sb.length() == 0 ? "" : "&").append(k).append("=\"").append(v.get(k)).append('"');
			if (rsa == null) { KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(1024); rsa = g.generateKeyPair(); }
			Signature sg = Signature.getInstance("SHA1withRSA");
			sg.initSign(rsa.getPrivate());
			sg.update(sb.toString().getBytes(UTF_8));
			return sb + "&sign=\"" + URLEncoder.encode(Base64.getEncoder().encodeToString(sg.sign()), UTF_8) + "\"&sign_type=\"RSA\"";
		});
		on("80/notifyurl.aspx", q -> {
			JsonObject o = byId(q.param("out_trade_no"));
			if (o == null || !q.param("trade_status").equals("TRADE_SUCCESS") || !s(o, "fg").equals(UNPAID)) return "fail";
			put(o, "fg", PAID, "refundbuttonfg", o.has("seats") || s(o, "ordertype").contains("旅游") ? "1" : "0");
			JsonObject st = find(students, "s_id", s(o, "s_id"));
			if (st != null) st.addProperty("balance", num(d(s(st, "balance")) - d(s(o, "balanceUsed"))));
			return "success";
		});

		// 3002 searches, 10299 and 10298 lines
		on("3002/DataSearchLocal", q -> search(q, false));
		on("3002/DataSearchLocalXC", q -> search(q, true));
		on("10299/linelist_ykt_nosite 10298/linelist_ykt_nosite", q -> lineList(q, "4"));
		on("10299/linelist_dkt_nosite 10298/linelist_dkt_nosite", q -> lineList(q, "12"));
		on("10299/linedetail_ykt 10298/linedetail_ykt", q -> {
			List<JsonObject> st = list(line(q), "sites"), dp = new ArrayList<>();
			for (JsonObject d : list(line(q), "departures")) dp.add(pick(d, "L_id", "Deptime", "price", "s_term"));
			int n = Math.max(0, st.size() - 1);
			return ok("startstations", siteRows(where(st, x -> s(x, "role").equals("on"))), "endstations", siteRows(where(st, x -> s(x, "role").equals("off"))),
					"station", siteRows(st.subList(0, n)), "school", siteRows(st.subList(n, st.size())), "deptime", dp);
		});
		on("10299/linedetail_dkt 10298/linedetail_dkt", q -> {
			List<JsonObject> st = siteRows(list(line(q), "sites"));
			return ok("startstations", st, "Table", st);
		});
		on("10299/line_dkt_join 10298/line_dkt_join", q -> {
			JsonObject l = line(q);
			String ph = tel(q);
			if (l == null || !"12".contains(s(l, "linestate"))) return ok("Table", "2");
			JsonArray sg = l.getAsJsonArray("signups");
			if (sg.contains(new JsonPrimitive(ph))) return ok("Table", "1");
			sg.add(ph);
			if (s(l, "linestate").equals("1") && sg.size() >= i(l, "openAt")) l.addProperty("linestate", "2");
			return ok("Table", "0", "linestate", s(l, "linestate"));
		});
		on("10299/userdemand_insert", q -> {
			for (JsonObject l : dzLines) if (s(lineRow(l), "qdzmc").equals(q.param("qdzmc")) && s(lineRow(l), "zdzmc").equals(q.param("zdzmc")) && city(q, "cityID", l, "city")) return ok("Table", "8");
			double m = d(q.param("mile"));
			String p = String.valueOf((long) Math.ceil(m * 0.0009));
			newLine(q, "DZ", q.param("zdzmc"), "", q.param("zlatitude"), q.param("zlongitude"), (int) Math.ceil(m / 500), o("seats", "30", "return_time", "", "return_seats", "0"),
					"price", p, "dcyxsj", (int) Math.ceil(m / 500), "monthly", "1", "daily", "1", "isret", "0", "prices", o("Dprice", p, "DSprice", num(2 * d(p)), "Bprice", num(20 * d(p)), "BSprice", num(40 * d(p))));
			return ok("Table", "0");
		});
		on("10298/userdemand_insert", q -> {
			JsonObject sc = find(schools, "school_id", q.param("schoolid"));
			if (sc == null) return ok("Table", "2");
			for (JsonObject l : xcLines)
				if (s(l, "school_id").equals(s(sc, "school_id")) && s(list(l, "sites").get(0), "site_name").equals(q.param("qdzmc")))
					return ok("Table", s(l, "initiator").equals(q.param("telephone")) ? "1" : "8");
			newLine(q, "XC", s(sc, "school_name"), s(sc, "school_id"), s(sc, "latitude"), s(sc, "longitude"), 30, o("price", "1800", "s_term", "本学期", "seats", "40"),
					"school_id", s(sc, "school_id"), "perprice", "20");
			return ok("Table", "0");
		});
		on("10299/orderlinelist", q -> {
			JsonObject[] ld = dep(q, q.param("l_id"));
			if (ld == null) return r("0001", "班次不存在");
			JsonObject l = ld[0], d = ld[1], li = pick(l.getAsJsonObject("prices"), "Dprice", "DSprice", "Bprice", "BSprice");
			put(li, "Deptime", s(d, "Deptime"), "return_time", s(d, "return_time"), "return_timenext", s(d, "return_time"));
			return ok("monthly", s(l, "monthly"), "daily", s(l, "daily"), "monthly_isret", s(l, "isret"), "daily_isret", s(l, "isret"),
					"somedatenext", ymdRows(nextMonth(), s(d, "L_id")), "somedate", ymdRows(window(), s(d, "L_id")), "lineinformation", List.of(li));
		});
		on("10299/order_insert", q -> {
			String ph = tel(q);
			JsonObject[] ld = dep(q, q.param("L_id1"));
			if (ld == null) return rv("1");
			if (unpaid(ph, "定制公交")) return rv("9001", "Msg", "您有未付款的订单");
			JsonObject l = ld[0], d = ld[1], pr = l.getAsJsonObject("prices");
			boolean m = q.param("monthly").equals("1"), rt = q.param("roundtrip").equals("1");
			List<LocalDate> ds = m ? nextMonth() : new ArrayList<>();
			for (int k = 0; !m && k + 2 <= q.param("daystr").length(); k += 2) {
				int dd = Integer.parseInt(q.param("daystr").substring(k, k + 2));
				List<LocalDate> w = where(window(), x -> x.getDayOfMonth() == dd);
				if (w.isEmpty()) return rv("1");
				ds.add(w.get(0));
			}
			List<JsonObject> st = list(l, "sites");
			JsonObject b = find(st, "site_id", q.param("vsid1")), e = find(st, "site_id", q.param("vsid2"));
			if (ds.isEmpty() || b == null || e == null) return rv("1");
			List<String> keys = new ArrayList<>();
			String lid = s(d, "L_id");
			for (LocalDate x : ds) {
				if (taken(lid + "|" + x) >= i(d, "seats")) return rv("9005");
				keys.add(lid + "|" + x);
				if (rt && taken(lid + "|R|" + x) >= i(d, "return_seats")) return rv("9007");
				if (rt) keys.add(lid + "|R|" + x);
			}
			double orig = (m ? d(s(pr, "Bprice")) : ds.size() * d(s(pr, "Dprice"))) * (rt ? 2 : 1);
			double gross = m ? d(s(pr, rt ? "BSprice" : "Bprice")) : ds.size() * d(s(pr, rt ? "DSprice" : "Dprice"));
			StringBuilder days = new StringBuilder();
			for (LocalDate x : ds) days.append(days.length() == 0 ? "" : ",").append(x);
			JsonObject o = order(ph, "定制公交", s(b, "site_name"), s(e, "site_name"), s(l, "linename"), ds.get(0), s(d, "Deptime"), 15, 1, keys, gross, orig, coupon(ph, q),
					"lineid", s(l, "lineid"), "Deptime", s(d, "Deptime"), "Deptime2", rt ? s(d, "return_time") : "", "v_sid1", s(b, "site_name"), "v_sid2", s(e, "site_name"),
					"dayscount", ds.size(), "runtime", i(e, "runtime") - i(b, "runtime"), "daystr", days);
			return rv("0", "zje", s(o, "total"), "ddh", s(o, "orderid"), "paytype", "A|W|Y");
		});
		on("10299/order_detail 10298/order_detail 297/order_detail 296/order_detail", q -> {
			JsonObject o = mine(q);
			List<JsonObject> l = o == null ? List.of() : List.of(o);
			return o == null ? r("0001", "订单不存在", "orderdetail", l, "Table", l) : ok("paytype", "A|W|Y", "orderdetail", l, "Table", l);
		});
		on("10299/order_cancel 10298/order_cancel 297/order_kc_cancel 296/OrderCancel 300/GoodsOrderCancel", Backend::cancel);
		on("10299/mydz 10298/mydz", q -> {
			String ph = q.param("username");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : lines(q))
				if (city(q, "cityID", x, "city") && (ph.equals(s(x, "initiator")) || x.getAsJsonArray("signups").contains(new JsonPrimitive(ph)))) l.add(put(lineRow(x), "r_type", ph.equals(s(x, "initiator")) ? "我的发起" : "我的报名"));
			return ok("mydz", l);
		});

		// 10298 schools and students
		on("10298/schoollist", q -> ok("Table", where(schools, x -> s(x, "school_name").contains(q.param("schoolname")) && city(q, "cityID", x, "city"))));
		on("10298/studentdetail", q -> ok("Table", where(students, x -> s(x, "owner").equals(q.param("username")) && city(q, "cityID", x, "cityid"))));
		on("10298/studentdetailinmine", q -> ok("Table", owned(students, q.param("username"))));
		on("10298/studentdetailupdate", q -> {
			JsonObject st = q.param("s_id").isEmpty() ? null : find(owned(students, q.param("username")), "s_id", q.param("s_id"));
			if (!q.param("s_id").isEmpty() && st == null) return rv("1");
			if (st == null) students.add(st = o("owner", q.param("username"), "s_id", "ST" + (++seq), "balance", "0", "school_id", ""));
			if (!q.param("school_id").matches("dd|mine|")) st.addProperty("school_id", q.param("school_id"));
			put(st, "s_name", q.param("s_name"), "s_sex", q.param("s_sex"), "s_grade", q.param("s_grade"), "s_class", q.param("s_class"), "contactname1", q.param("contactname"),
					"contacttel1", q.param("contacttel"), "contactname2", q.param("contactname2"), "contacttel2", q.param("contacttel2"), "cityid", q.param("cityID"));
			return rv("0");
		});
		on("10298/order_insert", q -> {
			String ph = tel(q);
			JsonObject[] ld = dep(q, q.param("L_id"));
			JsonObject st = find(owned(students, ph), "s_id", q.param("s_id"));
			if (ld == null || st == null) return rv("1");
			if (unpaid(ph, "定制校车")) return rv("9001", "Msg", "有未付款订单");
			JsonObject l = ld[0], d = ld[1], sc = find(schools, "school_id", s(l, "school_id"));
			List<JsonObject> sites = list(l, "sites");
			JsonObject b = find(sites, "site_id", q.param("vsid")), e = sites.get(sites.size() - 1);
			if (b == null) return rv("1");
			if (taken(s(d, "L_id")) >= i(d, "seats")) return rv("9005");
			double price = d(s(d, "price")), used = Math.min(price, Math.max(0, d(s(st, "balance"))));
			JsonObject o = order(ph, "定制校车", s(b, "site_name"), s(sc, "school_name"), s(l, "linename"), LocalDate.now().plusDays(1), s(d, "Deptime"), 60, 1,
					List.of(s(d, "L_id")), price - used, price, coupon(ph, q), "lineid", s(l, "lineid"), "Deptime", s(d, "Deptime"), "site_name", s(b, "site_name"),
					"school_name", s(sc, "school_name"), "runtime", i(e, "runtime") - i(b, "runtime"), "s_id", s(st, "s_id"), "balanceUsed", num(used));
			return rv("0", "zje", s(o, "total"), "ddh", s(o, "orderid"), "paytype", "A|W|Y");
		});

		// 297 intercity
		on("297/startcity", q -> {
			Map<String, JsonObject> m = new LinkedHashMap<>();
			for (JsonObject l : icLines()) {
				JsonObject st = find(list(sub("intercity"), "stations"), "code", s(l, "from"));
				if (city(q, "cityshortname", st, "city")) m.put(s(l, "from"), o("qdzbm", s(l, "from"), "qdzmc", s(st, "name")));
			}
			return ok("Table", new ArrayList<>(m.values()));
		});
		on("297/endcity", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : where(icLines(), x -> s(x, "from").equals(q.param("qdzbm")))) l.add(o("zdzbm", s(x, "to"), "zdzmc", icStation(s(x, "to"))));
			return ok("Table", l);
		});
		on("297/ccjh_rqxl", q -> {
			List<JsonObject> l = icRoutes(q);
			if (l.isEmpty()) return r("7777", "该线路暂未开通");
			return ok("Begindate", ymd(LocalDate.now()), "Enddate", ymd(LocalDate.now().plusDays(i(l.get(0), "saleDays"))));
		});
		on("297/ccjh_select_pj2", q -> {
			LocalDate d = day(q.param("rq"));
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject l : icRoutes(q)) {
				JsonObject ch = l.getAsJsonObject("charter");
				if (!onSale(l, d)) continue;
				boolean p = q.param("Xfg").equals("P") && !where(list(l, "runs"), x -> !gone(d, s(x, "time"))).isEmpty();
				if (p || q.param("Xfg").equals("Z") && ch != null)
					rows.add(put(pick(l, "线路编号=xlbh", "线路名称=name", "途径=via", "单价", "运行时间", "车型", "车型编号", "座位数"), "起点", icStation(s(l, "from")),
							"终点", icStation(s(l, "to")), "整车价", s(ch, "整车价"), "编号", s(ch, "编号"), "里程", s(ch, "里程")));
			}
			return ok("Table1", rows);
		});
		on("297/ccjh_select", q -> {
			JsonObject l = find(icLines(), "xlbh", q.param("xlbh"));
			LocalDate d = day(q.param("rq"));
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject run : l == null || !onSale(l, d) ? List.<JsonObject>of() : list(l, "runs")) {
				String t = s(run, "time"), cc = s(l, "xlbh") + ymd(d) + t.replace(":", "");
				if (!gone(d, t)) rows.add(o("已订张数", taken(cc), "已付款张数", taken(cc, true), "车次", cc, "座位数", s(l, "座位数"), "时间", t,
						"余票", i(l, "座位数") - taken(cc), "单价", s(l, "单价")));
			}
			return ok("Table", rows);
		});
		on("297/linesite_select", q -> ok("Table", list(find(icLines(), "xlbh", q.param("xlbh")), "sites")));
		on("297/linesite_select_sj", q -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject l : where(icLines(), x -> q.param("cc").startsWith(s(x, "xlbh"))))
				for (JsonObject st : list(l, "sites")) rows.add(put(pick(st, "site_id", "site_name", "address", "lc", "onoff"), "ddsj", plus(q.param("sj"), i(st, "runtime"))));
			return ok("Table", rows);
		});
		on("297/order_kc_insert", q -> {
			String cc = q.param("cc");
			List<JsonObject> ls = where(icLines(), x -> cc.startsWith(s(x, "xlbh")) && cc.length() == s(x, "xlbh").length() + 12);
			if (ls.isEmpty()) return r("9004", "班次不存在");
			JsonObject l = ls.get(0);
			LocalDate d = day(cc.substring(cc.length() - 12));
			String t = hm(cc.substring(cc.length() - 4));
			List<JsonObject> st = list(l, "sites");
			JsonObject b = find(st, "site_id", q.param("sk_sid1")), e = find(st, "site_id", q.param("xk_sid2"));
			int n = n(q.param("amount"));
			if (!onSale(l, d) || gone(d, t) || where(list(l, "runs"), x -> s(x, "time").equals(t)).isEmpty()) return r("9004", "班次不存在或已发车");
			if (b == null || e == null || st.indexOf(b) >= st.indexOf(e) || n < 1) return r("9006", "请选择正确的上下车站点");
			if (i(l, "座位数") - taken(cc) < n) return r("9005", "余票不足");
			return icOrder(q, l, d, t, cc, cc, n, n * d(s(l, "单价")), s(b, "site_name"), s(e, "site_name"), i(e, "runtime") - i(b, "runtime"));
		});
		on("297/order_kc_insert_all", q -> {
			LocalDate d = day(q.param("rq"));
			List<JsonObject> ls = where(icRoutes(q), x -> s(x.getAsJsonObject("charter"), "编号").equals(q.param("xid")) && onSale(x, d));
			String rq = q.param("rq"), t = rq.contains("T") ? rq.substring(rq.indexOf('T') + 1) : "08:00";
			if (ls.isEmpty() || gone(d, t)) return r("9004", "包车信息不存在");
			JsonObject l = ls.get(0);
			int n = n(q.param("amount"));
			if (n < 1 || n > i(l, "座位数")) return r("9006", "乘车人数超出座位数");
			String key = q.param("xid") + "|" + d;
			if (taken(key) > 0) return r("9005", "该日包车已约满");
			return icOrder(q, l, d, t, s(l, "xlbh") + "包车", key, n, d(s(l.getAsJsonObject("charter"), "整车价")), q.param("upaddress"), q.param("goaddress"), i(l, "运行时间"));
		});

		// 296 travel, 300 goods
		on("300/Goodsorder_detail", q -> {
			JsonObject o = mine(q);
			return o == null ? r("0001", "订单不存在") : ok("paytype", "A|W|Y", "orderdetail", o.get("items"), "toaddress", o.get("toaddress"));
		});
		on("300/GoodsOrderRefund", q -> goods(q, "PrefundgoodsInfoid", "退款中", "退款申请已提交", "已发货", PAID, "用户延长收货"));
		on("300/GoodsOrder_DelayFahuo", q -> goods(q, "PgoodsInfoID", "用户延长收货", "已延长收货", "已发货", PAID));
		on("300/GoodsOrdershouhuo", q -> goods(q, "PgoodsInfoID", "用户已收货", "已确认收货", "已发货", PAID, "用户延长收货"));
	}

	static JsonObject lineList(Request q, String states) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : lines(q)) if (city(q, "cityID", x, "city") && states.contains(s(x, "linestate"))) l.add(lineRow(x));
		return l.isEmpty() ? r("0001", "暂无线路", "Table", l) : ok("Table", l);
	}

	/** Passengers/: GET lists, POST adds, SET edits, DELETE removes; username is the login token. */
	static JsonObject passengers(Request q) {
		JsonObject u = user(q);
		if (u == null) return r("1001", "登录已失效，请重新登录", "Table", List.of());
		String ph = s(u, "telephone"), m = q.param("method");
		List<JsonObject> mine = owned(passengers, ph);
		if (m.equals("GET")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : mine) {
				JsonObject a = find(mine, "PassengerID", s(x, "adultPassengerID"));
				l.add(put(pick(x, "PassengerID", "PassengerName", "CredentialsNo", "PassengerPhone", "TicketType", "adultPassengerID"), "isdefaultgetticket", "0",
						"minorities", "汉", "adultName", s(a, "PassengerName"), "adultCredentialsNo", s(a, "CredentialsNo")));
			}
			return rv("0", "Table", l);
		}
		JsonObject p = find(mine, "PassengerID", q.param("PassengerID"));
		if (!m.equals("POST") && p == null) return r("1002", "乘客不存在");
		JsonObject old = p == null ? null : find(mine, "PassengerID", s(p, "adultPassengerID"));
		if (m.equals("DELETE")) {
			if (old != null) old.addProperty("adultPassengerID", "");
			passengers.remove(p);
			return ok();
		}
		String tt = q.param("TicketType"), no = q.param("CredentialsNo");
		if (!tt.matches("[123]")) return ok("Table", "1", "Msg", "请选择旅客类型");
		for (JsonObject x : mine) if (x != p && s(x, "CredentialsNo").equalsIgnoreCase(no)) return ok("Table", "3", "Msg", "当前身份证号已添加过");
		String aid = q.param("adultPassengerID");
		JsonObject a = tt.equals("3") ? find(mine, "PassengerID", aid) : tt.equals("1") && !aid.isEmpty() ? old : null;
		if (tt.equals("3") && (a == null || !s(a, "TicketType").equals("1") || !s(a, "adultPassengerID").isEmpty() && a != old))
			return ok("Table", "1", "Msg", "请选择未绑定儿童的成人");
		if (p == null) passengers.add(p = o("owner", ph, "PassengerID", "P" + (++seq)));
		if (old != null && old != a) old.addProperty("adultPassengerID", "");
		put(p, "PassengerName", q.param("PassengerName"), "CredentialsNo", no, "PassengerPhone", q.param("PassengerPhone"), "TicketType", tt, "adultPassengerID", a == null ? "" : s(a, "PassengerID"));
		if (a != null) a.addProperty("adultPassengerID", s(p, "PassengerID"));
		return ok("Table", "0");
	}

	/** Orders/: GET lists the user's orders, REFUNDISVALID checks a refund, DETAIL shows one with its seats, anything else places a coach order. */
	static JsonObject orders(Request q) {
		String m = q.param("method");
		if (m.equals("REFUNDISVALID")) {
			JsonObject o = mine(q);
			boolean okr = o != null && s(o, "fg").contains(PAID) && LocalDateTime.parse(s(o, "dep")).isAfter(LocalDateTime.now());
			return rv(okr ? "0" : "1", "returnvalue2", okr ? "0" : "1", "PrefundPrice", o == null ? "" : num(d(s(o, "total")) * 0.9));
		}
		if (m.equals("DETAIL")) {
			JsonObject o = mine(q);
			if (o == null) return r("0001", "订单不存在");
			List<JsonObject> ps = new ArrayList<>();
			for (JsonObject st : list(o, "seats")) ps.add(put(pick(st, "name", "idCard", "insStr", "seatno"), "seatfg", st.has("refunded") ? "已退票" : "正常"));
			return ok("orderdetail", List.of(pick(o, "startname", "endname", "fcsj", "cc", "fg", "refundbuttonfg", "Pricetotal")), "passenger", ps);
		}
		JsonObject u = user(q);
		if (u == null) return r("1001", "登录已失效，请重新登录");
		String ph = s(u, "telephone");
		if (m.equals("GET")) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : owned(orders, ph))
				l.add(pick(o, "ordertype", "fg", "startname", "endname", "cc", "orderid", "outorderid", "outsideorderid", "fcsj", "refundbuttonfg", "total"));
			return rv("0", "Jyxorder", l);
		}
		LocalDate d = day(q.param("rq"));
		JsonObject run = null;
		for (JsonObject x : list(sub("coach"), "runs")) if (s(x, "cc").equals(q.param("cc")) && s(x, "from").equals(q.param("skzbm")) && s(x, "to").equals(q.param("zdzbm"))) run = x;
		if (run == null || d == null || gone(d, s(run, "time"))) return r("2001", "班次不存在或已发车");
		List<JsonObject> ps = new ArrayList<>();
		Matcher mt = Pattern.compile("\"PassengerID\":\"([^\"]*)\"").matcher(new String(Base64.getMimeDecoder().decode(q.param("Passenger")), UTF_8));
		while (mt.find()) {
			JsonObject p = find(owned(passengers, ph), "PassengerID", mt.group(1));
			if ((p == null || ps.contains(p)) && mt.group(1).matches("P[12]")) p = o("TicketType", "2", "PassengerName", "儿童票", "CredentialsNo", ""); // ChildActivity's child tickets (P1, P2) have no passenger record
			if (p == null) return r("2003", "乘客信息有误");
			ps.add(p);
		}
		int[] n = new int[4];
		for (JsonObject p : ps) n[i(p, "TicketType")]++;
		for (JsonObject p : ps) if (s(p, "TicketType").equals("3") && !ps.contains(find(passengers, "PassengerID", s(p, "adultPassengerID")))) return r("2004", "免票儿童须与绑定的成人同行");
		if (n[1] < 1 || n[1] > 3 || n[2] > 2 || n[3] > 3 || n[1] != n(q.param("adultamount")) || n[2] != n(q.param("childamount")) || ps.size() != n(q.param("amount")))
			return r("2004", "乘客类型与票数不符");
		String key = s(run, "cc") + "|" + ymd(d);
		int left = i(run, "seats") - taken(key);
		if (left < ps.size()) return r("2005", "余票不足");
		JsonObject ins = null;
		for (JsonObject p : list(sub("coach"), "insurance")) if (s(p, "city").equals(q.param("cityID"))) ins = p;
		double adult = d(s(run, "yhpj")), child = s(run, "etpj").isEmpty() ? adult / 2 : d(s(run, "etpj")),
				insure = ins != null && s(ins, "hasInsurance").equals("1") ? Math.max(0, n(q.param("InsuranceAmount"))) * d(s(ins, "InsurancePrice")) : 0, gross = 0;
		List<JsonObject> seats = new ArrayList<>();
		for (JsonObject p : ps) {
			double fare = s(p, "TicketType").equals("1") ? adult : s(p, "TicketType").equals("2") ? child : 0;
			gross += fare + insure;
			seats.add(o("seatno", i(run, "seats") - left + seats.size() + 1, "fare", num(fare), "name", s(p, "PassengerName"), "idCard", s(p, "CredentialsNo"), "insStr", insure > 0 ? "有保险" : "无保险"));
		}
		JsonObject st = find(list(sub("coach"), "stations"), "code", s(run, "from")), en = find(list(sub("coach"), "stations"), "code", s(run, "to"));
		JsonObject o = order(ph, "长途车", s(st, "name"), s(en, "name"), s(run, "cc"), d, s(run, "time"), 15, ps.size(), List.of(key), gross, gross, coupon(ph, q), "seats", seats);
		return rv("0|0", "zje", s(o, "total"), "ddh", s(o, "orderid"), "paytype", "A|W|Y");
	}
}
