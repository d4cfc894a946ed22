// Stand-in for the push service's JSON-RPC server (http://localhost:8072/rpc-api/), sends through GCMServerStandIn.
package standin;

import android.os.Bundle;

import com.google.android.gcm.GCMServerStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushServer {

	public static final int PORT = 8072;
	static final String CLIENT_KEY = "9c3e7a51d2f84b06ae17c5d90b3f6e28";

	private final Map<String, JSONObject> devices = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> data = new HashMap<>();
	private final List<Integer> receipts = new ArrayList<>();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/rpc-api/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer.put("jsonrpc", "2.0").put("id", request.opt("id"));
			JSONObject params = request.getJSONObject("params");
			JSONObject device = params.getJSONObject("device");
			String regId = device.getString("registrationId");
			String method = request.getString("method");
			if (!CLIENT_KEY.equals(params.optString("clientKey")))
				answer.put("error", error(-32001, "Unknown client key"));
			else if (method.equals("register"))
				devices.put(regId, device);
			else if (!devices.containsKey(regId))
				answer.put("error", error(-32002, "Unknown device"));
			else if (method.equals("unregister")) {
				devices.remove(regId);
				data.remove(regId);
			}
			else if (method.equals("messageResponse"))
				receipts.add(params.getJSONObject("message").getInt("messageId"));
			else if (method.equals("setData")) {
				JSONObject values = params.getJSONObject("data");
				for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
					String key = keys.next();
					data.computeIfAbsent(regId, k -> new HashMap<>()).put(key, values.getString(key));
				}
			}
			else
				answer.put("error", error(-32601, "Method not found"));
			if (!answer.has("error"))
				answer.put("result", true);
		} catch (Exception e) {
			answer = new JSONObject(Map.of("jsonrpc", "2.0", "error", error(-32600, "Invalid request")));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static JSONObject error(int code, String message) {
		return new JSONObject(Map.of("code", code, "message", message));
	}

	/** Sends the message to all registered devices. */
	public synchronized void send(int messageId, String message) {
		Bundle payload = new Bundle();
		payload.putString("lp:id", String.valueOf(messageId));
		payload.putString("lp:message", message);
		for (String regId : devices.keySet())
			GCMServerStandIn.send(regId, payload);
	}

	/** Registered devices by registration id, as sent with register. */
	public synchronized Map<String, JSONObject> getDevices() {
		return new LinkedHashMap<>(devices);
	}

	/** Data set for a device with setData. */
	public synchronized Map<String, String> getData(String regId) {
		return new HashMap<>(data.getOrDefault(regId, Map.of()));
	}

	/** Message ids confirmed with messageResponse, in order. */
	public synchronized List<Integer> getReceipts() {
		return new ArrayList<>(receipts);
	}
}
