/*
 * Describes a device for the push server. Its fields are final and set only by the constructors,
 * and toJSON turns it into the device object sent with every RPC call. Only registrationId, type
 * and environment are always filled in. The short constructor leaves the other fields null, and
 * toJSON then leaves them out.
 */
package com.jalvafen.rpc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A device as known to the server, identified by its GCM registration id
 * 
 */
public class LPDevice {

	private final String registrationId;
	private final LPDeviceType type;
	private final LPDeviceEnvironment environment;
	private final String alias;
	private final String model;
	private final String osVersion;
	private final String locale;

	/**
	 * UTC offset in seconds
	 */
	private final String timezone;

	public LPDevice(String registrationId, LPDeviceType type, LPDeviceEnvironment environment) {
		this(registrationId, type, environment, null, null, null, null, null);
	}

	public LPDevice(String registrationId, LPDeviceType type, LPDeviceEnvironment environment,
			String alias, String model, String osVersion, String locale, String timezone) {
		this.registrationId = registrationId;
		this.type = type;
		this.environment = environment;
		this.alias = alias;
		this.model = model;
		this.osVersion = osVersion;
		this.locale = locale;
		this.timezone = timezone;
	}

	/**
	 * Return the RPC form, without null fields
	 * @return the JSON object
	 */
	public JSONObject toJSON() throws JSONException {
		// type and environment are converted with toString, so the enum constant names go on the
		// wire, for example Android and Production. A null type or environment throws here.
		return new JSONObject().put("registrationId", registrationId)
				.put("type", type.toString()).put("environment", environment.toString())
				.putOpt("alias", alias).putOpt("model", model).putOpt("osVersion", osVersion)
				.putOpt("locale", locale).putOpt("timezone", timezone);
	}

}
