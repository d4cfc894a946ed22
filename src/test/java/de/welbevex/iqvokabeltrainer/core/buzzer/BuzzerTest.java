/*
 * Plays the buzzer game through User and AppHost: words cycle on screen, and a tap on the vocable
 * image buzzes the shown one. One test buzzes only when the shown word is the target, playing
 * every turn for full points. The other buzzes a wrong word, then checks the wrong mark, the
 * score, and that pausing freezes both words and sounds.
 */
package de.welbevex.iqvokabeltrainer.core.buzzer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class BuzzerTest {
	private final User user = new User();

	private static String spoken(BuzzerActivity game) {
		return ((TextView) game.findViewById(R.id.buzzer_currentWordTextView)).getText().toString();
	}

	@Test
	public void tenTurnsArePlayedToTheEndWithFivePointsForEachBuzzedTarget() {
		BuzzerActivity game = user.openGame(1, 2, BuzzerActivity.class);
		// Each 100 ms step buzzes only if the shown text equals the current target's article and
		// text; the loop ends once the end dialog shows. Ten turns at five points give 50.
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			if (spoken(game).equals(game.getCurrentVocable().getArticleAndText())) {
				game.findViewById(R.id.buzzerVocableImage).performClick();
			}
			user.host.run(100);
		}
		assertEquals(game.getString(R.string.gameRoundDonePlayMoreText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(50, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.buzzer));
	}

	@Test
	public void buzzingAnotherWordMarksTheTargetWrongAndPauseStopsTheWords() {
		BuzzerActivity game = user.openGame(1, 2, BuzzerActivity.class);
		// Waits, up to 5 s, until a word other than the target is shown, so the following tap is a
		// wrong buzz.
		user.host.runUntil(() -> !spoken(game).equals(game.getCurrentVocable().getArticleAndText()), 5_000);
		Vocable target = game.getCurrentVocable();
		game.findViewById(R.id.buzzerVocableImage).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.buzzer_wrongFramelayout).getVisibility());
		assertEquals(Vocable.UsedState.wrong, target.getState(SettingsManager.GameType.buzzer));
		assertEquals(0, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.buzzer));

		user.host.run(1000);
		// Tab 0 pauses: over 3 s neither the shown word nor the recorded sounds change. Tab 1
		// resumes, and new sounds follow within 3 s.
		user.tapTab(game, 0);
		String word = spoken(game);
		int sounds = user.host.sounds.size();
		user.host.run(3000);
		assertEquals(word, spoken(game));
		assertEquals(sounds, user.host.sounds.size());
		user.tapTab(game, 1);
		user.host.run(3000);
		assertEquals(true, user.host.sounds.size() > sounds);
	}
}
