// Stand-in for the GCM server: gives registration ids and delivers messages to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GCMServerStandIn {

	private static final Map<String, Context> apps = new HashMap<>();

	static void register(Context context, String senderId) {
		Intent intent = intent(context, GCMBaseIntentService.ACTION_REGISTRATION);
		// Only a null or empty sender id is refused here, whereas the GCM service answers
		// INVALID_SENDER for any sender it does not recognize.
		if (senderId == null || senderId.isEmpty()) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			String regId = UUID.randomUUID().toString();
			apps.put(regId, context.getApplicationContext());
			intent.putExtra("registration_id", regId);
		}
		context.startService(intent);
	}

	static void unregister(Context context, String regId) {
		apps.remove(regId);
		context.startService(intent(context, GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra("unregistered", context.getPackageName()));
	}

	/** Delivers a message payload to the app registered with regId. */
	public static void send(String regId, Bundle payload) {
		Context context = apps.get(regId);
		context.startService(intent(context, GCMBaseIntentService.ACTION_RECEIVE).putExtras(payload));
	}

	private static Intent intent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}
}
