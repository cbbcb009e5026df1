// Replacement for the clinic's server (api.lumora.example, api.clinic.example, api.clinic-app.example), which can't be had here.
package clinicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the clinic's API from the data file clinic-data.json: http on 127.0.0.1:80 and https on
 * 127.0.0.1:443 (same routes on both). TLS key: the PKCS12 keystore named by the system properties
 * clinic.keystore and clinic.keystore.password. Every JSON answer is one line, or spread over
 * several lines while multiline is set.
 */
public class ClinicServer {

	/** A stored inquiry: its text parts, and its file parts (f0, f1 …) with their file names. */
	public static class Inquiry {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new LinkedHashMap<>();
	}

	/** An answer: status, content type and body. */
	private record Reply(int code, String type, byte[] body) {
	}

	/** Turns into a 400 answer with its message. */
	private static class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	static final String JSON = "application/json; charset=utf-8";
	static final String IMAGE_BASE = "http://api.clinic.example/images/";
	static final List<String> TABLES = List.of("faq", "services", "testimonials", "photos", "rss");
	static final String[] KEYS = { "id", "id", "testid", "picture_id", "url" };
	static final String[][] FIELDS = {
			{ "id", "service_id", "position", "question", "answer", "updated_at", "deleted_at" },
			{ "id", "parent_id", "position", "gallery_id", "name", "desc", "updated_at", "deleted_at" },
			{ "testid", "position", "clientname", "text_full", "updated_at", "deleted_at" },
			{ "picture_id", "gallery_id", "url" },
			{ "title", "date", "url" } };
	static final Pattern IMAGE = Pattern.compile("(\\d+)-(\\d+)(-thumb)?\\.png");

	private static ClinicServer instance;

	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Integer> galleries = new HashMap<>();
	private final List<Inquiry> inquiries = new ArrayList<>();
	private final Map<String, String> devices = new LinkedHashMap<>();
	private final Map<String, Integer> hits = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	/** Answers the data downloads with JSON spread over several lines, as a server may. */
	public volatile boolean multiline;

	private ClinicServer() {
		reset();
	}

	/** Starts the listeners unless they run already; the same instance for the whole JVM. */
	public static synchronized ClinicServer start() {
		if (instance == null)
			instance = new ClinicServer();
		if (instance.http == null)
			instance.listen();
		return instance;
	}

	/** Stops both listeners; start() brings them up again (the data is kept). */
	public void stop() {
		synchronized (ClinicServer.class) {
			if (http == null)
				return;
			http.stop(0);
			https.stop(0);
			pool.shutdownNow();
			http = null;
			https = null;
			pool = null;
		}
	}

	public boolean isRunning() {
		synchronized (ClinicServer.class) {
			return http != null;
		}
	}

	private void listen() {
		ExecutorService p = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "clinic-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer h = null;
		HttpsServer s = null;
		try {
			h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer srv : new HttpServer[] { h, s }) {
				srv.createContext("/", this::handle);
				srv.setExecutor(p);
				srv.start();
			}
		} catch (Exception e) {
			if (h != null)
				h.stop(0);
			if (s != null)
				s.stop(0);
			p.shutdownNow();
			throw new IllegalStateException("clinic server could not start: " + e, e);
		}
		http = h;
		https = s;
		pool = p;
	}

	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("clinic.keystore");
		String pass = System.getProperty("clinic.keystore.password", "");
		if (file == null)
			throw new IllegalStateException("system property clinic.keystore is not set");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Reloads the data file and forgets inquiries, devices and hit counts. */
	public synchronized void reset() {
		try (InputStream in = ClinicServer.class.getResourceAsStream("clinic-data.json")) {
			if (in == null)
				throw new IllegalStateException("clinic-data.json not found next to ClinicServer");
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			tables.clear();
			for (String table : TABLES) {
				List<JSONObject> rows = new ArrayList<>();
				JSONArray a = data.getJSONArray(table);
				for (int i = 0; i < a.length(); i++)
					rows.add(a.getJSONObject(i));
				tables.put(table, rows);
			}
			galleries.clear();
			JSONObject g = data.getJSONObject("galleries");
			for (Iterator<String> names = g.keys(); names.hasNext();) {
				String name = names.next();
				galleries.put(name, g.getInt(name));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad clinic-data.json: " + e, e);
		}
		inquiries.clear();
		devices.clear();
		hits.clear();
		multiline = false;
	}

	/** Inserts the row, or replaces the one with the same key (id, testid, picture_id; url for rss). */
	public synchronized void put(String table, JSONObject row) {
		List<JSONObject> rows = table(table);
		String key = KEYS[TABLES.indexOf(table)];
		if (!row.has(key))
			throw new IllegalArgumentException(table + " row without " + key);
		JSONObject copy = copy(row);
		for (int i = 0; i < rows.size(); i++) {
			if (String.valueOf(rows.get(i).opt(key)).equals(String.valueOf(row.opt(key)))) {
				rows.set(i, copy);
				return;
			}
		}
		rows.add(copy);
	}

	/** A copy of a table's rows as stored. */
	public synchronized JSONArray rows(String table) {
		JSONArray a = new JSONArray();
		for (JSONObject row : table(table))
			a.put(copy(row));
		return a;
	}

	public synchronized List<Inquiry> inquiries() {
		return Collections.unmodifiableList(new ArrayList<>(inquiries));
	}

	/** Registered devices: regId → uuid. */
	public synchronized Map<String, String> devices() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(devices));
	}

	/** Requests seen for a path (without query), e.g. "/maxval_faq" or "/images/12-1.png". */
	public synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	private List<JSONObject> table(String table) {
		if (!TABLES.contains(table))
			throw new IllegalArgumentException("no table " + table);
		return tables.get(table);
	}

	private static JSONObject copy(JSONObject row) {
		try {
			return new JSONObject(row.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				hits.merge(path, 1, Integer::sum);
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			r = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body);
		} catch (BadRequest e) {
			r = status(400, "ERROR", e.getMessage());
		} catch (Exception e) {
			r = status(500, "ERROR", String.valueOf(e));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.code(), r.body().length);
			ex.getResponseBody().write(r.body());
		} finally {
			ex.close();
		}
	}

	private Reply route(String method, String path, String query, String type, byte[] body) throws Exception {
		boolean post = method.equals("POST"), get = method.equals("GET");
		switch (path) {
		case "/maxval_faq":
		case "/maxval_services":
		case "/maxval_testimonials":
			return post ? json(newer(path.substring("/maxval_".length()), since(body))) : notAllowed();
		case "/chkupdates":
			if (!post)
				return notAllowed();
			long since = since(body);
			JSONObject counts = new JSONObject();
			for (String t : new String[] { "faq", "services", "testimonials" })
				counts.put(t, newer(t, since).length());
			return json(new JSONArray().put(counts));
		case "/max_photos":
			return post ? json(photos(null)) : notAllowed();
		case "/testimonials/photos":
			return get ? json(gallery(form(query).get("gallery"))) : notAllowed();
		case "/rss":
			return get ? json(newer("rss", Long.MIN_VALUE)) : notAllowed();
		case "/gcm/register":
		case "/gcm/unregister":
			return post ? device(path.endsWith("/register"), form(body)) : notAllowed();
		case "/inquiry":
			return post ? inquiry(type, body) : notAllowed();
		}
		if (path.startsWith("/images/")) {
			Matcher m = IMAGE.matcher(path.substring("/images/".length()));
			if (!m.matches())
				return status(404, "ERROR", "Not found.");
			return get ? image(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) != null)
					: notAllowed();
		}
		return status(404, "ERROR", "Not found.");
	}

	private static long since(byte[] body) {
		String update = form(body).get("update");
		if (update == null || update.isEmpty())
			return 0;
		try {
			return Long.parseLong(update.trim());
		} catch (NumberFormatException e) {
			throw new BadRequest("update is not a number: " + update);
		}
	}

	/** The rows of a table newer than since (deleted ones too), in the table's output fields. */
	private synchronized JSONArray newer(String table, long since) {
		String[] fields = FIELDS[TABLES.indexOf(table)];
		JSONArray out = new JSONArray();
		try {
			for (JSONObject row : table(table)) {
				if (row.has("updated_at") && row.getLong("updated_at") <= since)
					continue;
				JSONObject o = new JSONObject();
				for (String f : fields)
					o.put(f, row.opt(f));
				out.put(o);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** Photos of one gallery (all when null) as {picture_id, gallery_id, url}. */
	private synchronized JSONArray photos(Integer gallery) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : table("photos")) {
			int g = row.getInt("gallery_id"), id = row.getInt("picture_id");
			if (gallery == null || gallery == g)
				out.put(new JSONObject().put("picture_id", id).put("gallery_id", g)
						.put("url", row.optString("url", IMAGE_BASE + g + "-" + id + ".png")));
		}
		return out;
	}

	private synchronized JSONArray gallery(String name) throws JSONException {
		if (name == null || name.isEmpty())
			throw new BadRequest("gallery is missing.");
		Integer g = galleries.get(name);
		if (g == null) {
			try {
				g = Integer.valueOf(name.trim());
			} catch (NumberFormatException e) {
				throw new BadRequest("no gallery " + name);
			}
		}
		JSONArray photos = photos(g), out = new JSONArray();
		for (int i = 0; i < photos.length(); i++) {
			String url = photos.getJSONObject(i).getString("url");
			out.put(new JSONObject().put("url", url).put("thumb", url.replaceFirst("\\.png$", "-thumb.png")));
		}
		return out;
	}

	/** A PNG of one colour, picked by the picture id; only for photos the data holds. */
	private Reply image(int gallery, int id, boolean thumb) throws IOException, JSONException {
		boolean known = false;
		synchronized (this) {
			for (JSONObject row : table("photos"))
				known |= row.getInt("gallery_id") == gallery && row.getInt("picture_id") == id;
		}
		if (!known)
			return status(404, "ERROR", "Not found.");
		BufferedImage img = thumb ? new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB)
				: new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.5f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	private Reply device(boolean register, Map<String, String> form) throws JSONException {
		String regId = form.get("regId");
		if (regId == null || regId.isEmpty())
			throw new BadRequest("regId is missing.");
		synchronized (this) {
			if (register)
				devices.put(regId, form.getOrDefault("uuid", ""));
			else
				devices.remove(regId);
		}
		return status(200, "OK", register ? "Device registered." : "Device unregistered.");
	}

	private Reply inquiry(String type, byte[] body) throws JSONException {
		Inquiry q = multipart(type, body);
		String name = q.fields.getOrDefault("name", "").trim();
		String service = q.fields.getOrDefault("service", "").trim();
		StringBuilder missing = new StringBuilder();
		if (name.isEmpty())
			missing.append(" Please enter your name.");
		if (q.fields.getOrDefault("email", "").trim().isEmpty())
			missing.append(" Please enter your e-mail.");
		if (service.isEmpty() || service.equals("Select"))
			missing.append(" Please select a service.");
		if (missing.length() > 0)
			return status(200, "ERROR", missing.substring(1));
		synchronized (this) {
			inquiries.add(q);
		}
		return status(200, "OK", "Thank you, " + name + ". Your inquiry has been received.");
	}

	/** Splits a multipart/form-data body on its boundary; parts with a filename are files. */
	static Inquiry multipart(String type, byte[] body) {
		Matcher b = type == null ? null
				: Pattern.compile("(?i)multipart/form-data.*;\\s*boundary=\"?([^\";]+)\"?").matcher(type);
		if (b == null || !b.find())
			throw new BadRequest("expected multipart/form-data");
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
		Pattern file = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
		Inquiry q = new Inquiry();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-'))
				break;
			int head = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int end = data < 0 ? -1 : indexOf(body, next, data + 4);
			if (head < 2 || end < 0)
				throw new BadRequest("broken multipart body");
			String disposition = "";
			for (String h : new String(body, head, data - head, StandardCharsets.ISO_8859_1).split("\r\n"))
				if (h.toLowerCase().startsWith("content-disposition:"))
					disposition = h.substring(h.indexOf(':') + 1);
			byte[] value = Arrays.copyOfRange(body, data + 4, end);
			Matcher n = name.matcher(disposition), f = file.matcher(disposition);
			if (n.find()) {
				if (f.find()) {
					q.files.put(n.group(1), value);
					q.fileNames.put(n.group(1), f.group(1));
				} else {
					q.fields.put(n.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
		return q;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Decodes an x-www-form-urlencoded body or query string. */
	static Map<String, String> form(byte[] body) {
		return form(new String(body, StandardCharsets.UTF_8));
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null)
			return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				throw new BadRequest("bad form encoding");
			}
		}
		return m;
	}

	private Reply json(JSONArray value) throws JSONException {
		String text = multiline ? value.toString(1) : value.toString();
		return new Reply(200, JSON, text.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notAllowed() {
		return status(405, "ERROR", "Method not allowed.");
	}

	private static Reply status(int code, String status, String message) {
		try {
			return new Reply(code, JSON, new JSONObject().put("status", status).put("message", message).toString()
					.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
