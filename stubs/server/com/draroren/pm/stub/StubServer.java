// Stand-in for the app's server (the hosts *.example in the code's URLs): a small HTTP server on 127.0.0.1 that the
// JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port) send every request to. It answers
// index.php?s=/Jmobile/<Controller>/<action>[/key/value...] in the app's envelope {"status","info","data"} from an
// in-memory store seeded from stubs/data/pm-seed.json (an empty list: status 0 "暂无数据"), and serves uploaded and
// stored files. HTTPS comes through CONNECT and is served with the certificate that the build makes
// (target/stub-tls.jks).
package com.draroren.pm.stub;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

	/** An endpoint: gets the request, returns its message (text) or the envelope's data, or throws Fail for status 0. */
	public interface Endpoint {
		Object handle(Req req) throws Fail;
	}

	public static class Fail extends Exception {
		public Fail(String info) {
			super(info);
		}
	}

	/** One request: host, controller, action, and the params from the path, the query and the form. */
	public static class Req {
		public String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, File> files = new LinkedHashMap<String, File>();

		public String get(String key) {
			return params.get(key);
		}

		public String need(String key) throws Fail {
			String value = params.get(key);
			if (value == null || value.trim().isEmpty()) {
				throw new Fail("缺少参数 " + key);
			}
			return value.trim();
		}

		public int page() {
			String page = params.get("page");
			return page == null || page.isEmpty() ? 1 : Integer.parseInt(page.trim());
		}
	}

	private static StubServer instance;

	public final Store store;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final ServerSocket serverSocket;
	private SSLContext tls;

	/** Starts the stand-in once on the proxy port the build sets; later calls reset its store. */
	public static synchronized StubServer start() {
		try {
			if (instance == null) {
				instance = new StubServer(Integer.getInteger("http.proxyPort", 18231));
			} else {
				instance.store.reset();
			}
			return instance;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private StubServer(int port) throws IOException {
		store = new Store(new File("stubs/data/pm-seed.json"));
		AccountEndpoints.register(this);
		ProjectEndpoints.register(this);
		NodeEndpoints.register(this);
		WorkEndpoints.register(this);
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stub-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Registers an endpoint under "Controller/action" (matched without case). */
	public void on(String controllerAction, Endpoint endpoint) {
		endpoints.put(controllerAction.toLowerCase(Locale.ROOT), endpoint);
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			Map<String, String> headers = readHeaders(in);
			String[] parts = requestLine.split(" ");
			if ("CONNECT".equals(parts[0])) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String host = parts[1].split(":")[0];
				SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(socket, host, 443, true);
				ssl.setUseClientMode(false);
				in = ssl.getInputStream();
				requestLine = readLine(in);
				headers = readHeaders(in);
				handle(requestLine, headers, in, ssl.getOutputStream(), host);
				ssl.close();
			} else {
				handle(requestLine, headers, in, socket.getOutputStream(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void handle(String requestLine, Map<String, String> headers, InputStream in, OutputStream out, String tlsHost)
			throws IOException {
		String[] parts = requestLine.split(" ");
		Req req = new Req();
		req.method = parts[0];
		String target = parts[1];
		if (target.startsWith("http://")) {
			target = target.substring(7);
			req.host = target.substring(0, target.indexOf('/'));
			target = target.substring(target.indexOf('/'));
		} else {
			req.host = tlsHost != null ? tlsHost : headers.get("host");
		}
		int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
		byte[] body = new byte[length];
		for (int read = 0; read < length;) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
		req.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		if (req.path.startsWith("/files/")) {
			File file = store.file(req.path.substring(7));
			if (file == null) {
				respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				respond(out, 200, "application/octet-stream", readAll(new FileInputStream(file)));
			}
			return;
		}
		String route = "";
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if ("s".equals(key)) {
				route = value;
			} else if (!key.isEmpty()) {
				req.params.put(key, value);
			}
		}
		String contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
		if (contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		// s=/Jmobile/<Controller>/<action>[/key/value...]
		String[] segments = route.replaceFirst("^/", "").split("/");
		String controllerAction = segments.length >= 3 ? segments[1] + "/" + segments[2] : route;
		for (int i = 3; i + 1 < segments.length; i += 2) {
			req.params.put(segments[i], segments[i + 1]);
		}
		Endpoint endpoint = endpoints.get(controllerAction.toLowerCase(Locale.ROOT));
		JSONObject envelope = new JSONObject(true);
		if (endpoint == null) {
			envelope.put("status", 0);
			envelope.put("info", "未知接口 " + controllerAction);
		} else {
			try {
				Object data;
				synchronized (store) {
					data = endpoint.handle(req);
				}
				if (data instanceof List && ((List<?>) data).isEmpty()) {
					throw new Fail("暂无数据"); // the screens show an empty list from status 0
				}
				envelope.put("status", 1);
				// A text answer is the endpoint's own message; anything else is data.
				envelope.put("info", data instanceof String ? data : "成功");
				if (!(data instanceof String)) {
					envelope.put("data", data);
				}
			} catch (Fail fail) {
				envelope.put("status", 0);
				envelope.put("info", fail.getMessage());
			}
		}
		respond(out, 200, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String name = between(head, "name=\"", "\"");
			String fileName = between(head, "filename=\"", "\"");
			if (fileName != null) {
				req.files.put(name, store.saveFile(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
			} else if (name != null) {
				req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String between(String text, String start, String end) {
		int from = text.indexOf(start);
		return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").trim(),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		for (String line; !(line = readLine(in)).isEmpty();) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return headers;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				KeyStore keyStore = KeyStore.getInstance("JKS");
				char[] password = "stubpass".toCharArray();
				keyStore.load(new FileInputStream(System.getProperty("stub.keyStore", "target/stub-tls.jks")), password);
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(keyStore, password);
				tls = SSLContext.getInstance("TLS");
				tls.init(keys.getKeyManagers(), null, null);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return tls;
	}
}
