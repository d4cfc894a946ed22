/*
 * Plays the match-it game through User and AppHost: the game asks for a vocable, and the test taps
 * the card MatchItGameView holds for it. The tests follow the points from the game's bar to game
 * selection and the main menu. They also cover pausing, a wrong tap, the favourites category that
 * changes no state or points, and the timer round's counter across leaving the app and reaching
 * its limit.
 */
package de.welbevex.iqvokabeltrainer.core.matchIt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.matchIt.view.MatchItGameCardView;
import de.welbevex.iqvokabeltrainer.core.matchIt.view.MatchItGameView;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class MatchItTest {
	private final User user = new User();

	/** Taps the card of the vocable asked for until the end dialog shows; returns its message. */
	private String play(MatchItActivity game) {
		MatchItGameView cards = (MatchItGameView) game.findViewById(R.id.matchItGameView);
		// Clears the dialogs recorded so far, so a dialog from an earlier game cannot end the loop
		// at once.
		ShadowAlertDialog.reset();
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			// Between turns no vocable may be asked, or no card may exist for it; the step then
			// only lets 300 ms pass.
			Vocable asked = game.getCurrentVocable();
			MatchItGameCardView card = asked == null ? null : cards.getGameCardViewForVocable(asked);
			if (card != null) {
				card.performClick();
			}
			user.host.run(300);
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void gameIsPlayedToItsEndWithFivePointsForEachCorrectVocable() {
		MatchItActivity game = user.openGame(1, 1, MatchItActivity.class);
		assertEquals(game.getString(R.string.gameRoundDonePlayMoreText), play(game));
		// Twelve correct vocables at five points give 60, shown in the bar as 60 von 60.
		assertEquals(60, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.matchit));
		assertEquals("60 von 60", text(game, R.id.navigationBar_pointstextView));

		// The negative button leaves the game, and the selection screen shows the same 60 against
		// its larger total.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		GameSelectionActivity selection = user.host.runUntilTop(GameSelectionActivity.class, 2_000);
		assertEquals("60 von 240", text(selection, R.id.navigationBar_pointstextView));

		// A new User starts the app again, and the menu still shows the 60 points saved before.
		MenueActivity menu = new User().startApp();
		assertEquals("60 von 1920", text(menu, R.id.navigationBar_pointstextView));
	}

	@Test
	public void pauseBlocksInputAWrongCardVibratesScoresNothingAndTimerRoundsTimeOut() {
		MatchItActivity game = user.openGame(1, 1, MatchItActivity.class);
		MatchItGameView cards = (MatchItGameView) game.findViewById(R.id.matchItGameView);
		user.host.run(3000);
		Vocable asked = game.getCurrentVocable();
		// While tab 0 has paused the game, a tap on the right card leaves the asked vocable
		// unchanged; tab 1 then resumes.
		user.tapTab(game, 0);
		cards.getGameCardViewForVocable(asked).performClick();
		user.host.run(500);
		assertEquals(asked, game.getCurrentVocable());
		user.tapTab(game, 1);

		// Taps the first card that is not the asked one. This must give a 100 ms vibration, mark
		// the asked vocable wrong and score nothing.
		for (MatchItGameCardView card : cards.getGameCardViews()) {
			if (card.getVocable() != asked) {
				card.performClick();
				break;
			}
		}
		user.host.run(500);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertEquals(Vocable.UsedState.wrong, asked.getState(SettingsManager.GameType.matchit));
		assertEquals(0, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.matchit));

		// Tab 3 starts the timer round; after its 3 - 2 - 1 countdown and 18 s more, the board
		// holds more than four cards.
		user.tapTab(game, 3);
		user.host.runUntil(() -> text(game, R.id.matchItGameTextView).equals("3 - 2 - 1"), 5_000);
		user.host.run(18_000);
		assertTrue(cards.getGameCardViews().size() > 4);
	}

	@Test
	public void theFavouritesCategoryPlaysTheMarkedVocablesWithItsOwnStateAndNoPoints() {
		// The activity from startApp serves as the context for storing is_activated; then the
		// first five vocables of Unterwegs are marked.
		SharedPreferencesUtils.putBoolean(user.startApp(), "is_activated", true);
		List<Vocable> marked = Vocables.getVocables("Unterwegs").subList(0, 5);
		for (Vocable vocable : marked) {
			vocable.setFavorite(true);
		}
		MatchItActivity game = new User().openGame(8, 1, MatchItActivity.class);
		// The favourites game ends with its own dialog message, and it leaves the vocables'
		// matchit states unused and the category with no points.
		assertEquals(game.getString(R.string.gameRoundDonePlayMoreTextFav), play(game));
		for (Vocable vocable : Vocables.getFavorites(game)) {
			assertEquals(Vocable.UsedState.unused, vocable.getState(SettingsManager.GameType.matchit));
		}
		assertEquals(0, SettingsManager.getCategoryPointsForAllGameTypes("Unterwegs"));
	}

	@Test
	public void aTimerRoundGoesOnAfterTheAppWasLeftAndATapJustBeforeItsLimitEndsNoTurnOfTheNext() {
		MatchItActivity game = user.openGame(1, 1, MatchItActivity.class);
		MatchItGameView cards = (MatchItGameView) game.findViewById(R.id.matchItGameView);
		user.tapTab(game, 3);
		// Waits for the counter to show 15, then pauses, stops, restarts and resumes the top
		// activity, as leaving and returning to the app does.
		user.host.runUntil(() -> text(game, R.id.matchit_counterTextView).equals("15"), 10_000);
		ActivityController<?> screen = user.host.stack.get(user.host.stack.size() - 1);
		screen.pause().stop();
		screen.restart().resume();
		// Once the hint is dismissed the counter runs on, and two seconds take it from 15 to 13.
		user.dismissHint(game);
		user.host.run(2000);
		assertEquals("13", text(game, R.id.matchit_counterTextView));
		Vocable asked = game.getCurrentVocable();
		cards.getGameCardViewForVocable(asked).performClick();
		user.host.run(1000);
		assertNotEquals(asked, game.getCurrentVocable());

		// At 1, plus half a second, the right card is tapped just before the limit. The next round
		// must still begin with five cards and a full counter of 20.
		user.host.runUntil(() -> text(game, R.id.matchit_counterTextView).equals("1"), 20_000);
		user.host.run(500);
		cards.getGameCardViewForVocable(game.getCurrentVocable()).performClick();
		user.host.runUntil(() -> cards.getGameCardViews().size() == 5 && text(game, R.id.matchit_counterTextView).equals("20"), 20_000);
		// After pausing and resuming, the first sound recorded must be the current vocable's.
		user.tapTab(game, 0);
		int sounds = user.host.sounds.size();
		user.tapTab(game, 1);
		assertTrue(user.host.sounds.get(sounds).endsWith("/" + game.getCurrentVocable().getSoundId(game)));
	}
}
