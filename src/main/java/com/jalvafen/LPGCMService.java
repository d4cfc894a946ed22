/*
 * Turns GCM callbacks into calls on the LPPushClient singleton and on the app. For an incoming
 * message, the extras become a string map, the message id is stored as the last one received, and
 * only then is the subclass's onMessage called with an LPMessage. Registration triggers a device
 * registration with the server, unregistration is only logged, and errors are passed to the push
 * client.
 */
package com.jalvafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalvafen.rpc.model.LPMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * GCM service base: passes registrations and errors to the LPPushClient and
 * each message as LPMessage to the app
 * 
 */
public abstract class LPGCMService extends GCMBaseIntentService {

	/**
	 * message fields in the GCM payload
	 */
	static final String LP_FIELD_MESSAGE_ID = "lp:id";
	/**
	 * The two lp keys are not removed from the payload, so they also appear in the data map handed
	 * to LPMessage.
	 */
	static final String LP_FIELD_MESSAGE = "lp:message";

	/**
	 * Called with each new message
	 * 
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 */
	protected abstract void onMessage(Context context, LPMessage message);

	@Override
	protected void onMessage(Context context, Intent intent) {
		// all payload fields are strings
		Bundle extras = intent.getExtras();
		// Every extra is copied, so the message's data holds the whole payload.
		Map<String, String> data = new HashMap<String, String>();
		for (String key : extras.keySet())
			data.put(key, extras.getString(key));
		// Integer.parseInt throws NumberFormatException when the id field is missing or not a
		// number, so such a message never reaches onMessage.
		LPMessage message = new LPMessage(Integer.parseInt(data.get(LP_FIELD_MESSAGE_ID)),
				data.get(LP_FIELD_MESSAGE), data);
		// The id is stored before the subclass runs, so it is recorded even if the subclass
		// callback throws.
		LPPushClient.getInstance().setLastMessageIdReceived(context, message.getMessageId());
		onMessage(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The registrationId argument is not passed on; registerDeviceWithServer gets only the
		// context.
		LPPushClient.getInstance().registerDeviceWithServer(context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(LPPushClient.LOG_TAG, "Device unregistered at GCM");
	}

	@Override
	protected void onError(Context context, String errorId) {
		LPPushClient.getInstance().gcmErrorOccurred(errorId);
	}

}
