/*
 * STAND-IN for the Twitter API server (api.twitter.com and its media host). The real service
 * cannot be reached here, so this is a small loopback HTTP server that does the work for the
 * calls twitter4j 4.0.7 makes for TwitterClient: OAuth request token, authenticate page, access
 * token, home timeline, status update, retweet, and the photos that statuses point at. Tokens and
 * statuses are kept in memory only.
 *
 * twitter4j is pointed at it by system properties only (a setting; main prints them), the app's
 * code is not changed for it:
 *   twitter4j.restBaseURL=http://127.0.0.1:PORT/1.1/
 *   twitter4j.oauth.requestTokenURL=http://127.0.0.1:PORT/oauth/request_token
 *   twitter4j.oauth.accessTokenURL=http://127.0.0.1:PORT/oauth/access_token
 *   twitter4j.oauth.authenticationURL=http://127.0.0.1:PORT/oauth/authenticate
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class TwitterApiServer {

	/** The account the authenticate page signs in. */
	public static final String SIGN_IN_USER = "wearer";

	private static final class Tweet {
		long id;
		String user;
		String text;
		Date createdAt = new Date();
		/** Id of the status whose photo this one shows; 0 for none. */
		long photo;
	}

	private static final class RequestToken {
		String callback;
		String verifier;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	private final Set<String> retweeted = new HashSet<String>();
	private long nextStatusId = 1000L;
	private HttpServer server;

	/** Starts a server on 127.0.0.1:port. */
	public static TwitterApiServer start(int port) throws IOException {
		final TwitterApiServer twitterApiServer = new TwitterApiServer();
		twitterApiServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		twitterApiServer.server.setExecutor(Executors.newCachedThreadPool());
		twitterApiServer.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					twitterApiServer.dispatch(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		twitterApiServer.server.start();
		return twitterApiServer;
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** Adds a status to the home timeline, as if a followed account had posted it now. */
	public synchronized long addTweet(String screenName, String text, boolean picture) {
		Tweet tweet = add(screenName, text);
		tweet.photo = picture ? tweet.id : 0L;
		return tweet.id;
	}

	private Tweet add(String screenName, String text) {
		Tweet tweet = new Tweet();
		tweet.id = nextStatusId++;
		tweet.user = screenName;
		tweet.text = text;
		tweets.add(tweet);
		return tweet;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		addParameters(params, exchange.getRequestURI().getRawQuery());
		addParameters(params, readBody(exchange.getRequestBody()));
		addAuthorization(params, exchange.getRequestHeaders().getFirst("Authorization"));

		synchronized (this) {
			if (path.startsWith("/media/")) {
				Tweet tweet = find(parseLong(path.substring("/media/".length()).replace(".jpg", "")));
				if (tweet == null || tweet.photo != tweet.id) {
					send(exchange, 404, "text/plain", "Not found");
				} else {
					exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
					send(exchange, 200, drawPhoto(tweet.id));
				}
			} else if (path.equals("/oauth/request_token")) {
				// No consumer key or OAuth signature is checked, so any request gets a new token,
				// unlike Twitter, which answers 401 to a request that is not signed or is badly
				// signed.
				RequestToken requestToken = new RequestToken();
				requestToken.callback = params.get("oauth_callback");
				String token = randomString();
				requestTokens.put(token, requestToken);
				send(exchange, 200, "text/html", "oauth_token=" + token + "&oauth_token_secret=" + randomString() + "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authenticate")) {
				// The page signs the user in and authorizes at once, then sends the browser back.
				String token = params.get("oauth_token");
				RequestToken requestToken = requestTokens.get(token);
				if (requestToken == null) {
					send(exchange, 401, "text/html", "<html><body>Unknown request token.</body></html>");
					return;
				}
				requestToken.verifier = randomString();
				String location = requestToken.callback + "?oauth_token=" + token + "&oauth_verifier=" + requestToken.verifier;
				exchange.getResponseHeaders().set("Location", location);
				send(exchange, 302, "text/html", "<html><body><a href=\"" + location + "\">Return to the app</a></body></html>");
			} else if (path.equals("/oauth/access_token")) {
				RequestToken requestToken = requestTokens.get(params.get("oauth_token"));
				if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(params.get("oauth_verifier"))) {
					send(exchange, 401, "text/plain", "Invalid request token or verifier.");
					return;
				}
				requestTokens.remove(params.get("oauth_token"));
				String token = randomString();
				accessTokens.put(token, SIGN_IN_USER);
				send(exchange, 200, "text/html", "oauth_token=" + token + "&oauth_token_secret=" + randomString() + "&screen_name=" + SIGN_IN_USER);
			} else if (path.startsWith("/1.1/")) {
				// The only check is that the access token was issued here; the request signature
				// and token secret are ignored, while Twitter verifies the signature.
				String user = accessTokens.get(params.get("oauth_token"));
				if (user == null) {
					sendError(exchange, 401, 89, "Invalid or expired token.");
				} else if (path.equals("/1.1/statuses/home_timeline.json")) {
					homeTimeline(exchange, params);
				} else if (path.equals("/1.1/statuses/update.json")) {
					// Any text is accepted, including a repeat of an earlier status or one over
					// the length limit, both of which Twitter refuses with an error.
					send(exchange, 200, "application/json", status(add(user, params.get("status"))));
				} else if (path.startsWith("/1.1/statuses/retweet/")) {
					retweet(exchange, user, parseLong(path.substring("/1.1/statuses/retweet/".length()).replace(".json", "")));
				} else {
					sendError(exchange, 404, 34, "Sorry, that page does not exist.");
				}
			} else {
				sendError(exchange, 404, 34, "Sorry, that page does not exist.");
			}
		}
	}

	/** Statuses newest first, page (from 1) of count (default 20). */
	private void homeTimeline(HttpExchange exchange, Map<String, String> params) throws IOException {
		// count has no upper bound here, while Twitter caps it at 200. page is honoured here,
		// though Twitter's v1.1 home timeline pages with since_id and max_id.
		int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		StringBuilder json = new StringBuilder("[");
		int from = tweets.size() - 1 - (page - 1) * count;
		for (int i = from; i >= 0 && i > from - count; i--) {
			json.append(i < from ? "," : "").append(status(tweets.get(i)));
		}
		send(exchange, 200, "application/json", json.append(']').toString());
	}

	/** Ok once per user and status; a second retweet of the same status answers 403. */
	private void retweet(HttpExchange exchange, String user, long id) throws IOException {
		Tweet original = find(id);
		if (original == null) {
			sendError(exchange, 404, 144, "No status found with that ID.");
		} else if (!retweeted.add(user + ":" + id)) {
			sendError(exchange, 403, 327, "You have already retweeted this Tweet.");
		} else {
			// The retweet is a plain status whose text starts with "RT @". It carries no
			// retweeted_status object, unlike Twitter's answer, which nests the original status.
			Tweet tweet = add(user, "RT @" + original.user + ": " + original.text);
			tweet.photo = original.photo;
			send(exchange, 200, "application/json", status(tweet));
		}
	}

	private Tweet find(long id) {
		for (Tweet tweet : tweets) {
			if (tweet.id == id) {
				return tweet;
			}
		}
		return null;
	}

	/** A status in the JSON shape of the v1.1 REST API (the fields twitter4j reads here). */
	private String status(Tweet tweet) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder json = new StringBuilder("{\"created_at\":\"").append(format.format(tweet.createdAt)).append('"');
		json.append(",\"id\":").append(tweet.id);
		json.append(",\"text\":").append(quote(tweet.text));
		// The user id is the screen name's hash code, where Twitter gives the account's own
		// numeric id.
		json.append(",\"user\":{\"id\":").append(tweet.user.hashCode()).append(",\"name\":").append(quote(tweet.user));
		json.append(",\"screen_name\":").append(quote(tweet.user)).append('}');
		json.append(",\"entities\":{");
		if (tweet.photo != 0L) {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + tweet.photo + ".jpg";
			int end = tweet.text.length();
			json.append("\"media\":[{\"id\":").append(tweet.photo).append(",\"type\":\"photo\",\"indices\":[").append(end).append(',').append(end);
			json.append("],\"sizes\":{}");
			for (String name : new String[] { "media_url", "media_url_https", "url", "expanded_url", "display_url" }) {
				json.append(",\"").append(name).append("\":").append(quote(url));
			}
			json.append("}]");
		}
		return json.append("}}").toString();
	}

	private static String quote(String value) {
		StringBuilder out = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/** A small JPEG made with the JDK; its colour differs from one status to the next. */
	private static byte[] drawPhoto(long id) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.6f, 0.9f));
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(Color.WHITE);
		graphics.fillOval(120, 80, 80, 80);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Adds the oauth_* pairs of an "OAuth k=\"v\", ..." header. */
	private static void addAuthorization(Map<String, String> params, String header) {
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] pair = part.trim().split("=", 2);
				params.put(decode(pair[0]), decode(pair[1].replace("\"", "")));
			}
		}
	}

	private static void addParameters(Map<String, String> params, String encoded) {
		if (encoded != null && encoded.length() > 0) {
			for (String part : encoded.split("&")) {
				String[] pair = part.split("=", 2);
				params.put(decode(pair[0]), pair.length > 1 ? decode(pair[1]) : "");
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			return -1L;
		}
	}

	private String randomString() {
		return Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
	}

	private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
		send(exchange, status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}");
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=utf-8");
		send(exchange, status, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** java twitterapi.TwitterApiServer PORT: runs until killed and prints the properties to set. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		start(port);
		String base = "http://127.0.0.1:" + port + "/";
		System.out.println("Twitter API stand-in listening on " + base);
		System.out.println("-Dtwitter4j.restBaseURL=" + base + "1.1/");
		System.out.println("-Dtwitter4j.oauth.requestTokenURL=" + base + "oauth/request_token");
		System.out.println("-Dtwitter4j.oauth.accessTokenURL=" + base + "oauth/access_token");
		System.out.println("-Dtwitter4j.oauth.authenticationURL=" + base + "oauth/authenticate");
	}
}
