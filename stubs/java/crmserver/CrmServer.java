/*
 * Stands in for the outside CRM servers the app talks to: the TCP socket server (login,
 * customers, contacts, follow-ups and attachment records as framed JSON) and the
 * HTTP file server (AttachUpload.ashx, AttachDownload.ashx, the version JSON and the APK). All
 * records and files are kept in memory, per company number (CUST3GNO). Accounts are read from a
 * text file (stubs/accounts.txt): "<company number> <user> <password>" on each line.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CrmServer {

	/** The records and files of one company number. Lock the store while using its members. */
	public static class Store {
		public final Map<String, Map<String, String>> customers = new LinkedHashMap<String, Map<String, String>>();
		public final Map<String, Map<String, String>> contacts = new LinkedHashMap<String, Map<String, String>>();
		public final Map<String, Map<String, String>> follows = new LinkedHashMap<String, Map<String, String>>();
		public final Map<String, Map<String, String>> attachments = new LinkedHashMap<String, Map<String, String>>();
		/** follow-up links as [followcode, attachcode] */
		public final Set<List<String>> links = new LinkedHashSet<List<String>>();
		/** uploaded files, keyed "ftype/fcode", e.g. "1/A17.jpg" */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	private static final Set<String> LOCAL_KEYS = new LinkedHashSet<String>(
			Arrays.asList("status", "mstatus", "py", "updatetime"));

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Store> stores = new HashMap<String, Store>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final AtomicInteger codeSeq = new AtomicInteger();
	private volatile String version = "4.2.7";
	private volatile byte[] apk;
	private ServerSocket serverSocket;
	private HttpServer httpServer;
	private ExecutorService httpPool;

	/** Reads the accounts; a missing file means no accounts. */
	public CrmServer(File accountsFile) throws IOException {
		if (accountsFile.isFile()) {
			for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.trim().split("\\s+", 3);
				if (fields.length == 3 && !fields[0].startsWith("#")) {
					accounts.put(fields[0] + "\n" + fields[1], fields[2].trim());
				}
			}
		}
	}

	public synchronized Store store(String cust3gNo) {
		Store st = stores.get(cust3gNo);
		if (st == null) {
			st = new Store();
			stores.put(cust3gNo, st);
		}
		return st;
	}

	/** Version named by the version JSON (default 4.2.7, the app's own: no update). */
	public void setVersion(String version) {
		this.version = version;
	}

	/** Bytes served as the APK; without them the APK URL answers 404. */
	public void setApk(byte[] apk) {
		this.apk = apk;
	}

	public static Map<String, String> row(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Starts both listeners (port 0 = any free port) and returns {socket port, http port}. */
	public int[] start(int socketPort, int httpPort) throws IOException {
		serverSocket = new ServerSocket(socketPort);
		Thread acceptor = new Thread(this::acceptLoop, "crm-socket");
		acceptor.setDaemon(true);
		acceptor.start();
		httpServer = HttpServer.create(new InetSocketAddress(httpPort), 0);
		httpServer.createContext("/", this::http);
		httpPool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "crm-http");
			t.setDaemon(true);
			return t;
		});
		httpServer.setExecutor(httpPool);
		httpServer.start();
		return new int[] { serverSocket.getLocalPort(), httpServer.getAddress().getPort() };
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		httpServer.stop(0);
		httpPool.shutdownNow();
	}

	/** Args: [socket port (16000)] [http port (8080)] [accounts file (stubs/accounts.txt)]. */
	public static void main(String[] args) throws Exception {
		int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 16000;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		CrmServer server = new CrmServer(new File(args.length > 2 ? args[2] : "stubs/accounts.txt"));
		server.setVersion(System.getProperty("crmserver.version", "4.2.7"));
		String apkPath = System.getProperty("crmserver.apk");
		if (apkPath != null) {
			server.setApk(Files.readAllBytes(new File(apkPath).toPath()));
		}
		int[] ports = server.start(socketPort, httpPort);
		System.out.println("CRM socket server on port " + ports[0] + " (Const.SOKECT_PORT)");
		System.out.println("CRM HTTP server on port " + ports[1] + " (Const.MClOUD_IP=<host>:" + ports[1]
				+ ", Const.CHECK_VERSION_API_URL=http://<host>:" + ports[1] + "/download/smcrm.json)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- socket

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "crm-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	/** One connection: frames are handled in order until exit, EOF, an error or 5 idle minutes. */
	private void serve(Socket s) {
		String loggedIn = null; // company number of the account logged in on this connection
		try {
			s.setSoTimeout(300000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String head = new String(readFrame(in), StandardCharsets.UTF_8);
				String[] fields = head.split("\\|", -1);
				String kind = fields.length > 1 ? fields[1] : "";
				if (kind.equals("00")) { // C|00|g3|appid|user|password|imei
					int code = 1;
					if (fields.length >= 7) {
						code = checkAccount(fields[2], fields[4], String.join("|", Arrays.copyOfRange(fields, 5, fields.length - 1)));
					}
					loggedIn = code == 0 ? fields[2] : null;
					out.write(reply("C|00", String.valueOf(code)));
				} else if (kind.equals("01")) {
					return;
				} else if (kind.equals("02")) { // C|02|g3|appid|imei|g3, then <tag><json>
					String body = new String(readFrame(in), StandardCharsets.UTF_8);
					JsonObject result;
					if (loggedIn == null || !loggedIn.equals(fields[2])) {
						result = failure("未登录");
					} else {
						result = handle(loggedIn, body.substring(2));
					}
					out.write(reply("D|02", body.substring(0, 2) + result));
				} else {
					out.write(reply("C|" + kind, "999"));
				}
				out.flush();
			}
		} catch (Exception e) {
			// EOF, timeout or a broken frame: the connection ends.
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		in.readFully(len);
		int n = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (n < 0 || n > (64 << 20)) {
			throw new IOException("bad frame length " + n);
		}
		byte[] data = new byte[n];
		in.readFully(data);
		return data;
	}

	/** Head frame and body frame in one buffer, so the client gets them in one write. */
	private static byte[] reply(String head, String body) {
		byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
		byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(8 + headBytes.length + bodyBytes.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(headBytes.length).put(headBytes).putInt(bodyBytes.length).put(bodyBytes).array();
	}

	/** 0 ok, 1 no such account, 2 wrong password (the client's result codes). */
	private int checkAccount(String cust3gNo, String user, String password) {
		String expected = accounts.get(cust3gNo + "\n" + user);
		return expected == null ? 1 : expected.equals(password) ? 0 : 2;
	}

	// ---------------------------------------------------------------- operations

	private JsonObject handle(String cust3gNo, String json) {
		try {
			JsonObject req = JsonParser.parseString(json).getAsJsonObject();
			String op = req.has("OperationType") ? req.get("OperationType").getAsString() : "";
			List<Map<String, String>> main = maps(req.get("MainValues"));
			Store st = store(cust3gNo);
			synchronized (st) {
				switch (op) {
				case "Login":
					return login(cust3gNo, main);
				case "GetCustInfo":
					return page(req, new ArrayList<Map<String, String>>(st.customers.values()));
				case "GetContact":
					return page(req, new ArrayList<Map<String, String>>(st.contacts.values()));
				case "GetCustFollow":
					return page(req, new ArrayList<Map<String, String>>(st.follows.values()));
				case "GetAttach":
					return page(req, attachRows(st));
				case "GetFollowAttach":
					List<Map<String, String>> links = new ArrayList<Map<String, String>>();
					for (List<String> link : st.links) {
						links.add(row("followcode", link.get(0), "attachcode", link.get(1)));
					}
					return page(req, links);
				case "AddCust":
				case "EditCust":
					return saveCustomer(st, main, req.get("ItemValues"));
				case "DelCust":
					return deleteCustomer(st, main);
				case "AddFollow":
				case "EditFollow":
					return saveFollow(st, main, req.get("ItemValues"));
				default:
					return failure("unsupported");
				}
			}
		} catch (RuntimeException e) {
			return failure("系统错误：" + e);
		}
	}

	private JsonObject login(String cust3gNo, List<Map<String, String>> main) {
		Map<String, String> account = main.isEmpty() ? row() : main.get(0);
		int code = checkAccount(cust3gNo, account.get("user"), account.get("password"));
		if (code == 1) {
			return failure("帐户不存在");
		}
		if (code == 2) {
			return failure("密码错误");
		}
		JsonObject res = success();
		res.getAsJsonArray("MainValues").add(json(row("acctid", "1")));
		return res;
	}

	/** One page of rows; page size is the request's ItemsOfPage, page numbers start at 1. */
	private static JsonObject page(JsonObject req, List<Map<String, String>> rows) {
		int size = req.has("ItemsOfPage") ? req.get("ItemsOfPage").getAsInt() : 15;
		if (size <= 0) {
			size = 15;
		}
		int page = req.has("CurrentPage") ? Integer.parseInt(req.get("CurrentPage").getAsString().trim()) : 1;
		JsonObject res = success();
		res.addProperty("TotalPage", (rows.size() + size - 1) / size);
		res.addProperty("CurrentPage", String.valueOf(page));
		res.addProperty("ItemsOfPage", size);
		int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
		for (Map<String, String> r : rows.subList(from, Math.min(from + size, rows.size()))) {
			res.getAsJsonArray("MainValues").add(json(r));
		}
		return res;
	}

	/** Attachment rows; a row without fname (seeded) gets code + .jpg/.amr. */
	private static List<Map<String, String>> attachRows(Store st) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : st.attachments.values()) {
			Map<String, String> r = new LinkedHashMap<String, String>(a);
			if (blank(r.get("fname"))) {
				r.put("fname", r.get("code") + ("2".equals(r.get("filetype")) ? ".amr" : ".jpg"));
			}
			rows.add(r);
		}
		return rows;
	}

	/**
	 * AddCust/EditCust: upserts the customer (first MainValues map), contacts (Actions 1/2, deleted
	 * by Action 3) and attachment rows (Actions 4-7). Client codes are kept as server codes; a
	 * blank code gets a new server code. Replies the customer code and each contact's code pair.
	 */
	private JsonObject saveCustomer(Store st, List<Map<String, String>> main, JsonElement items) {
		Map<String, String> cust = main.isEmpty() ? row() : main.get(0);
		String custCode = codeOf(cust, "code");
		st.customers.put(custCode, withoutLocalKeys(cust));
		JsonArray echo = new JsonArray();
		for (JsonElement item : items == null || !items.isJsonArray() ? new JsonArray() : items.getAsJsonArray()) {
			JsonObject it = item.getAsJsonObject();
			String action = it.has("Action") ? it.get("Action").getAsString() : "1";
			for (Map<String, String> r : maps(it.get("Values"))) {
				String mobileCode = r.containsKey("code") ? r.get("code") : "";
				if (action.equals("1") || action.equals("2")) {
					String code = codeOf(r, "code");
					if (blank(r.get("custcode"))) {
						r.put("custcode", custCode);
					}
					st.contacts.put(code, withoutLocalKeys(r));
					echo.add(json(row("code", code, "mobilecode", mobileCode)));
				} else if (action.equals("3")) {
					st.contacts.remove(mobileCode);
					echo.add(json(row("code", mobileCode, "mobilecode", mobileCode)));
				} else if (!blank(mobileCode)) {
					st.attachments.put(mobileCode, withoutLocalKeys(r));
				}
			}
		}
		JsonObject res = success();
		res.getAsJsonArray("MainValues").add(json(row("code", custCode)));
		JsonObject contacts = new JsonObject();
		contacts.addProperty("Action", "1");
		contacts.add("Values", echo);
		res.getAsJsonArray("ItemValues").add(contacts);
		return res;
	}

	/** DelCust: removes the customer and its contacts, as the client does. */
	private static JsonObject deleteCustomer(Store st, List<Map<String, String>> main) {
		String code = main.isEmpty() ? null : main.get(0).get("code");
		st.customers.remove(code);
		st.contacts.values().removeIf(c -> c.get("custcode") != null && c.get("custcode").equals(code));
		return success();
	}

	/** AddFollow/EditFollow: upserts the follow-up, its attachment rows and their links. */
	private JsonObject saveFollow(Store st, List<Map<String, String>> main, JsonElement items) {
		Map<String, String> follow = main.isEmpty() ? row() : main.get(0);
		String followCode = null;
		if (!follow.isEmpty()) {
			followCode = codeOf(follow, "followcode");
			st.follows.put(followCode, withoutLocalKeys(follow));
		}
		for (JsonElement item : items == null || !items.isJsonArray() ? new JsonArray() : items.getAsJsonArray()) {
			for (Map<String, String> r : maps(item.getAsJsonObject().get("Values"))) {
				String code = r.get("code");
				if (!blank(code)) {
					st.attachments.put(code, withoutLocalKeys(r));
					if (followCode != null) {
						st.links.add(Arrays.asList(followCode, code));
					}
				}
			}
		}
		return success();
	}

	private String codeOf(Map<String, String> r, String key) {
		if (blank(r.get(key))) {
			r.put(key, "S" + Long.toString(System.currentTimeMillis(), 36) + codeSeq.incrementAndGet());
		}
		return r.get(key);
	}

	private static Map<String, String> withoutLocalKeys(Map<String, String> r) {
		Map<String, String> copy = new LinkedHashMap<String, String>(r);
		copy.keySet().removeAll(LOCAL_KEYS);
		return copy;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A JSON list of flat objects as maps with lower-case keys and string values. */
	private static List<Map<String, String>> maps(JsonElement list) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
					if (kv.getValue().isJsonPrimitive()) {
						map.put(kv.getKey().toLowerCase(), kv.getValue().getAsString());
					}
				}
				result.add(map);
			}
		}
		return result;
	}

	private static JsonObject json(Map<String, String> map) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> kv : map.entrySet()) {
			o.addProperty(kv.getKey(), kv.getValue());
		}
		return o;
	}

	private static JsonObject success() {
		JsonObject res = new JsonObject();
		res.addProperty("Result", 1);
		res.addProperty("ErrMsg", "");
		res.addProperty("TotalPage", 0);
		res.add("MainValues", new JsonArray());
		res.add("ItemValues", new JsonArray());
		return res;
	}

	private static JsonObject failure(String errMsg) {
		JsonObject res = success();
		res.addProperty("Result", 0);
		res.addProperty("ErrMsg", errMsg);
		return res;
	}

	// ---------------------------------------------------------------- http

	private void http(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			String fileKey = params.get("ftype") + "/" + params.get("fcode");
			if (path.endsWith("/KISCloud/AttachUpload.ashx")) {
				byte[] file = multipartFile(ex.getRequestBody().readAllBytes(),
						ex.getRequestHeaders().getFirst("Content-Type"));
				boolean ok = file != null && params.get("g3") != null && params.get("fcode") != null;
				if (ok) {
					Store st = store(params.get("g3"));
					synchronized (st) {
						st.files.put(fileKey, file);
					}
				}
				send(ex, 200, (ok ? "10" : "11").getBytes(StandardCharsets.UTF_8), "text/plain");
			} else if (path.endsWith("/KISCloud/AttachDownload.ashx")) {
				byte[] file = null;
				if (params.get("g3") != null) {
					Store st = store(params.get("g3"));
					synchronized (st) {
						file = st.files.get(fileKey);
					}
				}
				if (file == null) {
					send(ex, 404, new byte[0], "text/plain");
				} else {
					ex.getResponseHeaders().set("FILE-LEN", String.valueOf(file.length));
					send(ex, 200, file, "application/octet-stream");
				}
			} else if (path.equals("/download/smcrm.json")) {
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) {
					host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
				}
				JsonObject info = new JsonObject();
				info.addProperty("lastversion", version);
				info.addProperty("appurl", "http://" + host + "/download/SMCrm.apk");
				info.addProperty("appsize", String.format("%.1fM", apk == null ? 0 : apk.length / 1048576.0));
				info.addProperty("msg", "");
				send(ex, 200, info.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} else if (path.equals("/download/SMCrm.apk") && apk != null) {
				send(ex, 200, apk, "application/vnd.android.package-archive");
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** The bytes between the first blank line and the closing "\r\n--boundary". */
	private static byte[] multipartFile(byte[] body, String contentType) {
		String boundary = "*****";
		if (contentType != null && contentType.contains("boundary=")) {
			boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		}
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), false);
		int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), true);
		if (start < 0 || end < start + 4) {
			return null;
		}
		return Arrays.copyOfRange(body, start + 4, end);
	}

	private static int indexOf(byte[] hay, byte[] needle, boolean last) {
		int n = hay.length - needle.length;
		for (int k = 0; k <= n; k++) {
			int i = last ? n - k : k;
			if (Arrays.equals(hay, i, i + needle.length, needle, 0, needle.length)) {
				return i;
			}
		}
		return -1;
	}
}
