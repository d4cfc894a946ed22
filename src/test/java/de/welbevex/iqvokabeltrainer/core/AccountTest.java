/*
 * Robolectric tests of account flows driven through the dashboard: login, registration, double
 * opt-in activation, serial number entry and score sync. Each runs against StandIns, whose licence
 * server refuses and records every call as request text. Helpers open a dashboard cell by tag,
 * type into fields, and wait for an alert with a given title before pressing one of its buttons.
 * Assertions check the sequence of alerts, the recorded request bodies and that is_activated stays
 * false. One test runs without StandIns to reach the generic error.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openCell or by the test itself, and needed by alert(int, int) to run the app.
	 */
	private AppHost host;
	/**
	 * Valid only after openCell, because type and the field lookups search inside it.
	 */
	private Dashboard dashboard;

	/** Starts the app and taps the dashboard cell with the given tag. */
	private MenueActivity openCell(int cell) {
		host = new AppHost();
		MenueActivity menu = host.startToMenu();
		// Tapping the navigation bar icon opens the dashboard that the next line fetches.
		menu.findViewById(R.id.navigationbar_dashboardImageView).performClick();
		dashboard = menu.getNavigationBar().getDashboard();
		// findViewWithTag compares with equals, so the int is boxed and must match an Integer tag
		// on the cell.
		dashboard.findViewWithTag(cell).performClick();
		return menu;
	}

	/**
	 * Looks the field up in the dashboard, not in the activity, and fails with a
	 * NullPointerException if the id is not there.
	 */
	private void type(int id, String text) {
		((TextView) dashboard.findViewById(id)).setText(text);
	}

	/**
	 * Returns the most recent AlertDialog that Robolectric has seen, or null before any dialog has
	 * appeared.
	 */
	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the app until the latest alert has the given title, then presses its button. */
	private void alert(int title, int button) {
		String expected = app.getString(title);
		// String.valueOf turns a null title into the text null, so an untitled dialog simply fails
		// to match instead of throwing.
		host.runUntil(() -> alert() != null && expected.equals(String.valueOf(shadowOf(alert()).getTitle())), 20_000);
		// Button 0 means wait only, which leaves the dialog open for the test to inspect or fill.
		if (button != 0) {
			alert().getButton(button).performClick();
			// Runs the app briefly so the click's handlers finish before the test goes on.
			host.run(100);
		}
	}

	/**
	 * Fills every registration text field, with the same password twice. Gender and terms are left
	 * to each test, because clicking the terms box again unticks it.
	 */
	private void fillRegistration(String mail, String password) {
		type(R.id.server_register_first_name, "Anna");
		type(R.id.server_register_last_name, "Berg");
		type(R.id.server_register_mail, mail);
		type(R.id.server_register_password, password);
		type(R.id.server_register_password2, password);
		type(R.id.server_register_product_number, "1234-5678");
	}

	@Test
	public void loginAndRegistrationFromTheDashboardAreRefusedWithTheirAlerts() throws Exception {
		try (StandIns standIns = new StandIns()) {
			openCell(7);
			type(R.id.server_unlock_mail, "anna@example.org");
			type(R.id.server_unlock_password, "geheim123");
			dashboard.findViewById(R.id.server_unlock_login_button).performClick();
			alert(R.string.login_alert_accountWrong_title, DialogInterface.BUTTON_NEGATIVE);

			fillRegistration("anna@example.org", "geheim123");
			dashboard.findViewById(R.id.server_register_female).performClick();
			dashboard.findViewById(R.id.server_register_accept_terms).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			// The positive button of the mail-exists alert leaves the registration form, so its
			// mail field is gone afterwards.
			alert(R.string.register_alert_mailAddressExisting_title, DialogInterface.BUTTON_POSITIVE);
			assertNull(dashboard.findViewById(R.id.server_register_mail));

			// Returns to the form from the unlock view for a second attempt with another address.
			dashboard.findViewById(R.id.server_unlock_register).performClick();
			fillRegistration("ben@example.org", "geheim123");
			dashboard.findViewById(R.id.server_register_male).performClick();
			dashboard.findViewById(R.id.server_register_accept_terms).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			alert(R.string.register_alert_serialNumberWrong_title, 0);
			// Three licence calls were made: the login, the first registration and this one, whose
			// request carries the new address.
			assertEquals(3, standIns.licence.calls.size());
			assertTrue(standIns.licence.calls.get(2).contains("<string>ben@example.org</string>"));
			assertFalse(SharedPreferencesUtils.getBoolean(app, "is_activated", false));
		}
	}

	@Test
	public void doubleOptInAlertChecksActivationAgainAndTheSerialNumberIsRefused() throws Exception {
		try (StandIns standIns = new StandIns()) {
			// A stored doi_source makes startup show the double opt-in alert, and by the later
			// check the key must be gone, which reads as the default -1.
			SharedPreferencesUtils.putInt(app, "doi_source", 1);
			host = new AppHost();
			host.startToMenu();
			alert(R.string.register_alert_sendDoubleOptIn_title, DialogInterface.BUTTON_POSITIVE);
			// Confirming the opt-in alert checks activation again, and the refusal shows the
			// not-activated alert with a serial field.
			alert(R.string.login_alert_notActivated_title, 0);
			assertEquals(-1, SharedPreferencesUtils.getInt(app, "doi_source", -1));

			((TextView) alert().findViewById(R.id.server_add_serial_field)).setText("1234-5678");
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After the serial number is refused, the neutral button brings back the not-activated
			// alert.
			alert(R.string.login_alert_serialNumberWrong_title, DialogInterface.BUTTON_NEUTRAL);
			alert(R.string.login_alert_notActivated_title, 0);
			// Call 1 is the serial number submission, which follows the activation check in call
			// 0.
			assertTrue(standIns.licence.calls.get(1).contains("<string>1234-5678</string>"));
			assertFalse(SharedPreferencesUtils.getBoolean(app, "is_activated", false));
		}
	}

	@Test
	public void scoreSyncOfTheActivatedAppSendsThePointsAndShowsTheRefusal() throws Exception {
		try (StandIns standIns = new StandIns()) {
			// Only the stored flag is set; no activation takes place on the server.
			SharedPreferencesUtils.putBoolean(app, "is_activated", true);
			openCell(3);
			// 15 points for category 1 in the buzzer game type. The request must then carry 2, 15
			// and 240 as consecutive i4 values.
			SettingsManager.setPointsForCategory(1, 15, SettingsManager.GameType.buzzer);
			dashboard.findViewById(R.id.myPoints_sync_ImageView).performClick();
			alert(R.string.scores_alert_sync_start_title, DialogInterface.BUTTON_POSITIVE);
			alert(R.string.scores_alert_sync_unspecifiedError_title, 0);
			// Matches XML-RPC value elements in the recorded request body, in this exact order.
			assertTrue(standIns.licence.calls.get(0).contains("<value><i4>2</i4></value><value><i4>15</i4></value><value><i4>240</i4></value>"));
		}
	}

	@Test
	public void formsCheckTheirFieldsBeforeSending() throws Exception {
		try (StandIns standIns = new StandIns()) {
			openCell(7);
			dashboard.findViewById(R.id.server_unlock_login_button).performClick();
			// Empty login fields are refused locally with the general login alert.
			alert(R.string.login_alert_title, DialogInterface.BUTTON_NEUTRAL);

			dashboard.findViewById(R.id.server_unlock_register).performClick();
			// The mail address has no top-level part, which is used to reach the mail alert once a
			// gender is chosen.
			fillRegistration("anna@example", "geheim123");
			dashboard.findViewById(R.id.server_register_accept_terms).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			// No gender is chosen yet, so the general registration alert comes before the mail
			// check.
			alert(R.string.register_alert_title, DialogInterface.BUTTON_NEUTRAL);

			dashboard.findViewById(R.id.server_register_female).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			alert(R.string.register_alert_mail_title, DialogInterface.BUTTON_NEUTRAL);

			type(R.id.server_register_mail, "anna@example.org");
			type(R.id.server_register_password2, "geheim124");
			dashboard.findViewById(R.id.server_register_button).performClick();
			alert(R.string.register_alert_password2_title, DialogInterface.BUTTON_NEUTRAL);
			// A password mismatch also clears the first password field.
			assertEquals("", ((TextView) dashboard.findViewById(R.id.server_register_password)).getText().toString());

			fillRegistration("anna@example.org", "geheim1");
			dashboard.findViewById(R.id.server_register_button).performClick();
			// A seven-character password gets the password alert.
			alert(R.string.register_alert_password_title, DialogInterface.BUTTON_NEUTRAL);

			fillRegistration("anna@example.org", "geheim12");
			// Clicking the terms box a second time unticks it, so the eight-character password
			// gets past the password check but the form is refused again.
			dashboard.findViewById(R.id.server_register_accept_terms).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			alert(R.string.register_alert_title, DialogInterface.BUTTON_NEUTRAL);
			// None of the refusals so far reached the licence server.
			assertTrue(standIns.licence.calls.isEmpty());

			dashboard.findViewById(R.id.server_register_male).performClick();
			dashboard.findViewById(R.id.server_register_accept_terms).performClick();
			dashboard.findViewById(R.id.server_register_button).performClick();
			alert(R.string.register_alert_serialNumberWrong_title, 0);
			// The male choice is sent as the text herr.
			assertTrue(standIns.licence.calls.get(0).contains("<string>herr</string>"));
		}
	}

	@Test
	public void registrationWithoutTheServerShowsAnErrorNotAWrongSerialNumber() {
		// No StandIns is open here, so the server cannot be reached and the generic error alert
		// must appear instead of the serial-number one.
		openCell(7);
		dashboard.findViewById(R.id.server_unlock_register).performClick();
		fillRegistration("anna@example.org", "geheim123");
		dashboard.findViewById(R.id.server_register_female).performClick();
		dashboard.findViewById(R.id.server_register_accept_terms).performClick();
		dashboard.findViewById(R.id.server_register_button).performClick();
		alert(R.string.register_alert_unspecifiedError_title, 0);
		assertEquals(app.getString(R.string.register_alert_unspecifiedError), shadowOf(alert()).getMessage());
	}
}
