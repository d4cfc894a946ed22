/*
 * Robolectric tests of the main menu: tile captions, points and locks, the total in the navigation
 * bar, the rating prompt and the advertisement. Every call to start creates a new AppHost, which
 * stands for a fresh app launch. Shared preferences such as appStartsCount and the activation
 * flags carry over between starts within a test, and each launch increments the start count it
 * finds.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MenueTest {

	/**
	 * Replaced on every start, so run and runUntilTop always act on the most recent launch.
	 */
	private static AppHost host;

	private static MenueActivity start() {
		host = new AppHost();
		return host.startToMenu();
	}

	/**
	 * A missing dialog gives null, so the rating test can compare captions on starts where no
	 * prompt appears.
	 */
	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void tilesShowPointsAndLocksAndTheOpenCategoryLeadsToGameSelection() {
		MenueActivity menu = start();
		// Points are set after the menu exists; the 100 ms run lets the tiles refresh. The
		// navigation bar then shows 15 + 10 = 25 out of the menu's maximum of 1920.
		SettingsManager.setPointsForCategory(1, 15, SettingsManager.GameType.buzzer);
		SettingsManager.setPointsForCategory(3, 10, SettingsManager.GameType.puzzle);
		host.run(100);
		List<MenueButtonView> tiles = AppHost.views(menu.getWindow().getDecorView(), MenueButtonView.class);

		assertEquals(9, tiles.size());
		assertEquals("Essen & Trinken", text(tiles.get(1), R.id.menueButtonCaptionTextView));
		assertEquals("15", text(tiles.get(1), R.id.menueButton_currentPointstextView));
		assertEquals("240", text(tiles.get(1), R.id.menueButton_maxPointsTextView));
		assertEquals("25 von 1920", text(menu.getWindow().getDecorView(), R.id.navigationBar_pointstextView));
		// Only the tile with ID 1 is unlocked before activation.
		for (MenueButtonView tile : tiles) {
			assertEquals(tile.getID() != 1, tile.getLockStatus());
		}

		// Tile 0 is locked, so tapping it shows the purchase alert. The negative button closes the
		// alert so the next tap reaches the open tile.
		tiles.get(0).findViewById(R.id.menueButtonImageView).performClick();
		assertEquals(menu.getString(R.string.inapp_alert_title), title(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		tiles.get(1).findViewById(R.id.menueButtonImageView).performClick();
		host.runUntilTop(GameSelectionActivity.class, 5_000);
		assertEquals("Essen & Trinken", CommunicationHelper.getSelectedCategory());

		// Activation is read at launch, so a new start is needed before every tile shows as
		// unlocked.
		SharedPreferencesUtils.putBoolean(menu, "is_activated", true);
		menu = start();
		for (MenueButtonView tile : AppHost.views(menu.getWindow().getDecorView(), MenueButtonView.class)) {
			assertFalse(tile.getLockStatus());
		}
	}

	@Test
	public void ratingPromptOnStartsTwoSixNineThenEveryThirdUntilRatedOrNever() {
		String caption = RuntimeEnvironment.getApplication().getString(R.string.rate_caption);
		// Each stored value is one less than the count because the launch increments it. The
		// prompt shows on starts 2, 6 and 9 and then on every third start (12), but not on 5 or
		// 10.
		int[] counts = {2, 5, 6, 9, 10, 12};
		boolean[] shown = {true, false, true, true, false, true};
		for (int i = 0; i < counts.length; i++) {
			SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "appStartsCount", counts[i] - 1);
			ShadowAlertDialog.reset();
			start();
			assertEquals("start " + counts[i], shown[i], caption.equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		}
		// Declining the last prompt turns it off for good. Stored 14 makes the next start number
		// 15, which would otherwise be a prompt start, yet no dialog appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "appStartsCount", 14);
		ShadowAlertDialog.reset();
		start();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void advertisementShowsOnStartsThreeToFiveUnlessActivated() {
		boolean[] shown = {false, false, true, true, true, false};
		// The start count begins empty and grows by one per launch, so the advertisement is
		// visible exactly on starts 3, 4 and 5.
		for (int count = 1; count <= 6; count++) {
			MenueActivity menu = start();
			assertEquals("start " + count, shown[count - 1] ? View.VISIBLE : View.GONE, menu.findViewById(R.id.menue_advertisement).getVisibility());
		}
		// Stored 3 makes the next start the 4th, which would show the advertisement, but the
		// in-app activation keeps it hidden.
		SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "appStartsCount", 3);
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated_inapp", true);
		assertEquals(View.GONE, start().findViewById(R.id.menue_advertisement).getVisibility());
	}
}
