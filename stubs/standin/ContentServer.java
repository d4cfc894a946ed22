// Stand-in for the app's content server (http://localhost:8071/): serves the files of a folder, e.g. extension/worditems.zip.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

	public static final int PORT = 8071;

	private final File root;
	private final Map<String, Integer> requests = new ConcurrentHashMap<>();
	private HttpServer server;

	public ContentServer() {
		this(new File("stubs/content"));
	}

	public ContentServer(File root) {
		this.root = root;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Number of requests for a path such as "/extension/worditems.zip". */
	public int getRequestCount(String path) {
		return requests.getOrDefault(path, 0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.merge(path, 1, Integer::sum);
		File file = new File(root, path);
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
