// Stands in for the DocumentMate web server (NetworkManager.URL_BASE: the .php scripts and the
// notice page) and for the store's details page (VersionManager.STORE_URL), on 127.0.0.1 only.
// Every reply is built from the files of a ServerState. Script replies have the shape
// NetworkManager.request parses: <result> with child elements, an <error> child on failure.
// Standalone: java -cp target/test-classes com.ixvato.standin.server.DocumentMateServer <data folder> [port]
package com.ixvato.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DocumentMateServer {
	public static final String BASE_PATH = "/documentmate/";
	public static final String STORE_PATH = "/store/apps/details";
	public static final String PACKAGE_NAME = "com.ixvato.documentmate";

	private final ServerState mState;
	private final HttpServer mServer;

	public DocumentMateServer(ServerState state, int port) throws IOException {
		mState = state;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext(BASE_PATH, this::handleScript);
		mServer.createContext(STORE_PATH, this::handleStore);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** A small published version and a few notices in English and Korean. */
	public static void seed(ServerState state) throws IOException {
		state.setPublishedVersion(PACKAGE_NAME, "1.0.1");
		state.addNotice("en", 1, "Welcome", "Open documents from your storage and annotate them.");
		state.addNotice("ko", 1, "환영합니다", "저장소의 문서를 열고 메모를 남겨 보세요.");
		state.addNotice("en", 2, "Version 1.0.1", "Saving annotated copies is faster.");
		state.addNotice("ko", 2, "1.0.1 버전", "메모한 문서를 더 빠르게 저장합니다.");
	}

	public static void main(String[] args) throws IOException {
		ServerState state = new ServerState(new File(args[0]));
		if (!new File(state.getDir(), "published.properties").exists()) {
			seed(state);
		}
		new DocumentMateServer(state, args.length > 1 ? Integer.parseInt(args[1]) : 18765).start();
	}

	private void handleScript(HttpExchange exchange) throws IOException {
		String script = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
		Map<String, String> params = readParams(exchange);
		String id = params.get("id");
		StringBuilder reply = new StringBuilder();
		switch (script) {
		case "get_board_index.php":
			if ("notice".equals(params.get("board"))) {
				element(reply, "notice", String.valueOf(mState.getNewestNoticeIndex()));
			} else {
				element(reply, "error", "unknown board");
			}
			break;
		case "receive_feedback.php":
			if (isEmpty(params.get("title")) || isEmpty(params.get("contents"))) {
				element(reply, "error", "title and contents are required");
			} else {
				mState.addFeedback(params.get("title"), params.get("contents"), params.get("name"), params.get("from"));
			}
			break;
		case "register_device.php":
			if (isEmpty(id)) {
				element(reply, "error", "no device id");
			} else {
				mState.registerDevice(id);
				element(reply, "id", id);
			}
			break;
		case "get_save_count.php":
		case "add_save_count.php":
			int count = isEmpty(id) ? -1 : script.startsWith("get") ? mState.getSaveCount(id) : mState.addSaveCount(id);
			if (count < 0) {
				element(reply, "error", "unknown device");
			} else {
				element(reply, "save_count", String.valueOf(count));
			}
			break;
		case "notice.php":
			StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><ul>");
			for (String[] notice : mState.getNotices(String.valueOf(params.get("lang")))) {
				page.append("<li><h3>").append(escape(notice[0])).append("</h3><p>").append(escape(notice[1])).append("</p></li>");
			}
			send(exchange, 200, "text/html", page.append("</ul></body></html>").toString());
			return;
		default:
			send(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
			return;
		}
		send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + reply + "</result>");
	}

	private void handleStore(HttpExchange exchange) throws IOException {
		String packageName = readParams(exchange).get("id");
		String version = packageName == null ? null : mState.getPublishedVersion(packageName);
		if (version == null) {
			send(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
		} else {
			send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>" + escape(packageName)
					+ "</title></head><body><h1>" + escape(packageName) + "</h1><div>Current Version <span itemprop=\"softwareVersion\"> "
					+ escape(version) + " </span></div></body></html>");
		}
	}

	/** The query's parameters and, for a POST, the form's. */
	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static void element(StringBuilder reply, String tag, String text) {
		reply.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
