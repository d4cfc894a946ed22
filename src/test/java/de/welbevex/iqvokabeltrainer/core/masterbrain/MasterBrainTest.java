/*
 * Plays the memory game through User and AppHost by reading each card's model: two distinct cards
 * holding the same vocable object form a pair. One test clears the board one pair per round until
 * the end dialog shows, then checks the points. The other switches to the large grid and counts
 * the cards dealt.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.masterbrain.view.MasterBrainCardView;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class MasterBrainTest {
	private final User user = new User();

	@Before
	public void fullVersion() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
	}

	@Test
	public void pairsAreFoundUntilTheLastOneShowsItselfWithFivePointsEach() {
		MasterBrainActivity game = user.openGame(1, 3, MasterBrainActivity.class);
		// Three seconds of app time pass before the first look, so the board has been dealt.
		user.host.run(3000);
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			List<MasterBrainCardView> cards = AppHost.views(game.getWindow().getDecorView(), MasterBrainCardView.class);
			outer:
			for (MasterBrainCardView first : cards) {
				for (MasterBrainCardView second : cards) {
					// Picks the first pair whose first card is not removed and taps its cards one
					// second apart. The labelled break leaves both loops, so only one pair is
					// tried per round; if none is found, the round only waits.
					if (first != second && !first.getMemoryCardModel().isRemoved() && first.getMemoryCardModel().getVocable() == second.getMemoryCardModel().getVocable()) {
						first.performClick();
						user.host.run(1000);
						second.performClick();
						break outer;
					}
				}
			}
			// Three seconds per round for the pair to be judged before the cards are read again.
			user.host.run(3000);
		}
		assertEquals(game.getString(R.string.gameRoundDonePlayMoreText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// 35 is seven pairs at five points each.
		assertEquals(35, SettingsManager.getCategoryPoints("Essen & Trinken", SettingsManager.GameType.masterbrain));
	}

	@Test
	public void theLargeGridDealsAllVocablesOfTheCategory() {
		MasterBrainActivity game = user.openGame(1, 3, MasterBrainActivity.class);
		user.host.run(3000);
		user.tapTab(game, 1);
		user.host.run(3000);
		// Twenty-four cards, two for each vocable of the category.
		assertEquals(24, AppHost.views(game.getWindow().getDecorView(), MasterBrainCardView.class).size());
	}
}
