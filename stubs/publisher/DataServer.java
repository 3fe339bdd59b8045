/*
 * A loopback HttpServer sends every path to handle. handle takes the last "data" field of a
 * form-encoded POST and checks it with the recursive Json scanner. It then lets the synchronized
 * store append it to the list and, if one was given, the file, whose earlier lines are loaded at
 * start. Port 0 picks a free port, so port() reads back the one actually bound.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data server (https://data.publisher.example/publish.php) that DataPublisher
 * posts to, which can't be had here. It listens on loopback, takes a POST whose form field "data"
 * holds a JSON object, stores it as one line (in the file it is given, else while it runs), and
 * answers with the header bl-status-val set to the record's number, 1, 2, ... A post without a
 * valid "data" gets 400 and no such header.
 *
 * Run: java stubs/publisher/DataServer.java PORT [FILE]
 */
public class DataServer {
	private final HttpServer server;
	private final List<String> records = new ArrayList<String>();
	private final File store;

	public DataServer(int port, File store) throws IOException {
		this.store = store;
		if (store != null && store.exists()) records.addAll(Files.readAllLines(store.toPath()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized List<String> records() {
		return new ArrayList<String>(records);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String data = null;
		if (exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		int status = 400;
		if (data != null && new Json(data).isObject()) {
			exchange.getResponseHeaders().add("bl-status-val", "" + store(data));
			status = 200;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private synchronized int store(String record) throws IOException {
		// One record a line: a newline inside the JSON text is only white space.
		record = record.replace('\r', ' ').replace('\n', ' ');
		records.add(record);
		if (store != null) {
			try (Writer out = new FileWriter(store, true)) {
				out.write(record + "\n");
			}
		}
		return records.size();
	}

	/** Checks that a text is one JSON object and nothing else. */
	private static class Json {
		private final String s;
		private int i = 0;

		Json(String s) {
			this.s = s;
		}

		boolean isObject() {
			try {
				space();
				if (s.charAt(i) != '{' || !value()) return false;
				space();
				return i == s.length();
			} catch (IndexOutOfBoundsException ex) {
				return false;
			}
		}

		private void space() {
			while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
		}

		private boolean value() {
			space();
			char c = s.charAt(i);
			if (c == '{') return members('}', true);
			if (c == '[') return members(']', false);
			if (c == '"') return string();
			for (String word : new String[]{"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return true;
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			return i > start && s.substring(start, i).matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
		}

		private boolean members(char close, boolean named) {
			i++;
			space();
			if (s.charAt(i) == close) {
				i++;
				return true;
			}
			while (true) {
				space();
				if (named) {
					if (s.charAt(i) != '"' || !string()) return false;
					space();
					if (s.charAt(i++) != ':') return false;
				}
				if (!value()) return false;
				space();
				char c = s.charAt(i++);
				if (c == close) return true;
				if (c != ',') return false;
			}
		}

		private boolean string() {
			i++;
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return true;
				if (c < ' ') return false;
				if (c == '\\') {
					char e = s.charAt(i++);
					if (e == 'u') {
						if (!s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) return false;
						i += 4;
					} else if ("\"\\/bfnrt".indexOf(e) < 0) {
						return false;
					}
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		DataServer server = new DataServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("Data server on http://127.0.0.1:" + server.port() + "/publish.php");
	}
}
