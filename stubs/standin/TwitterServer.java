// Stand-in for Twitter's OAuth 1.0a sign-in (http://localhost:8073/oauth/): request token, authentication page, access token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterServer {

	public static final int PORT = 8073;

	// request token -> callback, request token -> verifier once the user signed in
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/oauth/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public boolean issued(String accessToken) {
		return accessTokens.contains(accessToken);
	}

	/**
	 * No OAuth signature, consumer key or token secret is checked in this stub, whereas Twitter
	 * rejects requests whose signature does not verify.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		// OAuth parameters come in the Authorization header, the form body and the query
		Map<String, String> params = new HashMap<>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		read(params, header == null ? null : header.substring(6).replace("\"", ""), ",");
		read(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
		read(params, exchange.getRequestURI().getRawQuery(), "&");
		String token = params.get("oauth_token");
		String path = exchange.getRequestURI().getPath();
		String body = null;
		int status = 401;
		if (path.equals("/oauth/request_token") && params.containsKey("oauth_callback")) {
			token = UUID.randomUUID().toString();
			callbacks.put(token, params.get("oauth_callback"));
			body = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authenticate") && callbacks.containsKey(token)) {
			// the user signs in and allows the app: back to the app's callback with a verifier
			verifiers.put(token, UUID.randomUUID().toString());
			// Twitter first shows a sign-in and consent page, but this stub redirects at once for
			// any known request token.
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifiers.get(token));
			status = 302;
		} else if (path.equals("/oauth/access_token") && token != null && params.get("oauth_verifier") != null
				&& params.get("oauth_verifier").equals(verifiers.get(token))) {
			callbacks.remove(token);
			verifiers.remove(token);
			String accessToken = "4711-" + UUID.randomUUID();
			accessTokens.add(accessToken);
			body = "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=4711&screen_name=lerner";
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? status : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static void read(Map<String, String> params, String text, String separator) {
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split(separator)) {
				String[] keyValue = pair.trim().split("=", 2);
				params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
	}
}
