/*
 * Robolectric tests of the options menu on the game selection screen. They inflate the menu the
 * activity declares, select an item as the system would, and then read the navigation bar's
 * dashboard or the host's top activity and recorded outside intents. gameSelection opens category
 * tile 1 from a fresh menu; select then lets one simulated second pass so page changes and
 * activity starts have finished.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	private static AppHost host;

	private static GameSelectionActivity gameSelection() {
		host = new AppHost();
		MenueActivity menu = host.startToMenu();
		AppHost.views(menu.getWindow().getDecorView(), MenueButtonView.class).get(1).findViewById(R.id.menueButtonImageView).performClick();
		return host.runUntilTop(GameSelectionActivity.class, 5_000);
	}

	/** Selects the item of the options menu the activity inflates, as the system does. */
	private static Dashboard select(Activity activity, int item) {
		// PopupMenu serves only as a source of an empty Menu for the activity to inflate its items
		// into; onOptionsItemSelected must report the item as handled.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
		host.run(1000);
		return ((BaseActivity) activity).getNavigationBar().getDashboard();
	}

	/** The caption of the dashboard's page, or null while the dashboard is hidden. */
	private static String page(Dashboard dashboard) {
		// Hiding the dashboard detaches it from its parent, so a null parent means no page is
		// shown.
		return dashboard.getParent() == null ? null : dashboard.getCaptionTextView().getText().toString();
	}

	@Test
	public void eachItemDoesItsJob() {
		GameSelectionActivity games = gameSelection();
		assertEquals("Spielanleitung", page(select(games, R.id.menu_manual)));
		assertEquals("Einstellungen", page(select(games, R.id.menu_settings)));
		assertEquals("Über", page(select(games, R.id.menu_about)));

		select(games, R.id.menu_volume);
		// The volume item leaves the app with the system sound settings action, which the host
		// records as its latest outside intent.
		assertEquals(Settings.ACTION_SOUND_SETTINGS, host.outsideIntents.get(host.outsideIntents.size() - 1).getAction());

		// In the unactivated app the favourites item shows the purchase alert and leaves the same
		// screen on top.
		select(games, R.id.menu_favorites);
		assertEquals(games.getString(R.string.inapp_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(games == host.top());

		// The start item returns to the main menu and destroys the game selection behind it rather
		// than keeping it on the stack.
		select(games, R.id.menu_start);
		assertTrue(host.top() instanceof MenueActivity);
		assertTrue(games.isDestroyed());
	}

	@Test
	public void manualSettingsAndAboutOpenTheDashboardSwitchItsPageOrHideIt() {
		GameSelectionActivity games = gameSelection();
		Dashboard dashboard = select(games, R.id.menu_settings);
		assertEquals("Einstellungen", page(dashboard));
		// Choosing the page already shown hides the dashboard; choosing a different page switches
		// to it without closing the dashboard first.
		assertEquals(null, page(select(games, R.id.menu_settings)));
		assertEquals("Über", page(select(games, R.id.menu_about)));
		assertEquals("Spielanleitung", page(select(games, R.id.menu_manual)));
		assertEquals(null, page(select(games, R.id.menu_manual)));
	}

	@Test
	public void favouritesOfTheFullVersionOpenTheFavouritesGames() {
		// Activation is stored before the screen is opened so the favourites item finds the full
		// version.
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		GameSelectionActivity games = gameSelection();
		select(games, R.id.menu_favorites);
		assertTrue(host.top() instanceof GameSelectionActivity);
		assertTrue(host.top() != games);
		// A new game selection instance is opened with the favourites as the selected category.
		assertEquals(Vocables.favoriten, CommunicationHelper.getSelectedCategory());
	}
}
