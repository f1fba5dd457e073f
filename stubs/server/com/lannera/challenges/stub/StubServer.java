// Stand-in for the app's server (and, for twitter4j, Twitter's OAuth and REST calls): a small working replacement on 127.0.0.1.
package com.lannera.challenges.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Keeps users (e-mail, password, names, bio, avatar, Facebook id, Twitter name), issues tokens,
 * keeps each user's progress and achievements, and serves the catalogue (catalogue.json) changed
 * since a date. Run alone: java ... StubServer [port]; tests call ensureRunning().
 */
public class StubServer {

	/** What the server holds for one user. */
	static class Account {
		JsonObject user = new JsonObject();
		String password = "";
		JsonElement progress = empty(), achievements = empty();
		byte[] avatar;
	}

	/** A refused request: its HTTP code and the message the app shows. */
	static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final String TWITTER_NAME = "stub_tweeter";
	static final long TWITTER_ID = 4242;

	/** Every answer is made holding this; a test that holds it keeps the server from answering until it lets go. */
	public static final Object LOCK = new Object();
	private final List<Account> accounts = new ArrayList<>();
	private final JsonArray tweets = new JsonArray();
	private final JsonObject catalogue;
	private final String base;

	public StubServer(int port) throws IOException {
		catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		String base = configure(new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base);
		System.out.println("Server stand-in at " + base + " (start the app with -Dapi.url=" + base + ")");
	}

	/** Starts one server for the JVM unless api.url is already set; returns the base URL. */
	public static synchronized String ensureRunning() {
		if (System.getProperty("api.url") == null) {
			try {
				configure(new StubServer(0).base);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty("api.url");
	}

	/** Points the app, twitter4j and the Facebook stand-in at this server. */
	static String configure(String base) {
		System.setProperty("api.url", base);
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");
		System.setProperty("facebook.id", "1000");
		System.setProperty("facebook.first_name", "Fay");
		System.setProperty("facebook.last_name", "Book");
		System.setProperty("facebook.picture", base + "/social/picture.png");
		return base;
	}

	/****** Test helpers: they use the running server through HTTP ******/

	/** Registers an e-mail account and keeps progressJson (a GetProgressResponse) for it; returns its token. */
	public static String addUser(String email, String password, String progressJson) {
		JsonObject body = new JsonObject();
		body.addProperty("email", email);
		body.addProperty("password", password);
		String token = JsonParser.parseString(call("POST", "/user/register/", body.toString())).getAsJsonObject()
				.getAsJsonObject("user").get("token").getAsString();
		if (progressJson != null)
			call("POST", "/user/progress/?auth_token=" + token, progressJson);
		return token;
	}

	/** The account with this e-mail, Facebook id or Twitter name ({user, password, progress, achievements}), or null. */
	public static JsonObject account(String key) {
		String answer = call("GET", "/stub/account?key=" + key, null);
		return answer == null ? null : JsonParser.parseString(answer).getAsJsonObject();
	}

	/** The texts posted to Twitter's statuses/update. */
	public static List<String> tweets() {
		List<String> list = new ArrayList<>();
		for (JsonElement tweet : JsonParser.parseString(call("GET", "/stub/tweets", null)).getAsJsonArray())
			list.add(tweet.getAsString());
		return list;
	}

	private static String call(String method, String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ensureRunning() + path).openConnection();
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() != 200)
				return null;
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/****** The server ******/

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			synchronized (LOCK) {
				if (path.startsWith("/twitter/"))
					twitter(exchange, path.substring("/twitter".length()), form(body));
				else if (path.startsWith("/avatars/"))
					send(exchange, 200, "image/png", accounts.get(Integer.parseInt(path.replaceAll("\\D", ""))).avatar);
				else if (path.equals("/social/picture.png"))
					send(exchange, 200, "image/png", picture());
				else if (path.equals("/stub/account"))
					json(exchange, dump(find(query.get("key"))));
				else if (path.equals("/stub/tweets"))
					json(exchange, tweets);
				else
					json(exchange, app(exchange.getRequestMethod(), path, query,
							body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject()));
			}
		} catch (Failure f) {
			JsonObject error = new JsonObject();
			error.addProperty("status_code", String.valueOf(f.code));
			error.addProperty("status_description", f.getMessage());
			send(exchange, f.code, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject app(String method, String path, Map<String, String> query, JsonObject body) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status_code", "200");
		answer.addProperty("status_description", "OK");
		Account account;
		switch (path) {
		case "/user/register/":
			if (text(body, "email").isEmpty() || text(body, "password").isEmpty())
				throw new Failure(400, "E-mail and password are required");
			if (find(text(body, "email")) != null)
				throw new Failure(409, "This e-mail is already registered");
			account = create(body, "email", "sex", "firstname", "lastname");
			account.password = text(body, "password");
			answer.add("user", account.user);
			return answer;
		case "/user/login/":
			account = find(text(body, "email"));
			if (account == null || !account.password.equals(text(body, "password")))
				throw new Failure(401, "Wrong e-mail or password");
			answer.add("user", account.user);
			return answer;
		case "/user/facebook/":
		case "/user/twitter/":
			String key = path.contains("facebook") ? "facebook_id" : "twitter_screen_name";
			if (text(body, key).isEmpty())
				throw new Failure(400, "No account id");
			account = find(text(body, key));
			answer.add("user", (account != null ? account : create(body, key, "firstname", "lastname")).user);
			return answer;
		}
		account = null;
		for (Account a : accounts)
			if (a.user.get("token").getAsString().equals(query.get("auth_token")))
				account = a;
		if (account == null)
			throw new Failure(401, "Your session has expired, please log in again");
		switch (path) {
		case "/user/update/":
			for (String field : new String[] { "firstname", "lastname" })
				account.user.addProperty(field, text(body, field));
			account.user.addProperty("bio", query.getOrDefault("bio", ""));
			if (!text(body, "password").isEmpty())
				account.password = text(body, "password");
			answer.add("user", account.user);
			return answer;
		case "/user/photo/":
			account.avatar = Base64.getDecoder().decode(text(body, "image"));
			account.user.addProperty("image_url", base + "/avatars/" + accounts.indexOf(account) + ".png");
			answer.add("user", account.user);
			return answer;
		case "/user/progress/":
			if (method.equals("POST")) {
				account.progress = body.has("progress") ? body.get("progress") : empty();
				account.achievements = body.has("achievements") ? body.get("achievements") : empty();
			}
			answer.add("progress", account.progress);
			answer.add("achievements", account.achievements);
			return answer;
		case "/user/clear/":
			account.progress = empty();
			account.achievements = empty();
			return answer;
		case "/sync/challenge/":
		case "/sync/exercise/":
			String kind = path.contains("challenge") ? "challenges" : "exercises";
			String since = query.getOrDefault("date", "");
			JsonArray changed = new JsonArray();
			for (JsonElement item : catalogue.getAsJsonArray(kind))
				if (item.getAsJsonObject().get("updated").getAsString().compareTo(since) > 0)
					changed.add(item);
			answer.add(kind, changed);
			return answer;
		}
		throw new Failure(404, "Unknown request " + path);
	}

	/** OAuth 1.0a and the REST calls twitter4j makes; this plain stand-in signs in one account. */
	private void twitter(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
		switch (path) {
		// Answers fixed request tokens without checking the consumer key or the OAuth signature,
		// both of which Twitter verifies before issuing a request token.
		case "/oauth/request_token":
			send(exchange, 200, "text/plain", "oauth_token=request&oauth_token_secret=request-secret&oauth_callback_confirmed=true"
					.getBytes(StandardCharsets.UTF_8));
			return;
		// Redirects at once to the app's callback with a fixed verifier, where Twitter would first
		// show its sign-in page and let the user approve or refuse.
		case "/oauth/authenticate":
			exchange.getResponseHeaders().add("Location", "oauth://twitter?oauth_token=request&oauth_verifier=verifier");
			send(exchange, 302, "text/plain", new byte[0]);
			return;
		// Issues the same access token for the one account whatever request token or verifier
		// arrives, where Twitter checks both against the earlier steps.
		case "/oauth/access_token":
			send(exchange, 200, "text/plain", ("oauth_token=" + TWITTER_ID + "-access&oauth_token_secret=access-secret&user_id="
					+ TWITTER_ID + "&screen_name=" + TWITTER_NAME).getBytes(StandardCharsets.UTF_8));
			return;
		case "/1.1/users/show.json":
		case "/1.1/account/verify_credentials.json":
			json(exchange, twitterUser());
			return;
		// Keeps only the status text and accepts every post, including repeats and overlong texts
		// that Twitter refuses; the id counts posts from 1 and the creation time is fixed, unlike
		// Twitter's own ids and timestamps.
		case "/1.1/statuses/update.json":
			tweets.add(form.get("status"));
			JsonObject status = new JsonObject();
			status.addProperty("id", tweets.size());
			status.addProperty("text", form.get("status"));
			status.addProperty("created_at", "Thu Dec 17 12:00:00 +0000 2026");
			status.add("user", twitterUser());
			json(exchange, status);
			return;
		}
		throw new Failure(404, "Unknown request " + path);
	}

	private JsonObject twitterUser() {
		JsonObject user = new JsonObject();
		user.addProperty("id", TWITTER_ID);
		user.addProperty("name", TWITTER_NAME);
		user.addProperty("screen_name", TWITTER_NAME);
		// Points at this server's green square rather than an image on Twitter's own host.
		user.addProperty("profile_image_url", base + "/social/picture.png");
		user.addProperty("created_at", "Thu Dec 17 12:00:00 +0000 2026");
		return user;
	}

	private Account create(JsonObject body, String... fields) {
		Account account = new Account();
		for (String field : fields)
			account.user.addProperty(field, text(body, field));
		account.user.addProperty("active", "1");
		account.user.addProperty("token", UUID.randomUUID().toString());
		accounts.add(account);
		return account;
	}

	private Account find(String key) {
		for (Account account : accounts)
			for (String field : new String[] { "email", "facebook_id", "twitter_screen_name" })
				if (account.user.has(field) && account.user.get(field).getAsString().equals(key))
					return account;
		return null;
	}

	private static JsonObject dump(Account account) {
		if (account == null)
			throw new Failure(404, "No such account");
		JsonObject all = new JsonObject();
		all.add("user", account.user);
		all.addProperty("password", account.password);
		all.add("progress", account.progress);
		all.add("achievements", account.achievements);
		return all;
	}

	private static JsonObject empty() {
		JsonObject none = new JsonObject();
		none.add("challenges", new JsonArray());
		return none;
	}

	private static String text(JsonObject body, String field) {
		return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				String[] keyValue = pair.split("=", 2);
				values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		return values;
	}

	/** A plain green square (48 px), the picture of the social accounts. */
	private static byte[] picture() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, new Color(0x2E7D32).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void json(HttpExchange exchange, JsonElement json) throws IOException {
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
