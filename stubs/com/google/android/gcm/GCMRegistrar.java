// Stand-in for Google's GCM client library (GCMRegistrar): registration state per app, GCM service is GCMServerStandIn.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	public static void checkDevice(Context context) {
		// Only the API level is checked here, whereas the GCM library's checkDevice also throws
		// when the device lacks the package com.google.android.gsf.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	public static void checkManifest(Context context) {
		String service = context.getPackageName() + ".GCMIntentService";
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define service " + service);
		}
	}

	public static void register(Context context, String senderId) {
		GCMServerStandIn.register(context, senderId);
	}

	public static void unregister(Context context) {
		GCMServerStandIn.unregister(context, getRegistrationId(context));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
