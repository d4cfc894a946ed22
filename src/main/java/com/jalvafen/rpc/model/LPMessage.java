/*
 * Holds a push message's numeric id, its text and the full payload map. The GCM service builds it,
 * and toJSON serializes it for the messageResponse call.
 */
package com.jalvafen.rpc.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A push message
 * 
 */
public class LPMessage {

	private final int messageId;
	private final String message;

	/**
	 * all fields of the message payload
	 */
	private final Map<String, String> data;

	public LPMessage(int messageId, String message, Map<String, String> data) {
		this.messageId = messageId;
		this.message = message;
		// The map is kept by reference, so later changes to the caller's map show up in toJSON.
		this.data = data;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Return the RPC form, without null fields
	 * @return the JSON object
	 */
	public JSONObject toJSON() throws JSONException {
		// messageId is always sent because an int cannot be null. message and data are left out
		// when they are null.
		return new JSONObject().put("messageId", messageId).putOpt("message", message)
				.putOpt("data", data != null ? new JSONObject(data) : null);
	}

}
