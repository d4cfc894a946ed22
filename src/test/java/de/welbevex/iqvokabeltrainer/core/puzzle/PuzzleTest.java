/*
 * Plays the letter puzzle through User and AppHost by reading the shown word and tapping
 * LetterViews. askedLetter works out the next letter from the first underscore, tapLetter taps a
 * matching or a non-matching enabled letter, and play does one step. The tests finish every word
 * for full points, and they check a wrong letter, the joker and the favourite mark.
 */
package de.welbevex.iqvokabeltrainer.core.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.puzzle.view.LetterView;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	private final User user = new User();

	@Before
	public void fullVersion() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
	}

	/** The letter the puzzle asks for next: the first one still shown as "_". */
	private static String askedLetter(PuzzleActivity game) {
		Vocable vocable = game.getCurrentVocable();
		String shown = ((TextView) game.findViewById(R.id.puzzle_TextView)).getText().toString();
		// The shown text begins with the article prefix, so subtracting its length maps the first
		// underscore to an index in the original text. With a prefix of length 4 and the
		// underscore at 6, the original's third letter is asked, upper-cased. With no underscore,
		// -1 minus the prefix length is negative, and null is returned.
		int position = shown.indexOf('_') - vocable.getArticlePrefixString().length();
		return position < 0 ? null : vocable.getOriginalText().substring(position, position + 1).toUpperCase();
	}

	private void tapLetter(PuzzleActivity game, String letter, boolean right) {
		for (LetterView view : AppHost.views(game.getWindow().getDecorView(), LetterView.class)) {
			// When right is true, the first enabled view showing that letter is tapped; when
			// false, the first enabled view showing another letter. Views with an empty letter are
			// skipped, nothing is tapped if none fit, and letter must not be null.
			if (right == letter.equals(view.getCharacter()) && view.isEnabled() && !"".equals(view.getCharacter())) {
				view.performClick();
				return;
			}
		}
	}

	private void play(PuzzleActivity game) {
		String letter = askedLetter(game);
		if (letter != null) {
			tapLetter(game, letter, true);
		}
		// Time passes even when no letter was asked, so the game can move on to its next word or
		// its end.
		user.host.run(200);
	}

	@Test
	public void tenWordsArePuzzledToTheEndWithFivePointsForEachFaultlessWord() {
		PuzzleActivity game = user.openGame(1, 4, PuzzleActivity.class);
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			play(game);
		}
		assertEquals(game.getString(R.string.gameRoundDonePlayMoreText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(50, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.puzzle));
	}

	@Test
	public void aWrongLetterVibratesAndCostsTheWordsPointsTheJokerGivesTheLetterAndFavouritesMark() {
		PuzzleActivity game = user.openGame(1, 4, PuzzleActivity.class);
		Vocable first = game.getCurrentVocable();
		// A wrong letter vibrates for 100 ms. Tab 0, the joker, then fills in the asked letter, so
		// the first underscore moves one place on.
		tapLetter(game, askedLetter(game), false);
		user.host.run(200);
		assertEquals(100, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		String shown = ((TextView) game.findViewById(R.id.puzzle_TextView)).getText().toString();
		user.tapTab(game, 0);
		assertEquals(shown.indexOf('_') + 1, ((TextView) game.findViewById(R.id.puzzle_TextView)).getText().toString().indexOf('_'));
		// Tab 1 marks the current word as a favourite.
		user.tapTab(game, 1);
		assertTrue(first.isFavorite());
		// Finishes the first word; because it had a wrong letter, it ends marked wrong and scores
		// nothing.
		while (game.getCurrentVocable() == first) {
			play(game);
		}
		assertEquals(Vocable.UsedState.wrong, first.getState(SettingsManager.GameType.puzzle));
		assertEquals(0, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.puzzle));
	}
}
