/*
 * Drives the in-app purchase flow through the menu, the game selection, a game and the dashboard
 * under Robolectric, checking which tiles stay locked, which alerts appear and what lands in
 * shared preferences. Every test first gets an AppHost, either from start() or from a User, and
 * stores it in the static host, because press() and restore() run that host's clock and read its
 * top activity. press() either taps a tile or reuses an alert that is already open, checks the
 * alert title and accepts it. IabHelper.setStorePurchasedForTest makes the store report the
 * product as bought. Without that call, buying and restoring leave everything locked.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.vending.utils.IabHelper;

import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.core.buzzer.BuzzerActivity;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.StandIns;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Shared by all helpers and replaced on every start(). The third test sets it from a User
	 * instead, so the helpers run that user's host.
	 */
	private static AppHost host;

	private static MenueActivity start() {
		host = new AppHost();
		return host.startToMenu();
	}

	private static List<MenueButtonView> tiles(Activity activity) {
		return AppHost.views(activity.getWindow().getDecorView(), MenueButtonView.class);
	}

	/** Clicks the tile, or the latest alert's positive button, checking its title, and lets the store answer. */
	private static void press(MenueButtonView tile, int title) {
		// A null tile means the alert is already showing, for example after the login flow or
		// after a dashboard cell was tapped.
		if (tile != null) {
			tile.findViewById(R.id.menueButtonImageView).performClick();
		}
		// The title is read from the current top activity, so a wrong alert fails here before its
		// button is pressed.
		assertEquals(host.top().getString(title), title());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(500);
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Opens the dashboard, taps the settings cell (tag 1) and then the reset button for the in-app
	 * purchase. Each step runs the host clock so the page is in place before the next tap. The
	 * dashboard is returned so callers can check its wait screen and the restore alert.
	 */
	private static Dashboard restore(MenueActivity menu) {
		Dashboard dashboard = menu.getNavigationBar().getDashboard();
		menu.findViewById(R.id.navigationbar_dashboardImageView).performClick();
		host.run(1000);
		dashboard.findViewWithTag(1).performClick();
		host.run(1000);
		dashboard.findViewById(R.id.settings_reset_inapp_purchase).performClick();
		host.run(500);
		return dashboard;
	}

	@Test
	public void theUnpaidStoreKeepsEveryPurchaseAlertLockedAndRestoringFails() throws Exception {
		// This is set before start(). The second test shows that a completed purchase removes this
		// key, since it reads back the -1 default.
		SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "doi_source", 1);
		MenueActivity menu;
		// The login part runs inside the StandIns block and ends when the block closes. Everything
		// after it talks to the unpaid store.
		try (StandIns standIns = new StandIns()) {
			menu = start();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.server_add_serial_field) != null, 5_000);
			((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.server_add_serial_field)).setText("ios-1234");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.runUntil(() -> menu.getString(R.string.login_alert_platformWrong_title).equals(title()), 5_000);
			press(null, R.string.login_alert_platformWrong_title);
			// After the alert is dismissed the menu's wait screen must be hidden again, not left
			// covering the menu.
			assertEquals(View.GONE, menu.findViewById(R.id.screen_wait).getVisibility());
		}
		MenueButtonView tile = tiles(menu).get(0);
		// The store reports no purchase, so accepting the alert leaves the first menu tile locked.
		press(tile, R.string.inapp_alert_title);
		assertEquals(View.GONE, menu.findViewById(R.id.screen_wait).getVisibility());
		assertTrue(tile.getLockStatus());

		Dashboard dashboard = restore(menu);
		// With nothing bought, the restore alert shows the failure title.
		assertEquals(menu.getString(R.string.restore_title_fail), title());
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_screen_wait).getVisibility());
		// Tag 5 is the My Words cell. While locked it opens the same purchase alert as the tiles.
		dashboard.findViewWithTag(5).performClick();
		press(null, R.string.inapp_alert_title);
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_screen_wait).getVisibility());

		tiles(menu).get(1).findViewById(R.id.menueButtonImageView).performClick();
		GameSelectionActivity games = host.runUntilTop(GameSelectionActivity.class, 5_000);
		// Tile 3 of the game selection is one of the tiles locked in the free version.
		tile = tiles(games).get(3);
		press(tile, R.string.inapp_alert_title);
		assertEquals(View.GONE, games.findViewById(R.id.selection_screen_wait).getVisibility());
		assertTrue(tile.getLockStatus());
	}

	@Test
	public void aPaidStoreUnlocksTheFullVersionByBuyingAndByRestoring() {
		MenueActivity menu = start();
		String sku = menu.getString(R.string.in_app_product_id);
		// From now on the store answers that this SKU is bought, so accepting the alert unlocks.
		IabHelper.setStorePurchasedForTest(sku);
		tiles(menu).get(1).findViewById(R.id.menueButtonImageView).performClick();
		GameSelectionActivity games = host.runUntilTop(GameSelectionActivity.class, 5_000);
		// A 0 is written here and read back as the -1 default after the purchase, which shows the
		// purchase removes the key.
		SharedPreferencesUtils.putInt(games, "doi_source", 0);
		MenueButtonView tile = tiles(games).get(3);
		press(tile, R.string.inapp_alert_title);
		assertFalse(tile.getLockStatus());
		assertTrue(SharedPreferencesUtils.getBoolean(games, "is_activated", false));
		assertTrue(SharedPreferencesUtils.getBoolean(games, "is_activated_inapp", false));
		assertEquals(-1, SharedPreferencesUtils.getInt(games, "doi_source", -1));

		// a new installation: locked again, the store still knows the purchase
		SharedPreferencesUtils.putBoolean(menu, "is_activated", false);
		SharedPreferencesUtils.putBoolean(menu, "is_activated_inapp", false);
		// A new start simulates a fresh install. The purchase is registered again on the new host
		// before restoring.
		menu = start();
		IabHelper.setStorePurchasedForTest(sku);
		ImageView myWords = (ImageView) restore(menu).findViewWithTag(5);
		assertEquals(menu.getString(R.string.restore_title_success), title());
		assertFalse(tiles(menu).get(0).getLockStatus());
		assertTrue(SharedPreferencesUtils.getBoolean(menu, "is_activated_inapp", false));
		// After a successful restore, the My Words cell shows the bitmap named meinewoerter_gelb.
		assertTrue(((BitmapDrawable) myWords.getDrawable()).getBitmap().sameAs(BitmapUtils.getBitmap(menu, "meinewoerter_gelb")));
	}

	@Test
	public void aPurchaseFromAGameScreensDashboardEndsAsFromTheMenu() {
		// The User opens the game directly, and its host becomes the one the helpers use.
		User user = new User();
		host = user.host;
		BuzzerActivity game = user.openGame(1, 2, BuzzerActivity.class);
		Dashboard dashboard = game.getNavigationBar().getDashboard();
		game.findViewById(R.id.navigationbar_dashboardImageView).performClick();
		host.run(1000);
		dashboard.findViewWithTag(5).performClick();
		press(null, R.string.inapp_alert_title);
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_screen_wait).getVisibility());
		// The first attempt meets the unpaid store, so is_activated stays false.
		assertFalse(SharedPreferencesUtils.getBoolean(game, "is_activated", false));

		IabHelper.setStorePurchasedForTest(game.getString(R.string.in_app_product_id));
		dashboard.findViewWithTag(5).performClick();
		press(null, R.string.inapp_alert_title);
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_screen_wait).getVisibility());
		assertTrue(SharedPreferencesUtils.getBoolean(game, "is_activated", false));
		dashboard.findViewById(R.id.dashboard_dismissImageView).performClick();
		host.run(1000);
		game.onBackPressed();
		GameSelectionActivity games = host.runUntilTop(GameSelectionActivity.class, 5_000);
		// Back in the game selection, tile 3 is unlocked, just as after buying from the menu.
		assertFalse(tiles(games).get(3).getLockStatus());
	}
}
