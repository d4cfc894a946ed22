/*
 * Robolectric tests of the push path against StandIns, whose push server records devices, device
 * data and receipts. start launches the app to the menu and waits until exactly one device is
 * registered there. The tests then send a message, set device data and unregister, or run without
 * a server to reach the failure callbacks. The listener records each callback as a string in
 * calls, which the waits poll by size and the assertions check in order.
 */
package com.jalvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gcm.GCMRegistrar;
import com.jalvafen.rpc.model.LPDevice;

import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A synchronized list, because the waits read it while the listener callbacks append to it.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Successes add a fixed word and failures add their error text, so the assertions can match on
	 * either.
	 */
	private final LPPushClientListener listener = new LPPushClientListener() {
		public void deviceRegisteredSuccessfully(LPDevice device) {
			calls.add("registered");
		}

		public void deviceUnregisteredSuccessfully(LPDevice device) {
			calls.add("unregistered");
		}

		public void deviceRegistrationFailed(LPDevice device, String errorMessage) {
			calls.add(errorMessage);
		}

		public void deviceUnregistrationFailed(LPDevice device, String errorMessage) {
			calls.add(errorMessage);
		}

		public void gcmErrorOccurred(String errorId) {
			calls.add(errorId);
		}
	};

	private static AppHost start(StandIns standIns) {
		AppHost host = new AppHost();
		host.startToMenu();
		host.runUntil(() -> standIns.push.getDevices().size() == 1, 10_000);
		return host;
	}

	@Test
	public void aPushMessageShowsANotificationWhoseOpeningReportsTheReceipt() throws Exception {
		try (StandIns standIns = new StandIns()) {
			AppHost host = start(standIns);
			// Message id 7 and its text must come back in the notification and in the stored last
			// message id.
			standIns.push.send(7, "Neue Vokabeln warten!");
			ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
			host.runUntil(() -> notifications.size() == 1, 5_000);
			Notification notification = notifications.getNotification(0);
			assertEquals("Neue Vokabeln warten!", shadowOf(notification).getContentText());
			assertEquals(7, LPPushClient.getInstance().getLastMessageIdReceived(app));
			// Receiving a message alone sends no receipt; only opening the notification does.
			assertTrue(standIns.push.getReceipts().isEmpty());

			// Sending the content intent stands in for a tap on the notification.
			notification.contentIntent.send();
			host.runUntil(() -> standIns.push.getReceipts().equals(List.of(7)), 10_000);
			// After the receipt arrives, the menu activity is expected on top again within 60
			// seconds.
			host.runUntilTop(MenueActivity.class, 60_000);
		}
	}

	@Test
	public void deviceDetectionSetsDataAndUnregisteringLeavesTheServerThenGcm() throws Exception {
		try (StandIns standIns = new StandIns()) {
			AppHost host = start(standIns);
			LPPushClient.getInstance().setListener(listener);
			String regId = GCMRegistrar.getRegistrationId(app);
			LPPushClient.getInstance().startDeviceDetection(host.top());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The first EditText of the detection dialog takes the device name, which must reach
			// the server under lp:meta.
			AppHost.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Tablet Anna");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.runUntil(() -> "Tablet Anna".equals(standIns.push.getData(regId).get("lp:meta")), 10_000);

			LPPushClient.getInstance().unregisterDevice(app);
			// The wait is on GCM unregistration. By then the server must already have dropped the
			// device, which the next assertion checks.
			host.runUntil(() -> !GCMRegistrar.isRegistered(app), 10_000);
			assertTrue(standIns.push.getDevices().isEmpty());
			// Only one callback is expected, so the device detection and data step reports nothing
			// to the listener.
			assertEquals(List.of("unregistered"), calls);
		}
	}

	@Test
	public void failuresReachTheListenerAndAFailedRegistrationIsRepeatedAtTheNextStart() throws Exception {
		// No StandIns is open yet, so the registration at startup fails and the listener gets the
		// generic exception text.
		LPPushClient.getInstance().setListener(listener);
		AppHost host = new AppHost();
		host.startToMenu();
		host.runUntil(() -> calls.size() == 1, 10_000);
		assertEquals("Unexpected exception during device registration", calls.get(0));
		try (StandIns standIns = new StandIns()) {
			// Starting again with a server present repeats the registration, and this time it
			// succeeds as the second callback.
			host = start(standIns);
			host.runUntil(() -> calls.size() == 2, 10_000);
			assertEquals("registered", calls.get(1));
		}
		// a server that does not know the device answers an API error
		try (StandIns standIns = new StandIns()) {
			// After this error the device must still count as registered on the phone.
			LPPushClient.getInstance().unregisterDevice(app);
			host.runUntil(() -> calls.size() == 3, 10_000);
			assertTrue(calls.get(2).startsWith("API errors in unregistration response"));
			assertTrue(LPPushClient.getInstance().isDeviceRegistered(app));
		}
		// Delivers a GCM registration intent with an error extra straight to the app's
		// GCMIntentService, which passes the error id on to the listener.
		app.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(app, app.getPackageName() + ".GCMIntentService").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		host.runUntil(() -> calls.size() == 4, 10_000);
		assertEquals("SERVICE_NOT_AVAILABLE", calls.get(3));
	}
}
