package com.jalvafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.jalvafen.rpc.LPClient;
import com.jalvafen.rpc.LPRPCException;
import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPDeviceEnvironment;
import com.jalvafen.rpc.model.LPDeviceType;
import com.jalvafen.rpc.model.LPMessage;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * Entry point for initializing Little Postman client API
 * 
 */
public class LPPushClient {

	/**
	 * TAG for log messages
	 */
	static final String LOG_TAG = "JalvaFen";

	/**
	 * preferences
	 */
	private static final String LP_PREFS = "com.jalvafen";
	private static final String LP_PREF_LASTMESSAGEID = "lastmessageid";
	
	/**
	 * meta field
	 */
	private static final String LP_FIELD_META = "lp:meta";
	
	/**
	 * this client instance
	 */
	private static final LPPushClient instance = new LPPushClient();

	/**
	 * Sender identifier
	 */
	private String senderId;

	/**
	 * Client key
	 */
	private String clientKey;

	/**
	 * Little Postman server URL
	 */
	private String server = "https://api.push-service.example/rpc-api/";
	
	/**
	 * Deployment environment
	 */
	private LPDeviceEnvironment environment = LPDeviceEnvironment.Production;

	/**
	 * Initialized
	 */
	private boolean initialized;
	
	/**
	 * the RPC client instance
	 */
	private LPClient client;

	/**
	 * the client listener
	 */
	private WeakReference<LPPushClientListener> listener = new WeakReference<LPPushClientListener>(
			null);

	/**
	 * executor for registration and messaging
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Constructor
	 */
	private LPPushClient() {
	}

	/**
	 * Initialize using information from context
	 * 
	 * @param context
	 *            the context
	 * @param assetName the name of the asset file containing the configuration
	 */
	public void initWithConfiguration(Context context, String assetName) {
		
		// A second call returns here, so the configuration is read only once per process, even if
		// the first parse failed.
		if (initialized)
			return;
		
		// The flag is set before parsing, so a failed or partial parse is not retried by a later
		// call.
		initialized = true;
		
		// parse the configuration
		InputStream in = null;
		try {

			in = context.getAssets().open(assetName);

			// set up namespace-aware parsing
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// The config elements may carry namespace prefixes, so the parser reports local names.
			factory.setNamespaceAware(true);

			// use parser
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the XML declaration.
			xpp.setInput(in, null);

			// parser variables
			int eventType = xpp.getEventType();
			String lastType = null;
			
			// parse configuration chunk by chunk
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The first attribute is used as the key whatever its name, e.g. <config
					// name="com.jalvafen.sender_id">.
					if (xpp.getName().equals("config") == true)
						lastType = xpp.getAttributeValue(0);
				} else if (eventType == XmlPullParser.END_TAG) {
					// Any closing tag clears the key, so text after </config> is not assigned to
					// it.
					lastType = null;
				} else if (eventType == XmlPullParser.TEXT) {
					// Only text directly inside a config element is used; text elsewhere is
					// ignored.
					if (lastType != null) {
						if (lastType.equals("com.jalvafen.sender_id")) {
							senderId = xpp.getText();
						} else if (lastType.equals("com.jalvafen.client_key")) {
							clientKey = xpp.getText();
						} else if (lastType.equals("com.jalvafen.environment")) {
							String environment = xpp.getText();
							// Only an exact match with the Development name selects it; any other
							// value, including surrounding whitespace, gives Production.
							if (environment.equals(LPDeviceEnvironment.Development.toString()))
								this.environment = LPDeviceEnvironment.Development;
							else
								this.environment = LPDeviceEnvironment.Production;
						} else if (lastType.equals("com.jalvafen.server")) {
							// Without this entry the built-in default server stays in use.
							this.server = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Any parse or I/O error is only printed; fields keep their defaults or the values
			// read so far, and the client below is still built.
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		
		Log.d("JalvaFen", "Initialized");
		Log.d("JalvaFen", "- sender id=" + getSenderId());
		// the client key is a secret and is not written to the log
		Log.d("JalvaFen", "- client key=" + (clientKey != null ? "***" : null));
		Log.d("JalvaFen", "- environment=" + getEnvironment());
		Log.d("JalvaFen", "- server=" + server);
		
		// The RPC client is created only here, after parsing, so it uses the configured server and
		// key.
		client = new LPClient(server, clientKey);

	}

	/**
	 * Return sender id
	 * @return the sender id
	 */
	public String getSenderId() {
		return senderId;
	}

	/**
	 * Return environment
	 * @return the environment
	 */
	public LPDeviceEnvironment getEnvironment() {
		return environment;
	}
	
	/**
	 * Get instance
	 * 
	 * @return the instance
	 */
	public static LPPushClient getInstance() {
		// The single instance is created when the class loads and is shared by all callers.
		return instance;
	}

	/**
	 * Set a listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setListener(LPPushClientListener listener) {
		// Held weakly, so the caller must keep its own reference or the callbacks stop once the
		// listener is collected.
		this.listener = new WeakReference<LPPushClientListener>(listener);
	}

	/**
	 * Perform some sanity checks, such as making sure that the Android platform
	 * supports GCM and that the proper permissions have been added to the app
	 * manifest.
	 * 
	 * This method should only be called once on launch
	 * 
	 * @param context
	 *            current context
	 */
	public void performSanityChecks(Context context) {
		// Both checks signal failure by throwing rather than by a return value.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
	}

	/**
	 * Check if device is registered
	 * 
	 * @param context
	 *            current context
	 */
	public boolean isDeviceRegistered(Context context) {
		// Both a GCM registration and a confirmed server registration are required.
		return GCMRegistrar.isRegistered(context) && GCMRegistrar.isRegisteredOnServer(context);
	}

	/**
	 * Register device at the server and at GCM, also check existing (or
	 * previous) registration for consistency
	 * 
	 * @param context
	 *            current context
	 */
	public void registerDevice(Context context) {
		// Without a GCM registration there is no id yet, so this call only starts GCM registration
		// and does not contact the server.
		if (GCMRegistrar.isRegistered(context) == false) {
			GCMRegistrar.register(context, getSenderId());
			return;
		}
		// Reached only when GCM registration exists but the server has not confirmed it.
		if (GCMRegistrar.isRegisteredOnServer(context) == false) {
			registerDeviceWithServer(context);
			return;
		}
		// device is actually registered
	}

	/**
	 * Unregister device from the Little Postman server and at GCM.
	 * 
	 * @param context
	 *            the current context
	 */
	public void unregisterDevice(Context context) {
		// Server unregistration comes first; after it succeeds the task calls this method again,
		// which then takes the GCM branch.
		if (GCMRegistrar.isRegisteredOnServer(context) == true) 
			unregisterDeviceWithServer(context, GCMRegistrar.getRegistrationId(context));
		else if (GCMRegistrar.isRegistered(context) == true) 
			GCMRegistrar.unregister(context);
	}

	/**
	 * Notify server that message has been received. Please call this method
	 * from the {@link GCMBaseIntentService#onMessage(Context, Intent)} method
	 * or the {@link BroadcastReceiver#onReceive(Context, Intent)}, depending on
	 * the architecture of the app.
	 * 
	 * @param context
	 *            the context
	 * @param msg
	 *            the message that has been received by the GCM framework
	 */
	public void notifyMessageHasBeenReceived(Context context, LPMessage msg) {
		notifyMessageWithMessageIdHasBeenReceived(context, msg.getMessageId());
	}

	/**
	 * Notify server that message has been received, but use only the message id
	 * 
	 * @param context
	 *            the context
	 * @param messageId
	 *            the message id
	 */
	public void notifyMessageWithMessageIdHasBeenReceived(Context context, int messageId) {
		if (isDeviceRegistered(context)) 
			sendMessageResponse(context, messageId);
		else
			Log.e(LOG_TAG, "Cannot send message response when device is not registered");
	}
	
	/**
	 * Set device data on Little Postman server
	 * @param ctx the context
	 * @param data the data
	 */
	public void setData(Context ctx, Map<String,String> data) {
		if (isDeviceRegistered(ctx))
			setDataOnServer(ctx, data);
		else
			Log.e(LOG_TAG, "Cannot set data when device is not registered");
	}
	
	/**
	 * Start device detection using a simple GUI interface
	 * @param ctx the context
	 */
	public void startDeviceDetection(final Context ctx) {
		
		// prepare alert
		final EditText input = new EditText(ctx);
		// The entered text is sent as the meta field even when empty, and only if the device is
		// registered.
		new AlertDialog.Builder(ctx).setTitle("Device Detection")
				.setMessage("Please enter your identifier").setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						Map<String, String> data = new HashMap<String, String>();
						data.put(LP_FIELD_META, value);
						setData(ctx, data);
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
		
	}
	
	/**
	 * Set the last message id received, e.g. to avoid processing the same message twice
	 * @param ctx the context
	 * @param messageId the last message id
	 */
	protected void setLastMessageIdReceived(Context ctx, int messageId) {
		// Mode 0 keeps the preferences private to the app.
		SharedPreferences prefs = ctx.getSharedPreferences(LP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(LP_PREF_LASTMESSAGEID, messageId);
		edit.commit();
	}
	
	/**
	 * Get the last message id received, e.g. to avoid processing the same message twice
	 * @param ctx the context
	 * @return the last message id
	 */
	protected int getLastMessageIdReceived(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(LP_PREFS, Context.MODE_PRIVATE);
		// Returns -1 when no message id has been stored yet.
		return prefs.getInt(LP_PREF_LASTMESSAGEID, -1);		
	}
	
	/**
	 * Signal GCM error to listener via callback
	 * @param errorId the error id
	 */
	protected void gcmErrorOccurred(String errorId) {
		// A collected or unset listener makes the callback a no-op.
		synchronized (listener) {
			LPPushClientListener currentListener = listener.get();
			if (currentListener != null)
				currentListener.gcmErrorOccurred(errorId);
		}
	}

	/**
	 * The actual registration method. It uses the executor to run the RPC
	 * call.
	 * 
	 * @param context
	 *            the current context
	 */
	void registerDeviceWithServer(final Context context) {

		// The registration id is read on the calling thread before the task is queued.
		final String registrationId = GCMRegistrar.getRegistrationId(context);

		Log.d(LOG_TAG, "registering device");

		// The executor has one thread, so queued RPC calls run one at a time in submission order.
		executor.submit(new Runnable() {

			@Override
			public void run() {

				// The last field is the current UTC offset in seconds, daylight saving included,
				// e.g. UTC+2 gives 7200000 ms / 1000 = "7200".
				LPDevice device = new LPDevice(registrationId,
						LPDeviceType.Android, getEnvironment(), null,
						android.os.Build.MODEL,
						android.os.Build.VERSION.RELEASE, Locale.getDefault()
								.toString(), String.valueOf(TimeZone
								.getDefault().getOffset(
										System.currentTimeMillis()) / 1000));

				try {
					
					client.register(device);
					Log.d(LOG_TAG, "Device registration successful");
					
					// The server flag is set only after a successful call, so a failed
					// registration is attempted again by registerDevice.
					GCMRegistrar.setRegisteredOnServer(context, true);

					synchronized (listener) {
						LPPushClientListener currentListener = listener.get();
						if (currentListener != null)
							currentListener.deviceRegisteredSuccessfully(device);
					}

				} catch (LPRPCException ex) {
					
					String message;
					
					// Non-null API errors mean the server answered with errors; otherwise the
					// failure has another cause.
					if (ex.getApiErrors() != null) {
						message = "API errors in registration response: " + ex.getApiErrors();
					} else {
						message = "Unexpected exception during device registration";
					}
					
					Log.e(LOG_TAG, message, ex);
					
					synchronized (listener) {
						LPPushClientListener currentListener = listener.get();
						if (currentListener != null)
							currentListener.deviceRegistrationFailed(device, message);
					}
					
				}
			}
		});

	}

	/**
	 * The actual unregistration method. It uses the executor to run the RPC
	 * call.
	 * 
	 * @param context
	 *            the current context
	 * @param registrationId
	 *            the GCM registration id of the device
	 */
	void unregisterDeviceWithServer(final Context context,
			final String registrationId) {

		Log.d(LOG_TAG, "unregistering device");

		executor.submit(new Runnable() {

			@Override
			public void run() {

				LPDevice device = new LPDevice(registrationId,
						LPDeviceType.Android, getEnvironment());

				try {
					
					client.unregister(device);
					Log.d(LOG_TAG, "Device unregistration successful");
					
					// The flag is cleared before unregisterDevice is called, so that call
					// unregisters at GCM instead of queuing another server call.
					GCMRegistrar.setRegisteredOnServer(context, false);
					
					// make sure that device is also unregistered at GCM
					unregisterDevice(context);
					
					synchronized (listener) {
						LPPushClientListener currentListener = listener.get();
						if (currentListener != null)
							currentListener.deviceUnregisteredSuccessfully(device);
					}

				} catch (LPRPCException ex) {
					
					String message;
					
					if (ex.getApiErrors() != null) {
						message = "API errors in unregistration response: " + ex.getApiErrors();
					} else {
						message = "Unexpected exception during device unregistration";
					}
					
					Log.e(LOG_TAG, message, ex);
					
					synchronized (listener) {
						LPPushClientListener currentListener = listener.get();
						if (currentListener != null)
							currentListener.deviceUnregistrationFailed(device, message);
					}
					
				}
			}
		});

	}

	/**
	 * The actual send message response method. It uses the executor to run
	 * the RPC call.
	 * 
	 * @param context
	 *            the current context
	 * @param messageId
	 *            the message id
	 */
	void sendMessageResponse(final Context context, final int messageId) {

		final String registrationId = GCMRegistrar.getRegistrationId(context);

		Log.d(LOG_TAG, "sending message response");

		executor.submit(new Runnable() {

			@Override
			public void run() {

				try {
					// Only the message id is sent; the other message fields stay null.
					client.messageResponse(new LPDevice(registrationId,
							LPDeviceType.Android, getEnvironment()),
							new LPMessage(messageId, null, null));					
					Log.d(LOG_TAG, "Message response sending successful");
				} catch (LPRPCException ex) {
					
					if (ex.getApiErrors() != null) {
						Log.e(LOG_TAG, "API errors while sending message response: " + ex.getApiErrors());
					} else {
						Log.e(LOG_TAG, "Unexpected exception when sending message response", ex);
					}					
					
				}
			}
		});

	}
	
	/**
	 * The actual set data method. It uses the executor to run
	 * the RPC call.
	 * 
	 * @param context
	 *            the current context
	 * @param data the data
	 */
	void setDataOnServer(final Context context,
			final Map<String,String> data) {

		// The registration id is captured before queuing, so the task uses the id current at call
		// time.
		final String registrationId = GCMRegistrar.getRegistrationId(context);

		Log.d(LOG_TAG, "setting device data");

		executor.submit(new Runnable() {

			@Override
			public void run() {

				try {
					client.setData(new LPDevice(registrationId,
							LPDeviceType.Android, getEnvironment()),
							data);					
					Log.d(LOG_TAG, "Setting data successful");
				} catch (LPRPCException ex) {
					
					if (ex.getApiErrors() != null) {
						Log.e(LOG_TAG, "API errors while setting device data: " + ex.getApiErrors());
					} else {
						Log.e(LOG_TAG, "Unexpected exception when setting device data", ex);
					}					
					
				}
			}
		});

	}
	
}
