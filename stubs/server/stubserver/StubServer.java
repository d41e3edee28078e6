/*
 * start() loads the Store from the data folder, lets each Api class fill the routes map, and
 * starts a MockWebServer whose dispatcher hands every request to serve(); serve, sendSms and
 * checkSms all read the static store, so start must run first. serve cuts an /api/ path into the
 * endpoint name and whatever follows its first slash, gives the handler a Req carrying the session
 * found or made from the JSESSIONID cookie, and turns a thrown Api.Status into that status and
 * message and any other exception into 500. /__reset reloads the store but leaves the sessions map
 * untouched. sendSms keeps one smscodes row per phone and overwrites its code, which is the only
 * code checkSms compares.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in of the platform's server (not the real one), on OkHttp's MockWebServer (which keeps
 * the "Set-Cookie" header's case, as netutils.initCookie needs). Every
 * endpoint the app calls is at /api/NAME, NAME being the HttpUrlConstant that names it, and
 * computes its reply from the in-memory Store, seeded from stubs/server/data. The web pages and
 * pictures are under /static, the uploaded pictures under /static/upload. Sessions are the
 * JSESSIONID cookie. The SMS gateway is an outbox: each code "sent" is printed and appended to
 * the outbox file. Only tests use /__store/TABLE (a table as JSON; a POST adds its row), /__reset
 * (the store as seeded) and /__status/CODE (that status).
 *
 * Settings (system properties): fuba.server (the base URL; its port is the one served, 0 for any
 * free one, which is then written back into the setting), fuba.data
 * (the data folder), fuba.outbox (the outbox file).
 */
public class StubServer {

	static Store store;
	private static MockWebServer server;
	private static final Map<String, Api.Endpoint> routes = new HashMap<>();
	private static final Map<String, JSONObject> sessions = new HashMap<>();
	private static final Random random = new Random();
	private static final Logger quiet = Logger.getLogger(MockWebServer.class.getName());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on " + base());
	}

	static String base() {
		return System.getProperty("fuba.server", "http://127.0.0.1:8080/");
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		store = new Store(new File(System.getProperty("fuba.data", "stubs/server/data")));
		store.load();
		CoreApi.register(routes);
		AgentMerchantApi.register(routes);
		RedpacketApi.register(routes);
		GainsApi.register(routes);
		AccountApi.register(routes);
		MyApi.register(routes);
		SaleMerchantApi.register(routes);
		SaleRedpacketApi.register(routes);
		HomeApi.register(routes);
		URI uri = URI.create(base());
		quiet.setLevel(Level.WARNING);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return serve(request);
			}
		});
		server.start(InetAddress.getByName(uri.getHost()), uri.getPort());
		// port 0 (the tests): a free port, which the app then reads from the same setting
		if (uri.getPort() == 0)
			System.setProperty("fuba.server", "http://" + uri.getHost() + ":" + server.getPort() + "/");
	}

	/** One request at a time, so the store needs no locks. */
	private static synchronized MockResponse serve(RecordedRequest request) {
		MockResponse response = new MockResponse();
		int status = 200;
		String type = "application/json; charset=utf-8";
		String text;
		byte[] bytes = null;
		try {
			URI requestUri = request.getRequestUrl().uri();
			String path = requestUri.getPath();
			String body = request.getBody().readUtf8();
			if (path.startsWith("/api/")) {
				String name = path.substring(5);
				String rest = "";
				int slash = name.indexOf('/');
				if (slash >= 0) {
					rest = name.substring(slash);
					name = name.substring(0, slash);
				}
				Api.Endpoint endpoint = routes.get(name);
				if (endpoint == null)
					throw new Api.Status(404, "no endpoint " + name);
				Req req = new Req(request.getMethod(), rest, requestUri.getRawQuery(), body,
						session(request, response));
				text = String.valueOf(endpoint.handle(req));
			} else if (path.startsWith("/static/") && !path.contains("..")) {
				text = null;
				bytes = staticFile(path);
				type = URLConnection.getFileNameMap().getContentTypeFor(path);
				type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
			} else if (path.startsWith("/__store/")) {
				if (request.getMethod().equals("POST"))
					store.table(path.substring(9)).add(new JSONObject(body));
				text = new JSONArray(store.table(path.substring(9))).toString();
			} else if (path.startsWith("/__status/")) {
				throw new Api.Status(Integer.parseInt(path.substring(10)), "status " + path.substring(10));
			} else if (path.equals("/__reset")) {
				store.load();
				text = "{}";
			} else {
				throw new Api.Status(404, "not found " + path);
			}
		} catch (Api.Status e) {
			status = e.code;
			text = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			text = String.valueOf(e);
		}
		response.setResponseCode(status).setHeader("Content-Type", type);
		return text != null ? response.setBody(text) : response.setBody(new Buffer().write(bytes));
	}

	/** A file under /static: an uploaded picture (static/upload/N.png, N_s.png) or a file of the data's folder. */
	private static byte[] staticFile(String path) throws Exception {
		if (path.startsWith("/static/upload/")) {
			String name = path.substring(15);
			JSONObject image = store.find("images", "imgId", name.replaceAll("(_s)?\\.png$", ""));
			if (image == null || !image.has("img"))
				throw new Api.Status(404, "no picture " + path);
			return Base64.getMimeDecoder().decode(image.getString("img"));
		}
		File file = new File(new File(System.getProperty("fuba.data", "stubs/server/data")).getParentFile(), path);
		if (!file.isFile())
			throw new Api.Status(404, "no page " + path);
		return Files.readAllBytes(file.toPath());
	}

	/** The request's session; a new one, with its cookie, when it names none that is known. */
	private static JSONObject session(RecordedRequest request, MockResponse response) {
		String cookie = request.getHeader("Cookie");
		String id = null;
		if (cookie != null)
			for (String part : cookie.split(";")) {
				part = part.trim();
				if (part.startsWith("JSESSIONID="))
					id = part.substring(11);
			}
		JSONObject session = id == null ? null : sessions.get(id);
		if (session == null) {
			id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
			session = new JSONObject();
			sessions.put(id, session);
			response.addHeader("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		return session;
	}

	/** The SMS gateway: a new six-digit code for the phone, written to the outbox. */
	static String sendSms(String phone, int type) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject row = store.find("smscodes", "phone", phone);
		if (row == null) {
			row = new JSONObject().put("phone", phone);
			store.table("smscodes").add(row);
		}
		row.put("code", code).put("type", type);
		String line = phone + " " + code + "\n";
		System.out.print("SMS to " + line);
		File outbox = new File(System.getProperty("fuba.outbox", "target/sms-outbox.txt"));
		if (outbox.getParentFile() != null)
			outbox.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(outbox, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		}
		return code;
	}

	/** true when code is the last one sent to phone. */
	static boolean checkSms(String phone, String code) {
		JSONObject row = store.find("smscodes", "phone", phone);
		return row != null && code != null && code.equals(row.optString("code"));
	}
}
