// Stand-in for the app service (https://api.trainer-backend.example/appservice/AppServiceHandler.ashx, port 443): a licence server that refuses every call.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenceServer {

	public static final int PORT = 443;

	private static final Pattern VALUE = Pattern.compile("<param><value><string>(.*?)</string>");

	/** Addresses someone tried to log in with: their accounts exist, but no password fits. */
	private final Set<String> accounts = ConcurrentHashMap.newKeySet();
	/** The calls received, as sent. */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	private HttpsServer server;

	public void start() throws Exception {
		char[] password = "stubstore".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/appservice/AppServiceHandler.ashx", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		calls.add(call);
		List<String> params = new ArrayList<>();
		for (Matcher m = VALUE.matcher(call); m.find(); )
			params.add(m.group(1));
		String answer;
		switch (call.replaceAll(".*<methodName>(.*)</methodName>.*", "$1")) {
			case "register":
				// no serial number is valid here
				answer = accounts.contains(params.get(0)) ? "mailAddressExisting" : "serialNumberWrong";
				break;
			case "login":
				accounts.add(params.get(0));
				answer = "accountWrong";
				break;
			case "isActivated":
				answer = params.get(1).equals("android") ? "notactivated" : "platformWrong";
				break;
			case "addSerialNumber":
				// a serial number that names another platform ("ios-...") is for that platform
				answer = params.get(1).matches("[A-Za-z]+-.*") && !params.get(1).toLowerCase().startsWith(params.get(2) + "-")
						? "platformWrong" : "serialNumberWrong";
				break;
			case "setScores":
				answer = "scoresNO";
				break;
			default:
				answer = "unknownMethod";
		}
		byte[] body = ("<?xml version=\"1.0\"?>\n<methodResponse><params><param><value><string>" + answer
				+ "</string></value></param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
