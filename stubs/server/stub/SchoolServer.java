/*
 * Stand-in for the app's school server, which can't be had here. A small working replacement:
 * state in memory, seeded from stubs/seed.json and stubs/seed/<area>.json, served on 127.0.0.1
 * (or -Dstub.ip) port 80 (http) and 443 (https, key in stubs/stub.p12) under every host name the
 * app calls (stubs/hosts). Each area's endpoints live in their own class beside this one and
 * register their routes in the constructor.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {

	/** One endpoint: answers a request with a JSONObject, JSONArray, Reply or String. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A reply with its own status code or bytes. */
	public static class Reply {
		final int status;
		final byte[] body;
		final String type;

		public Reply(int status, Object json) {
			this(status, String.valueOf(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}

		public Reply(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}
	}

	/** A parsed request. */
	public static class Req {
		public String method, path, body = "";
		public final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), headers = new HashMap<>();
		/** uploaded files: part name -> URL the stand-in serves it under (several parts may share a name) */
		public final Map<String, List<String>> files = new HashMap<>();
		public JSONObject json = new JSONObject(), user;
		public Matcher m;

		/** a value from the query, the form or multipart fields, or the JSON body, else "" */
		public String p(String name) {
			if (query.containsKey(name)) return query.get(name);
			if (form.containsKey(name)) return form.get(name);
			return json.optString(name, "");
		}

		public int page() {
			String s = p("page");
			return s.matches("\\d+") ? Math.max(1, Integer.parseInt(s)) : 1;
		}

		public String file(String part) {
			List<String> l = files.get(part);
			return l == null || l.isEmpty() ? "" : l.get(0);
		}

		public int uid() {
			return user.optInt("id");
		}

		public boolean teacher() {
			return user.optInt("user_type") == 1;
		}
	}

	private static class Route {
		String method;
		Pattern path;
		boolean auth;
		Handler h;
	}

	public static final int PER_PAGE = 10;
	private static SchoolServer instance;
	public JSONObject db;
	public final Map<String, JSONObject> tokens = new HashMap<>();
	private final List<Route> routes = new ArrayList<>();
	private final File uploads;
	private int nextId = 1000;

	private SchoolServer() throws Exception {
		uploads = Files.createTempDirectory("stub-uploads").toFile();
		reset();
		// each area's endpoints
		Accounts.register(this);
		Courses.register(this);
		Consults.register(this);
		Shop.register(this);
		Leaves.register(this);
		Checks.register(this);
		News.register(this);
		Votes.register(this);
		Repairs.register(this);
		Messages.register(this);
		Contacts.register(this);
		Lectures.register(this);
	}

	/** Starts the stand-in once per JVM (both ports); later calls return the running one. */
	public static synchronized SchoolServer start() throws Exception {
		if (instance != null) return instance;
		SchoolServer s = new SchoolServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 0);
		http.createContext("/", s::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemon()));
		http.start();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(base() + "/stubs/stub.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", s::serve);
		https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemon()));
		https.start();
		instance = s;
		return s;
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		};
	}

	static String base() {
		return System.getProperty("stub.base", System.getProperty("user.dir"));
	}

	/** Reloads the seed data: every record as stubs/seed.json and stubs/seed/ have it, no session open. */
	public synchronized void reset() throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(new File(base() + "/stubs/seed.json").toPath()), StandardCharsets.UTF_8));
		// each area's records: stubs/seed/<area>.json, top-level collections added to the state
		File[] areas = new File(base() + "/stubs/seed").listFiles();
		if (areas != null) {
			java.util.Arrays.sort(areas);
			for (File f : areas) {
				JSONObject area = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> k = area.keys(); k.hasNext(); ) {
					String key = k.next();
					db.put(key, area.get(key));
				}
			}
		}
		tokens.clear();
	}

	public void route(String method, String regex, boolean auth, Handler h) {
		Route r = new Route();
		r.method = method;
		r.path = Pattern.compile(regex);
		r.auth = auth;
		r.h = h;
		routes.add(r);
	}

	public synchronized int newId() {
		return ++nextId;
	}

	/** a collection of the state, made empty on first use */
	public JSONArray list(String name) throws JSONException {
		if (!db.has(name)) db.put(name, new JSONArray());
		return db.optJSONArray(name);
	}

	public JSONObject find(String list, int id) throws JSONException {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i);
		}
		return null;
	}

	public JSONObject user(int id) throws JSONException {
		return find("users", id);
	}

	/** one page (1-based) of a list */
	public static JSONArray page(List<JSONObject> all, int page) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) out.put(all.get(i));
		return out;
	}

	public static int pages(int count) {
		return Math.max(1, (count + PER_PAGE - 1) / PER_PAGE);
	}

	public static List<JSONObject> items(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	public static JSONObject ok(String message) {
		return status(0, message);
	}

	public static Reply fail(int status, String message) {
		return new Reply(status, status(1, message));
	}

	private static JSONObject status(int status, String message) {
		Map<String, Object> m = new HashMap<>();
		m.put("status", status);
		m.put("message", message);
		return new JSONObject(m);
	}

	/** when the last request was answered: tests wait for the app to fall quiet before the next one */
	public volatile long lastServed;

	private synchronized void serve(HttpExchange ex) {
		Reply reply;
		try {
			reply = answer(ex);
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail(500, String.valueOf(e));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
			lastServed = System.currentTimeMillis();
		}
	}

	private Reply answer(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		decode(ex.getRequestURI().getRawQuery(), r.query);
		byte[] body = readAll(ex.getRequestBody());
		String type = r.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
		} else {
			r.body = new String(body, StandardCharsets.UTF_8);
			if (r.body.trim().startsWith("{")) r.json = new JSONObject(r.body);
			else decode(r.body, r.form);
		}
		// a form may override the verb, as Rails-style servers allow
		if (r.method.equals("POST") && r.form.containsKey("_method")) r.method = r.form.get("_method").toUpperCase();
		if (r.method.equals("GET") && r.path.startsWith("/uploads/")) {
			File f = new File(uploads, r.path.substring("/uploads/".length()));
			if (!f.isFile()) return fail(404, "not found");
			return new Reply(200, Files.readAllBytes(f.toPath()), "application/octet-stream");
		}
		String token = r.headers.get("secauthorization");
		r.user = token == null ? null : tokens.get(token);
		for (Route route : routes) {
			Matcher m = route.path.matcher(r.path);
			if (!route.method.equals(r.method) || !m.matches()) continue;
			if (route.auth && r.user == null) return fail(401, "请重新登录");
			r.m = m;
			Object o = route.h.handle(r);
			return o instanceof Reply ? (Reply) o : new Reply(200, o);
		}
		return fail(404, "no route " + r.method + " " + r.path);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void decode(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
			else into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** Splits a multipart body: text parts go to form, file parts are stored and listed in files. */
	private void multipart(byte[] body, String boundary, Req r) throws Exception {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) continue;
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				if (bytes.length == 0) continue;
				String stored = UUID.randomUUID() + "-" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
				Files.write(new File(uploads, stored).toPath(), bytes);
				r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add("http://www.school-server.example/uploads/" + stored);
			} else {
				r.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
