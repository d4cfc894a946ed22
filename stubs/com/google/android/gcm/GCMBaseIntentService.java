// Stand-in for Google's GCM client library (GCMBaseIntentService): handles the intents GCMServerStandIn starts.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Every received message goes to onMessage here, whereas the GCM library passes a
		// deleted-messages notice to onDeletedMessages instead.
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra("error")) {
			onError(context, intent.getStringExtra("error"));
		} else if (intent.hasExtra("unregistered")) {
			String regId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, regId);
		} else {
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
