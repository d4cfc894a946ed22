/*
 * Carries either the server's error object, whose text also becomes the exception message, or an
 * underlying cause, never both. getApiErrors tells the two cases apart.
 */
package com.jalvafen.rpc;

import org.json.JSONObject;

/**
 * 
 * Failed RPC call: either an error answer of the server or another failure
 * (the cause)
 * 
 */
public class LPRPCException extends Exception {

	/**
	 * the error answer of the server, null for other failures
	 */
	private final JSONObject apiErrors;

	public LPRPCException(JSONObject apiErrors) {
		// apiErrors must not be null, because toString is called on it to build the message.
		super(apiErrors.toString());
		this.apiErrors = apiErrors;
	}

	public LPRPCException(Throwable cause) {
		super(cause);
		this.apiErrors = null;
	}

	/**
	 * Return the error answer of the server
	 * @return the error object, or null if the call failed otherwise
	 */
	public JSONObject getApiErrors() {
		return apiErrors;
	}

}
