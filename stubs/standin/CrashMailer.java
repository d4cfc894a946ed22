// Stand-in for the crash mailer (http://partner.crashmailer.example/mailer/email.php, port 80 here by stubs/hosts): records posted reports.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashMailer {

	public static final int PORT = 80;

	/** Each posted report as its query, a line break and its body. */
	public final List<String> reports = new CopyOnWriteArrayList<>();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/mailer/email.php", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		boolean post = exchange.getRequestMethod().equals("POST");
		if (post) {
			reports.add(exchange.getRequestURI().getQuery() + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
		exchange.sendResponseHeaders(post ? 200 : 405, -1);
		exchange.close();
	}
}
