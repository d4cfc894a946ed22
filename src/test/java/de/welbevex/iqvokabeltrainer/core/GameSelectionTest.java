/*
 * Robolectric tests that drive the app from the main menu into the game selection screen through a
 * User and its AppHost. They check tile captions, lock states, point labels, the first-visit hint
 * bubble, and the alerts for locked or empty games. Each test arranges its state before the screen
 * is opened, because the activity reads that state when it is created. That state includes
 * activation flags, vocable used states and a serialized points file. The host's run, runUntil and
 * runUntilTop advance the simulated clock so that posted work and activity starts can take place.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager.GameType;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.buzzer.BuzzerActivity;
import de.welbevex.iqvokabeltrainer.core.matchIt.activity.MatchItActivity;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class GameSelectionTest {
	/**
	 * One User per test instance; its host is the one whose clock these tests advance, so waits on
	 * a different User's host do not move this one.
	 */
	private final User user = new User();

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The dialog record is reset first, so the message read afterwards comes from the dialog this
	 * tap opened and not from one left over by an earlier tap. The 100 ms run gives the tap
	 * handler time to show the dialog, so the tap is expected to open one.
	 */
	private String alertAfterTapping(Activity screen, int tile) {
		ShadowAlertDialog.reset();
		User.tapTile(screen, tile);
		user.host.run(100);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gamesShowTheirPointsLocksTheCategoryBackgroundAndTheHintOnce() {
		// Tile 1 of the menu opens the first category's game selection; the 300 ms run afterwards
		// lets the hint bubble appear before it is checked.
		User.tapTile(user.startApp(), 1);
		GameSelectionActivity selection = user.host.runUntilTop(GameSelectionActivity.class, 5_000);
		user.host.run(300);
		assertTrue(selection.findViewById(R.id.hintbubble_rootlayout).isShown());
		assertEquals(selection.getString(R.string.introlayer_gameselection_caption), text(selection, R.id.hintbubble_caption));
		user.dismissHint(selection);

		// Tiles come back in layout order, so index i matches names[i]. In the unactivated app
		// only Match it! (1) and Buzzer (2) are unlocked.
		List<MenueButtonView> games = AppHost.views(selection.getWindow().getDecorView(), MenueButtonView.class);
		String[] names = {"Wortliste", "Match it!", "Buzzer", "Master Brain", "Letter Puzzle"};
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], ((TextView) games.get(i).findViewById(R.id.menueButton_imageSubTitleTextView)).getText());
			assertEquals(i != 1 && i != 2, games.get(i).getLockStatus());
		}
		assertEquals("60", ((TextView) games.get(2).findViewById(R.id.menueButton_maxPointsTextView)).getText());
		assertNotNull(((ImageView) selection.findViewById(R.id.gameSelection_backgroundimageView)).getDrawable());
		// Tile 3 is locked, so tapping it shows the purchase alert instead of starting the game.
		User.tapTile(selection, 3);
		assertEquals(selection.getString(R.string.inapp_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Going back and opening the same category again must not show the hint a second time, so
		// the bubble's root view is no longer found at all.
		selection.onBackPressed();
		User.tapTile(user.host.runUntilTop(MenueActivity.class, 2_000), 1);
		user.host.run(300);
		assertNull(user.host.runUntilTop(GameSelectionActivity.class, 2_000).findViewById(R.id.hintbubble_rootlayout));
	}

	@Test
	public void aFinishedGameStartsAgainWithLockedPointsAndEmptyFavouritesHaveNoVocables() {
		// The full version is activated and every Match it! vocable of the category is marked
		// correct, which is the state of a game already played to the end.
		SharedPreferencesUtils.putBoolean(user.startApp(), "is_activated", true);
		for (Vocable vocable : Vocables.getVocables("Essen & Trinken")) {
			vocable.setUsedState(GameType.matchit, Vocable.UsedState.correct);
		}
		GameSelectionActivity selection = new User().openCategory(1);
		User.tapTile(selection, 1);
		MatchItActivity game = user.host.runUntilTop(MatchItActivity.class, 2_000);
		// Starting a finished game locks that game's points for the category and resets its
		// vocables to unused. Replaying can therefore train the words again but cannot earn the
		// points twice.
		assertTrue(SettingsManager.getLockGamePointsForCategory("Essen & Trinken", GameType.matchit));
		assertEquals(Vocable.UsedState.unused, Vocables.getVocables("Essen & Trinken").get(0).getState(GameType.matchit));

		// Category 8 is the favourites, empty here, so each game tile answers with its own
		// no-vocables message instead of opening.
		GameSelectionActivity favourites = new User().openCategory(8);
		assertEquals(favourites.getString(R.string.noVocablesFoundStringTextWordlist), alertAfterTapping(favourites, 0));
		assertEquals(favourites.getString(R.string.noVocablesFoundStringTextMatchIt), alertAfterTapping(favourites, 1));
	}

	@Test
	public void pointsSavedBeforeACategoryExistedAreCountedForItsAnswers() {
		MenueActivity menu = user.startApp();
		// saved when "Obst" stood where "Essen & Trinken" is now
		SettingsManager.CategoriesPoints saved = new SettingsManager.CategoriesPoints();
		saved.get("Essen & Trinken").category = "Obst";
		// The file is written under the name the app loads its points from, before the next User
		// starts the game and reads it.
		FileUtils.serialize(saved, "categoryPoints.txt", menu);

		// one word left to play, so it is the one asked for
		List<Vocable> words = Vocables.getVocables("Essen & Trinken");
		// Every word except the first is marked correct for Buzzer, so words.get(0) is the only
		// one left to ask.
		for (Vocable word : words.subList(1, words.size())) {
			word.setUsedState(GameType.buzzer, Vocable.UsedState.correct);
		}
		User next = new User();
		BuzzerActivity game = next.openGame(1, 2, BuzzerActivity.class);
		// Up to 30 s of simulated time are allowed for the game to reach the remaining word before
		// the answer is given.
		next.host.runUntil(() -> text(game, R.id.buzzer_currentWordTextView).equals(words.get(0).getArticleAndText()), 30_000);
		game.findViewById(R.id.buzzerVocableImage).performClick();
		// The 5 points land under Essen & Trinken even though the saved entry carried the old
		// name, so the stored entry is matched by position rather than by name.
		assertEquals(5, SettingsManager.getCategoryPoints("Essen & Trinken", GameType.buzzer));
	}

	@Test
	public void correctVocablesAreCountedInTheSelectedCategoryOnly() {
		MenueActivity menu = user.startApp();
		// Each category gets one correct Buzzer word; with Essen & Trinken selected, only its own
		// word counts, giving 1 rather than 2.
		Vocables.getVocables("Small Talk").get(0).setUsedState(GameType.buzzer, Vocable.UsedState.correct);
		Vocables.getVocables("Essen & Trinken").get(0).setUsedState(GameType.buzzer, Vocable.UsedState.correct);
		User.tapTile(menu, 1);
		user.host.runUntilTop(GameSelectionActivity.class, 5_000);
		assertEquals(1, Vocables.getNumberOfCorrectVocablesForCurrentSelectedCategory());
	}
}
