/*
 * Drives the word list screen as a user would, through User and its AppHost: it opens the list,
 * taps entries and tabs, and runs the app clock. It then checks adapters, views and the sounds
 * AppHost recorded in the order they were prepared. The tests cover the sorted list with its image
 * pager, the sound for each word and its release when cut short, and the recorder. They also cover
 * the highlighted example sentence and a favourites list that shrinks as entries are unmarked.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.host.StandIns;
import de.welbevex.iqvokabeltrainer.host.User;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {
	private final User user = new User();

	/**
	 * Sets the is_activated preference to true before each test, before any screen is opened.
	 */
	@Before
	public void fullVersion() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
	}

	/**
	 * Returns the latest sound, since AppHost appends data sources in prepare order; the list must
	 * not be empty, or get fails.
	 */
	private static String last(List<String> sounds) {
		return sounds.get(sounds.size() - 1);
	}

	private static String text(WordListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void wordListShowsTheSortedCategoryWithImagesSoundAndHighlightedExample() throws Exception {
		// StandIns is closed when the block ends, including when an assertion fails.
		try (StandIns standIns = new StandIns()) {
			WordListActivity list = user.openGame(1, 0, WordListActivity.class);
			ListView listView = (ListView) list.findViewById(R.id.wordList_listView);
			ViewPager pager = (ViewPager) list.findViewById(R.id.wordlist_viewPager);
			// List and pager both hold twelve entries, and the items are sorted: der Apfel comes
			// first and das Ei third.
			assertEquals(12, listView.getAdapter().getCount());
			assertEquals("der Apfel", listView.getAdapter().getItem(0).toString());
			assertEquals("das Ei", listView.getAdapter().getItem(2).toString());
			assertEquals(12, pager.getAdapter().getCount());
			assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

			// Selects the third entry; 500 ms of app time lets the word show, the pager move and
			// the sound be prepared.
			listView.performItemClick(listView.getChildAt(2), 2, 2);
			user.host.run(500);
			Vocable egg = (Vocable) listView.getAdapter().getItem(2);
			assertEquals("the egg", text(list, R.id.wordlist_currentWordTextView));
			assertEquals(2, pager.getCurrentItem());
			// AppHost records a raw resource sound as an android.resource URI of the package plus
			// the resource id, so the last recorded sound must be the egg's.
			assertEquals("android.resource://de.welbevex.iqvokabeltrainer.en/" + egg.getSoundId(list), last(user.host.sounds));

			// The tab at index 2 shows the example sentence. Its first ForegroundColorSpan must
			// cover exactly the word egg, and the German sentence ends the text.
			user.tapTab(list, 2);
			Spanned example = (Spanned) ((TextView) list.findViewById(R.id.wordlist_exampleSentenceTextView)).getText();
			ForegroundColorSpan highlight = example.getSpans(0, example.length(), ForegroundColorSpan.class)[0];
			assertEquals("egg", example.subSequence(example.getSpanStart(highlight), example.getSpanEnd(highlight)).toString());
			assertTrue(example.toString().endsWith("Sie isst ein Ei zum Frühstück."));
		}
	}

	@Test
	public void aSoundCutShortByTheNextWordsSoundIsReleased() {
		WordListActivity list = user.openGame(1, 0, WordListActivity.class);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Set only after the list is open, so only players created by the two taps are collected,
		// in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ListView listView = (ListView) list.findViewById(R.id.wordList_listView);
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		// The next word is tapped 300 ms later. A second player must appear, and the first must
		// reach END, its released state, within 500 ms.
		user.host.run(300);
		listView.performItemClick(listView.getChildAt(2), 2, 2);
		user.host.runUntil(() -> players.size() == 2 && players.get(0).getState() == ShadowMediaPlayer.State.END, 500);
	}

	@Test
	public void recordingPlaysTheVocableThenRecordsAndPlaysTheOwnVoiceBack() {
		WordListActivity list = user.openGame(1, 0, WordListActivity.class);
		// Tab 0 starts recording: the bubble is visible while it runs and is invisible after 3.5
		// s.
		user.tapTab(list, 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.wordlist_recorderBubble).getVisibility());
		user.host.run(3500);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.wordlist_recorderBubble).getVisibility());
		int sounds = user.host.sounds.size();
		// Tab 1 adds exactly two sounds, the vocable and then the recorded file, so the recording
		// is the last one.
		user.tapTab(list, 1);
		user.host.run(1000);
		assertEquals(sounds + 2, user.host.sounds.size());
		assertTrue(last(user.host.sounds).endsWith("/vocableRecording.3gp"));
	}

	@Test
	public void favouritesAreMarkedAndTheFavouritesListRemovesThem() {
		WordListActivity list = user.openGame(1, 0, WordListActivity.class);
		// Tab 3 marks the shown word; at the start that is the first entry, apple.
		user.tapTab(list, 3);
		assertEquals("apple", Vocables.getFavorites(list).iterator().next().getOriginalText());
		ListView listView = (ListView) list.findViewById(R.id.wordList_listView);
		// Marks entries 1 to 4 as well, five favourites in all, waiting 500 ms after each
		// selection.
		for (int i = 1; i < 5; i++) {
			listView.performItemClick(listView.getChildAt(i), i, i);
			user.host.run(500);
			user.tapTab(list, 3);
		}

		// A second User opens the favourites list, which must show the five marked entries.
		User later = new User();
		WordListActivity favourites = later.openGame(8, 0, WordListActivity.class);
		listView = (ListView) favourites.findViewById(R.id.wordList_listView);
		assertEquals(5, listView.getAdapter().getCount());
		// removing the third shows the former fourth, with its sound
		listView.performItemClick(listView.getChildAt(2), 2, 2);
		later.host.run(500);
		// Taken before the removal, while it still sits at index 3.
		Vocable fourth = (Vocable) listView.getAdapter().getItem(3);
		// Unmarking the selected third entry removes it. Four remain, and the pager stays at index
		// 2, which now holds the former fourth, whose text and sound follow.
		later.tapTab(favourites, 3);
		later.host.run(1000);
		assertEquals(4, listView.getAdapter().getCount());
		assertEquals(2, ((ViewPager) favourites.findViewById(R.id.wordlist_viewPager)).getCurrentItem());
		assertEquals(fourth.getArticleAndText(), text(favourites, R.id.wordlist_currentWordTextView));
		assertEquals("android.resource://de.welbevex.iqvokabeltrainer.en/" + fourth.getSoundId(favourites), last(later.host.sounds));
		// Unmarking the remaining four empties the favourites, after which the app must return to
		// game selection within 2 s.
		for (int i = 0; i < 4; i++) {
			later.tapTab(favourites, 3);
		}
		assertTrue(Vocables.getFavorites(favourites).isEmpty());
		later.host.runUntilTop(GameSelectionActivity.class, 2_000);
	}
}
