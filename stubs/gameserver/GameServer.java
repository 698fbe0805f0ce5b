/*
 * Stand-in for the game's server that AccountSession talks to (not part of this project):
 * a plain HTTP server on 127.0.0.1 keeping accounts, sessions, achievements, data slots and
 * score records in memory. Point the config keys url_sess and url_users at base()+"/sess" and
 * base()+"/users".
 *
 * Requests are form posts (or GET queries). A request without "app" asks for a session token,
 * answered as the bare token. Every other answer is: int error code (0 = ok), the data, then the
 * account line "key:value;..." as UTF. The kind of request is told by the parameters it carries.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
	public static final int WRONG_PASSWORD = 4;
	public static final int LOGIN_TAKEN = 5;
	public static final int BAD_REQUEST = 9;
	public static final int NO_SESSION = 12;

	static final class Account {
		final int id;
		String login;
		String password;
		byte[] achievements = new byte[0];
		final Map<Integer, byte[]> slots = new HashMap<>();

		Account(int id, String login, String password) {
			this.id = id;
			this.login = login;
			this.password = password;
		}
	}

	static final class Record {
		final int id;
		final String table;
		final String login;
		int score;

		Record(int id, String table, String login, int score) {
			this.id = id;
			this.table = table;
			this.login = login;
			this.score = score;
		}
	}

	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final List<Record> records = new ArrayList<>();
	private int nextId = 1;

	public GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account account(String login) {
		return accounts.get(login);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String query = ex.getRequestURI().getRawQuery();
		String text = body.length > 0 ? new String(body, "UTF-8") : query == null ? "" : query;
		byte[] answer;
		synchronized (this) {
			answer = answer(parse(text));
		}
		ex.sendResponseHeaders(200, answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private static Map<String, String> parse(String text) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private byte[] answer(Map<String, String> p) throws IOException {
		if (!p.containsKey("app")) {
			String token = Long.toHexString(System.nanoTime()) + nextId++;
			sessions.put(token, null);
			return token.getBytes("UTF-8");
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		String token = p.get("session");
		if (token == null || !sessions.containsKey(token)) {
			out.writeInt(NO_SESSION);
			return buffer.toByteArray();
		}
		Account account = sessions.get(token);
		String login = p.get("login");
		String password = p.get("password");
		if (login != null && password != null && p.containsKey("get_achievements")) {
			// login: the password comes as the hex digest of session token and password
			Account known = accounts.get(login);
			if (known == null || !matchesDigest(password, token + known.password)) {
				out.writeInt(WRONG_PASSWORD);
				return buffer.toByteArray();
			}
			sessions.put(token, known);
			merge(known, p.get("achievements"));
			out.writeInt(0);
			out.writeInt(known.achievements.length);
			out.write(known.achievements);
			account = known;
		} else if (login != null && password != null) {
			// registration; the account seed (0 before there is an account) follows the password
			if (accounts.containsKey(login)) {
				out.writeInt(LOGIN_TAKEN);
				return buffer.toByteArray();
			}
			account = new Account(nextId++, login, password.endsWith("0") ? password.substring(0, password.length() - 1) : password);
			merge(account, p.get("achievements"));
			accounts.put(login, account);
			sessions.put(token, account);
			out.writeInt(0);
		} else if (account == null) {
			out.writeInt(NO_SESSION);
			return buffer.toByteArray();
		} else if (p.containsKey("index") && p.containsKey("data")) {
			account.slots.put(leadingInt(p.get("index")), decode(p.get("data")));
			out.writeInt(0);
		} else if (p.containsKey("index")) {
			byte[] data = account.slots.getOrDefault(leadingInt(p.get("index")), new byte[0]);
			out.writeInt(0);
			out.writeInt(data.length);
			out.write(data);
		} else if (p.containsKey("achievements")) {
			merge(account, p.get("achievements"));
			out.writeInt(0);
			out.writeInt(account.achievements.length);
			out.write(account.achievements);
		} else if (p.containsKey("table_id")) {
			List<Record> rows = table(p.get("table_id"));
			int offset = leadingInt(p.getOrDefault("top_offset", "0"));
			int count = leadingInt(p.getOrDefault("top_count", "10"));
			List<Record> shown = rows.subList(Math.min(offset, rows.size()), Math.min(offset + count, rows.size()));
			out.writeInt(0);
			out.writeInt(shown.size());
			for (Record r : shown) {
				out.writeUTF((rows.indexOf(r) + 1) + "|" + r.login + "|" + r.score + "|" + r.id);
			}
		} else if (p.get("action") != null && p.get("action").length() > 8) {
			// a score record: the data follows the action
			out.writeInt(0);
			out.writeUTF(submit(decode(p.get("action"))));
		} else {
			out.writeInt(0);
		}
		out.writeUTF("user_id:" + account.id + ";account:" + (account.id * 7919) + ";login_time_delta:0;");
		return buffer.toByteArray();
	}

	private List<Record> table(String name) {
		List<Record> rows = new ArrayList<>();
		for (Record r : records) {
			if (r.table.equals(name)) {
				rows.add(r);
			}
		}
		rows.sort((a, b) -> b.score - a.score);
		return rows;
	}

	// record: int 4, int game, UTF table, UTF login, int score, int record id, UTF digest
	private String submit(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
		in.readInt();
		in.readInt();
		String table = in.readUTF();
		String login = in.readUTF();
		int score = in.readInt();
		int id = in.readInt();
		Record record = null;
		for (Record r : records) {
			if (r.id == id) {
				record = r;
			}
		}
		if (record == null) {
			record = new Record(nextId++, table, login, score);
			records.add(record);
		} else {
			record.score = Math.max(record.score, score);
		}
		List<Record> rows = table(table);
		return record.id + "|" + (rows.indexOf(record) + 1) + "|" + rows.size() + "|" + rows.get(0).score;
	}

	// the version text the client appends may follow the last value
	private static int leadingInt(String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^-?[0-9]+").matcher(text.trim());
		return m.find() ? Integer.parseInt(m.group()) : 0;
	}

	private static void merge(Account account, String encoded) {
		if (encoded == null) {
			return;
		}
		byte[] bits = decode(encoded);
		byte[] merged = new byte[Math.max(bits.length, account.achievements.length)];
		for (int i = 0; i < merged.length; i++) {
			merged[i] = (byte) ((i < bits.length ? bits[i] : 0) | (i < account.achievements.length ? account.achievements[i] : 0));
		}
		account.achievements = merged;
	}

	// Base64 data; whatever the client appends after it (version text) is cut off.
	private static byte[] decode(String text) {
		int end = 0;
		while (end < text.length() && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(text.charAt(end)) >= 0) {
			end++;
		}
		String b64 = text.substring(0, end);
		int pad = b64.indexOf('=');
		b64 = pad >= 0 ? b64.substring(0, (pad + 3) / 4 * 4) : b64.substring(0, b64.length() / 4 * 4);
		return Base64.getDecoder().decode(b64);
	}

	// the client's digest: MD5 hex of session token and password
	private static boolean matchesDigest(String sent, String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return sent.toLowerCase().startsWith(hex.toString());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
