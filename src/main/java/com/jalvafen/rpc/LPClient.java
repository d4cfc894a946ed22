/*
 * Each public method names one server method and funnels into call. call builds a JSON-RPC 2.0
 * request, posts it to the server URL and checks the reply for an error member. Every failure,
 * from building the JSON through I/O to parsing, surfaces as an LPRPCException holding the cause.
 * A reply that carries an error object surfaces as an LPRPCException holding that object. The
 * result member of a reply is never read, so the methods return nothing.
 */
package com.jalvafen.rpc;

import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 
 * JSON-RPC 2.0 client of the Little Postman server, one HTTP POST per call
 * 
 */
public class LPClient {

	/**
	 * server URL
	 */
	private final String server;

	/**
	 * client key, sent with each call
	 */
	private final String clientKey;

	/**
	 * id of the last request
	 */
	private int requestId;

	/**
	 * Nothing is checked here. A malformed URL only fails on the first call, wrapped in an
	 * LPRPCException.
	 */
	public LPClient(String server, String clientKey) {
		this.server = server;
		this.clientKey = clientKey;
	}

	public void register(LPDevice device) throws LPRPCException {
		call("register", device, null, null);
	}

	public void unregister(LPDevice device) throws LPRPCException {
		call("unregister", device, null, null);
	}

	public void messageResponse(LPDevice device, LPMessage message) throws LPRPCException {
		call("messageResponse", device, message, null);
	}

	public void setData(LPDevice device, Map<String, String> data) throws LPRPCException {
		call("setData", device, null, data);
	}

	/**
	 * Perform a call with the params clientKey, device and, if not null,
	 * message or data
	 */
	private void call(String method, LPDevice device, LPMessage message, Map<String, String> data)
			throws LPRPCException {
		JSONObject error;
		try {
			// putOpt drops null values, so a null clientKey, message or data leaves that key out
			// instead of sending JSON null. A null device fails inside the try and becomes an
			// LPRPCException.
			JSONObject params = new JSONObject().putOpt("clientKey", clientKey)
					.put("device", device.toJSON())
					.putOpt("message", message != null ? message.toJSON() : null)
					.putOpt("data", data != null ? new JSONObject(data) : null);
			// The id is pre-incremented, so the first request carries id 1, the second id 2, and
			// so on for the lifetime of this client. The body is encoded as UTF-8 with the members
			// jsonrpc, id, method and params.
			byte[] request = new JSONObject().put("jsonrpc", "2.0").put("id", ++requestId)
					.put("method", method).put("params", params).toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
			// With setDoOutput the connection sends the request as a POST body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			// getInputStream throws on an HTTP error status, so such replies become a cause-based
			// LPRPCException rather than an API error.
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8");
			// The \A delimiter matches only at the start of the input, so next returns the whole
			// body as one token. An empty body makes next throw, which the catch turns into an
			// LPRPCException.
			String response = in.useDelimiter("\\A").next();
			in.close();
			// optJSONObject returns null when error is absent or is not an object, and that counts
			// as success.
			error = new JSONObject(response).optJSONObject("error");
		} catch (Exception e) {
			throw new LPRPCException(e);
		}
		// This is thrown outside the try so that the catch-all above does not rewrap the API error
		// as a cause.
		if (error != null)
			throw new LPRPCException(error);
	}

}
