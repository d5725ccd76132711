/*
 * Stand-in for the mobile API that Services calls at Services.URL, which these machines can't
 * reach: a small working replacement on the JDK's HTTP server and org.json, serving only the two
 * calls the app makes. POST getLogin checks an e-mail and password against the accounts it was
 * started with and issues a new random token; POST insertWeightAndFitness accepts that token for
 * that user id and keeps every weight and fitness entry it receives, for the run to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileApi {

	private final HttpServer server;
	private final List<String> emails = new ArrayList<String>();
	private final List<String> passwords = new ArrayList<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> weights = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> fitness = new HashMap<String, List<JSONObject>>();
	private final List<String> logins = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	/** Starts on 127.0.0.1 with a free port; the arguments are e-mail, password, e-mail, ... */
	public static MobileApi start(String... accounts) throws IOException {
		return new MobileApi(accounts);
	}

	private MobileApi(String... accounts) throws IOException {
		for (int i = 0; i + 1 < accounts.length; i += 2) {
			emails.add(accounts[i]);
			passwords.add(accounts[i + 1]);
			weights.put(id(i / 2), new ArrayList<JSONObject>());
			fitness.put(id(i / 2), new ArrayList<JSONObject>());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/apis/mobile_api/getLogin", this::getLogin);
		server.createContext("/apis/mobile_api/insertWeightAndFitness", this::insertWeightAndFitness);
		server.start();
	}

	/** The value for Services.URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/apis/mobile_api/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The e-mails of every login request received, in order. */
	public synchronized List<String> logins() {
		return new ArrayList<String>(logins);
	}

	public synchronized List<JSONObject> weights(String email) {
		return new ArrayList<JSONObject>(weights.get(id(emails.indexOf(email))));
	}

	public synchronized List<JSONObject> fitness(String email) {
		return new ArrayList<JSONObject>(fitness.get(id(emails.indexOf(email))));
	}

	private static String id(int index) {
		return String.valueOf(index + 1);
	}

	private synchronized void getLogin(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject user = read(exchange).getJSONObject("user");
			String email = user.optString("email");
			logins.add(email);
			int index = emails.indexOf(email);
			if (index < 0) {
				answer.put("code", 404).put("msg", "No account for " + email);
			} else if (!passwords.get(index).equals(user.optString("password"))) {
				answer.put("code", 401).put("msg", "Wrong password");
			} else {
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				StringBuilder token = new StringBuilder();
				for (byte b : bytes) {
					token.append(String.format("%02x", b));
				}
				tokens.put(id(index), token.toString());
				answer.put("code", 200).put("msg", "Welcome " + email)
						.put("authentication_token", token.toString()).put("userId", index + 1);
			}
		} catch (JSONException e) {
			answer = error(e);
		}
		write(exchange, answer);
	}

	private synchronized void insertWeightAndFitness(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject user = read(exchange).getJSONObject("user");
			String id = user.optString("id");
			String token = tokens.get(id);
			if (token == null || !token.equals(user.optString("authentication_token"))) {
				answer.put("code", 401).put("msg", "Invalid authentication token");
			} else {
				int saved = keep(user.optJSONObject("weight"), weights.get(id))
						+ keep(user.optJSONObject("fitness"), fitness.get(id));
				answer.put("code", 200).put("msg", "Saved " + saved + " entries");
			}
		} catch (JSONException e) {
			answer = error(e);
		}
		write(exchange, answer);
	}

	/** Appends the entries of an object keyed "0", "1", ... in key order; returns how many. */
	private static int keep(JSONObject entries, List<JSONObject> into) throws JSONException {
		if (entries == null) {
			return 0;
		}
		for (int i = 0; i < entries.length(); i++) {
			into.add(entries.getJSONObject(String.valueOf(i)));
		}
		return entries.length();
	}

	private static JSONObject error(JSONException e) {
		try {
			return new JSONObject().put("code", 400).put("msg", "Bad request: " + e.getMessage());
		} catch (JSONException impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	private static JSONObject read(HttpExchange exchange) throws IOException, JSONException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			throw new JSONException("POST expected");
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}

	private static void write(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
