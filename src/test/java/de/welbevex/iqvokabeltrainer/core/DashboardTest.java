/*
 * Exercises the dashboard pages that open from the navigation bar on the menu, the game selection
 * and a game: settings, the microphone level, instructions, about, version, learn manager, my
 * points, sync visibility, my words with camera and album pictures, unlock and news. start()
 * builds a new AppHost and stores it in the static host. The helpers run that host's clock after
 * each tap so the pages and animations settle. Intents that leave the app are recorded in
 * host.outsideIntents and read through lastOutside(). Microphone's static fields set the level and
 * busy state the microphone page sees, and count active recordings.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.SystemServiceManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.MyPointsListElement;
import de.welbevex.iqvokabeltrainer.core.base.server.ServerUnlock;
import de.welbevex.iqvokabeltrainer.core.buzzer.BuzzerActivity;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.Microphone;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * Replaced on every start(). Anything that must survive a start is read from preferences or
	 * files, not from this object.
	 */
	private static AppHost host;

	private static MenueActivity start() {
		host = new AppHost();
		return host.startToMenu();
	}

	/**
	 * Menu tile 1 opens the game selection.
	 */
	private static GameSelectionActivity gameSelection() {
		AppHost.views(start().getWindow().getDecorView(), MenueButtonView.class).get(1).findViewById(R.id.menueButtonImageView).performClick();
		return host.runUntilTop(GameSelectionActivity.class, 5_000);
	}

	/** Opens the dashboard by its navigation bar icon and taps the cell with the given number. */
	private static Dashboard open(Activity activity, int cell) {
		activity.findViewById(R.id.navigationbar_dashboardImageView).performClick();
		host.run(1000);
		// The cast is needed because getNavigationBar belongs to BaseActivity.
		Dashboard dashboard = ((BaseActivity) activity).getNavigationBar().getDashboard();
		dashboard.findViewWithTag(cell).performClick();
		host.run(100);
		return dashboard;
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		host.run(100);
	}

	private static String caption(Dashboard dashboard) {
		return dashboard.getCaptionTextView().getText().toString();
	}

	private static boolean checked(View root, int id) {
		return ((ToggleButton) root.findViewById(id)).isChecked();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Yields null when no alert exists or the latest one was dismissed, so tests can assert
		// that nothing is showing.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getTitle().toString();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.run(100);
	}

	private static ShadowVibrator vibrator(Activity activity) {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	/**
	 * Only the newest recorded intent is returned, so each check must follow the tap that produced
	 * it.
	 */
	private static Intent lastOutside() {
		return host.outsideIntents.get(host.outsideIntents.size() - 1);
	}

	@Test
	public void settingsSwitchSoundAndVibrationOffForLaterStartsAndTheGames() {
		GameSelectionActivity games = gameSelection();
		// Vibration works before the setting is switched off, which makes the final not-vibrating
		// check meaningful.
		SystemServiceManager.vibrate(games, 100);
		assertTrue(vibrator(games).isVibrating());
		Dashboard dashboard = open(games, 1);
		assertEquals("Einstellungen", caption(dashboard));
		assertTrue(checked(dashboard, R.id.settings_audioToggleButton));
		assertTrue(checked(dashboard, R.id.settings_vibrationToggleButton));
		click(dashboard, R.id.settings_audioToggleButton);
		click(dashboard, R.id.settings_vibrationToggleButton);

		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// The listener is registered before the second start, so every MediaPlayer created
		// afterwards is collected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		games = gameSelection();
		dashboard = open(games, 1);
		assertFalse(checked(dashboard, R.id.settings_audioToggleButton));
		assertFalse(checked(dashboard, R.id.settings_vibrationToggleButton));
		click(dashboard, R.id.dashboard_dismissImageView);
		host.run(1000);

		// Tile 2 of the game selection opens BuzzerActivity.
		AppHost.views(games.getWindow().getDecorView(), MenueButtonView.class).get(2).findViewById(R.id.menueButtonImageView).performClick();
		BuzzerActivity buzzer = host.runUntilTop(BuzzerActivity.class, 5_000);
		buzzer.onBackPressed();
		host.run(1000);
		assertFalse(sounds.isEmpty());
		for (ShadowMediaPlayer sound : sounds) {
			// A left volume of 0 on every collected player shows the audio setting reached the
			// game's sounds.
			assertEquals(0f, sound.getLeftVolume(), 0f);
		}
		SystemServiceManager.vibrate(buzzer, 100);
		assertFalse(vibrator(buzzer).isVibrating());
	}

	@Test
	public void microphonePageShowsTheLiveLevelWhileItIsShown() {
		// Resets the static counter left over from earlier tests.
		Microphone.recording = 0;
		Dashboard dashboard = open(start(), 1);
		click(dashboard, R.id.settings_microphoneDetails);
		View bar = dashboard.findViewById(R.id.settings_microphoneListenerView);
		View level = bar.findViewById(R.id.progressbar_progressView);
		// 32767 is the largest 16-bit amplitude. 32767/2 = 16383 is just under half, so the level
		// bar should be half the bar width within the 1-pixel tolerance.
		Microphone.level = 32767 / 2;
		host.run(3000);
		assertEquals(1, Microphone.recording);
		assertTrue(level.getWidth() > 0);
		assertEquals(bar.getWidth() / 2, level.getWidth(), 1);
		Microphone.level = 32767 / 4;
		host.run(300);
		assertEquals(bar.getWidth() / 4, level.getWidth(), 1);

		click(dashboard, R.id.dashBoard_backButton);
		// Leaving the page by the back button must stop the recording.
		assertEquals(0, Microphone.recording);
		assertEquals("Einstellungen", caption(dashboard));

		// closing the dashboard on the page stops listening too
		click(dashboard, R.id.settings_microphoneDetails);
		host.run(300);
		assertEquals(1, Microphone.recording);
		click(dashboard, R.id.dashboard_dismissImageView);
		host.run(1000);
		assertEquals(0, Microphone.recording);
	}

	@Test
	public void microphonePageWithTheMicrophoneBusyShowsNoLevelAndCloses() {
		// The flag is static, so it is cleared in finally to keep later tests unaffected.
		Microphone.busy = true;
		try {
			Dashboard dashboard = open(start(), 1);
			click(dashboard, R.id.settings_microphoneDetails);
			Microphone.level = 32767 / 2;
			host.run(3000);
			// A zero width means no level was drawn while the microphone was busy.
			assertEquals(0, dashboard.findViewById(R.id.settings_microphoneListenerView).findViewById(R.id.progressbar_progressView).getWidth());
			click(dashboard, R.id.dashBoard_backButton);
			assertEquals("Einstellungen", caption(dashboard));
		} finally {
			Microphone.busy = false;
		}
	}

	@Test
	public void instructionsAboutImprintLearningManagerAndTheIconHidingTheDashboard() throws Exception {
		MenueActivity menu = start();
		Dashboard dashboard = open(menu, 2);
		assertEquals("Spielanleitung", caption(dashboard));
		assertEquals(menu.getString(R.string.dashbarod_game_description), text(dashboard, R.id.textScreen_textView));

		click(dashboard, R.id.dashBoard_backButton);
		// Back from a page returns to the cell grid, whose caption is "Menü".
		assertEquals("Menü", caption(dashboard));
		dashboard.findViewWithTag(4).performClick();
		assertEquals(menu.getString(R.string.about_text), text(dashboard, R.id.textScreen_textView));
		click(dashboard, R.id.dashboard_textscreen_button);
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		// The about page's button opens the homepage with ACTION_VIEW.
		assertEquals(menu.getString(R.string.CONST_welbevexHomepageUrl), lastOutside().getDataString());

		click(dashboard, R.id.dashBoard_backButton);
		dashboard.findViewWithTag(9).performClick();
		String version = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
		// The version text carries the versionName from the package manager, followed by an
		// opening parenthesis.
		assertTrue(text(dashboard, R.id.textScreen_textView).startsWith("Vokabeltrainer Englisch\nVersion " + version + " ("));

		click(dashboard, R.id.dashBoard_backButton);
		dashboard.findViewWithTag(8).performClick();
		// The learn manager cell asks in an alert first. Only the positive button leaves the app.
		assertEquals("Lernmanager", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Constants.learnManagerUrl, lastOutside().getData());

		menu.findViewById(R.id.navigationbar_dashboardImageView).performClick();
		host.run(1000);
		// Tapping the navigation icon again takes the dashboard out of its parent.
		assertEquals(null, dashboard.getParent());
	}

	@Test
	public void myPointsShowEachCategoryAndResetOnlyTheCheckedOnesAfterConfirmation() {
		MenueActivity menu = start();
		// 15 buzzer points in category 1 and 10 matchit points in category 2 give a total of 25.
		SettingsManager.setPointsForCategory(1, 15, SettingsManager.GameType.buzzer);
		SettingsManager.setPointsForCategory(2, 10, SettingsManager.GameType.matchit);
		Dashboard dashboard = open(menu, 3);
		List<MyPointsListElement> rows = AppHost.views(dashboard, MyPointsListElement.class);
		// The list has the total row plus eight category rows. 8 * 240 = 1920 is the maximum shown
		// in the total.
		assertEquals(9, rows.size());
		assertEquals("Gesamt", text(rows.get(0), R.id.myPointsElement_titletextView));
		assertEquals("25 von 1920", text(rows.get(0), R.id.mypoints_textView));
		assertEquals("Essen & Trinken", text(rows.get(2), R.id.myPointsElement_titletextView));
		assertEquals("15 von 240", text(rows.get(2), R.id.mypoints_textView));
		assertEquals("10 von 240", text(rows.get(3), R.id.mypoints_textView));

		// With no row checked, the reset button shows no alert.
		click(dashboard, R.id.myPoints_cancel_imageView);
		assertEquals(null, alert());
		click(rows.get(2), R.id.myPointsElement_linearlayout);
		click(dashboard, R.id.myPoints_cancel_imageView);
		assertEquals("Punkte zurücksetzen", alert());
		// The negative button leaves the points untouched.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("15 von 240", text(rows.get(2), R.id.mypoints_textView));

		click(dashboard, R.id.myPoints_cancel_imageView);
		// Only the checked row 2 is reset, so the total drops from 25 to 10 and row 2's check is
		// cleared.
		press(DialogInterface.BUTTON_POSITIVE);
		host.run(500);
		assertEquals("0 von 240", text(rows.get(2), R.id.mypoints_textView));
		assertEquals("10 von 240", text(rows.get(3), R.id.mypoints_textView));
		assertEquals("10 von 1920", text(rows.get(0), R.id.mypoints_textView));
		assertFalse(rows.get(2).isChecked());

		// Checking the total row checks every category row, and the alert title switches to the
		// reset-all wording.
		click(rows.get(0), R.id.myPointsElement_linearlayout);
		assertTrue(rows.get(5).isChecked());
		click(dashboard, R.id.myPoints_cancel_imageView);
		assertEquals("Alle Punkte zurücksetzen", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		host.run(500);
		assertEquals("0 von 1920", text(rows.get(0), R.id.mypoints_textView));
		// A fresh start's navigation bar also shows 0, so the reset was stored and not only
		// displayed.
		assertEquals("0 von 1920", text(start().getWindow().getDecorView(), R.id.navigationBar_pointstextView));
	}

	@Test
	public void myPointsSyncShowsOnlyForAnAccountActivatedWithoutInAppPurchase() {
		Context context = RuntimeEnvironment.getApplication();
		// The sync icon is gone with neither key set, visible with is_activated alone, and gone
		// again once is_activated_inapp is also set.
		assertEquals(View.GONE, open(start(), 3).findViewById(R.id.myPoints_sync_ImageView).getVisibility());
		SharedPreferencesUtils.putBoolean(context, "is_activated", true);
		assertEquals(View.VISIBLE, open(start(), 3).findViewById(R.id.myPoints_sync_ImageView).getVisibility());
		SharedPreferencesUtils.putBoolean(context, "is_activated_inapp", true);
		assertEquals(View.GONE, open(start(), 3).findViewById(R.id.myPoints_sync_ImageView).getVisibility());
	}

	/** Starts a new word on the my words page and types its texts. */
	private static void newWord(View page, String english, String german) {
		// The add button opens the detail page whose two text fields are filled next.
		click(page, R.id.myWordsAddImageView);
		((TextView) page.findViewById(R.id.myWordsDetail_vocableEditText)).setText(english);
		((TextView) page.findViewById(R.id.myWordsDetailGermanEditText)).setText(german);
	}

	/** Writes a photo of the given size where the host's camera or album app would. */
	private static void photo(File file, int width, int height) throws Exception {
		// The target folder may not exist yet, so it is created before writing.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private static List<String> myWords() {
		List<String> words = new ArrayList<>();
		// The order of getMyWords is not relied on. Sorting makes the comparisons
		// order-independent.
		for (Vocable word : Vocables.getMyWords()) {
			words.add(word.getOriginalText() + "=" + word.getTranslatedText());
		}
		Collections.sort(words);
		return words;
	}

	private static List<ImageView> cells(Dashboard dashboard) {
		return AppHost.views(dashboard.findViewById(R.id.myWordsGridView), ImageView.class);
	}

	/** Opens the word of the given my words cell and the page to edit it. */
	private static void edit(Dashboard dashboard, int cell) {
		// Tapping a cell opens the word view, and its edit icon then opens the edit page.
		cells(dashboard).get(cell).performClick();
		host.run(100);
		click(dashboard, R.id.myWordsEdit_editImageView);
	}

	@Test
	public void myWordsAreAddedWithCameraOrAlbumPicturesViewedEditedAndDeleted() throws Exception {
		// Without is_activated the My Words cell only shows the purchase alert, as the unlock test
		// shows.
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		MenueActivity menu = start();
		Dashboard dashboard = open(menu, 5);
		assertEquals("Meine Wörter", caption(dashboard));
		newWord(dashboard, "dog", "Hund");
		click(dashboard, R.id.myWordsDetail_CameraImageView);
		Intent camera = lastOutside();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the path the app put in EXTRA_OUTPUT. The result then carries no
		// data, so the app must read that file.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
		click(dashboard, R.id.myWordsDetail_okImageView);

		newWord(dashboard, "cat", "Katze");
		click(dashboard, R.id.myWordsDetail_AlbumImageView);
		Intent album = lastOutside();
		// The album intent is a chooser that wraps an ACTION_PICK intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_PICK, ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "cat.jpg");
		// The image is inserted into the media store, and its DATA path is queried so a real file
		// can be written where the app will read it.
		Uri picked = menu.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
		Cursor stored = menu.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		stored.moveToFirst();
		photo(new File(stored.getString(0)), 48, 64);
		stored.close();
		shadowOf(menu).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		click(dashboard, R.id.myWordsDetail_okImageView);
		assertEquals(Arrays.asList("cat=Katze", "dog=Hund"), myWords());
		// Each word gets its own image file name.
		assertNotEquals(Vocables.getMyWords().get(0).getImageFileName(), Vocables.getMyWords().get(1).getImageFileName());
		assertEquals(2, cells(dashboard).size());

		cells(dashboard).get(0).performClick();
		host.run(100);
		click(dashboard, R.id.myWordsEdit_ViewWordImageView);
		assertEquals("dog", text(dashboard, R.id.myWords_editWord_wordOriginalText));
		assertEquals("Hund", text(dashboard, R.id.myWords_EditWord_TranslatedText));
		click(dashboard, R.id.myWordsEdit_editImageView);
		((TextView) dashboard.findViewById(R.id.myWordsDetail_vocableEditText)).setText("puppy");
		click(dashboard, R.id.myWordsDetail_okImageView);
		assertEquals(Arrays.asList("cat=Katze", "puppy=Hund"), myWords());

		edit(dashboard, 1);
		assertEquals("cat", text(dashboard, R.id.myWordsDetail_vocableEditText));
		// Cancel on the edit page of a saved word deletes that word.
		click(dashboard, R.id.myWordsDetail_CancelImageView);
		assertEquals(Arrays.asList("puppy=Hund"), myWords());
		assertEquals(1, cells(dashboard).size());

		// After a new start, the remaining word and its thumbnail are read back.
		menu = start();
		assertEquals(Arrays.asList("puppy=Hund"), myWords());
		assertTrue(Vocables.getMyWords().get(0).getMyWordThumbnail(menu, 64, 64) != null);
	}

	@Test
	public void myWordsAreSavedWithoutPictureWhenTheCameraOrAlbumGivesNone() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		MenueActivity menu = start();
		Dashboard dashboard = open(menu, 5);
		newWord(dashboard, "dog", "Hund");
		click(dashboard, R.id.myWordsDetail_CameraImageView);
		// A cancelled camera and an album result with id 999, which has no file, both leave no
		// picture, yet the word is still saved.
		shadowOf(menu).receiveResult(lastOutside(), Activity.RESULT_CANCELED, new Intent());
		click(dashboard, R.id.myWordsDetail_AlbumImageView);
		Uri missing = ContentUris.withAppendedId(MediaStore.Images.Media.INTERNAL_CONTENT_URI, 999);
		shadowOf(menu).receiveResult(lastOutside(), Activity.RESULT_OK, new Intent().setData(missing));
		click(dashboard, R.id.myWordsDetail_okImageView);
		assertEquals(Arrays.asList("dog=Hund"), myWords());
	}

	@Test
	public void aCameraPhotoUnderTheScreensDiagonalIsReadWhole() throws Exception {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		MenueActivity menu = start();
		Dashboard dashboard = open(menu, 5);
		newWord(dashboard, "sun", "Sonne");
		click(dashboard, R.id.myWordsDetail_CameraImageView);
		Intent camera = lastOutside();
		// 400 x 400, white left half: its diagonal (566) is under twice half the 320 x 470 screen's
		// (2 * 284), so it is read at full size; the host reads a reduced size as the top-left part
		BufferedImage photo = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics paint = photo.getGraphics();
		paint.setColor(Color.WHITE);
		paint.fillRect(0, 0, 200, 400);
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		ImageIO.write(photo, "jpg", file);
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
		click(dashboard, R.id.myWordsDetail_okImageView);
		// x = 448 lies beyond the 400-pixel photo, so the saved picture was scaled up. A white
		// left sample and a dark right sample only hold if the whole photo was read, not a
		// top-left part of it.
		BufferedImage saved = ImageIO.read(new File(menu.getDir("pictures", Context.MODE_PRIVATE), Vocables.getMyWords().get(0).getImageFileName()));
		assertTrue(new Color(saved.getRGB(64, 256)).getGreen() > 200);
		assertTrue(new Color(saved.getRGB(448, 256)).getGreen() < 50);
	}

	@Test
	public void myWordsKeepTheirOwnFilesAcrossStartsWhenOneIsDeleted() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		Dashboard dashboard = open(start(), 5);
		for (String word : new String[] {"one", "two"}) {
			newWord(dashboard, word, word.toUpperCase());
			click(dashboard, R.id.myWordsDetail_okImageView);
		}
		// Cell 0 holds "one". Cancelling its edit page deletes it before "three" is added.
		edit(dashboard, 0);
		click(dashboard, R.id.myWordsDetail_CancelImageView);
		newWord(dashboard, "three", "THREE");
		click(dashboard, R.id.myWordsDetail_okImageView);
		assertEquals(Arrays.asList("three=THREE", "two=TWO"), myWords());

		// After a restart both remaining words are still there, so adding "three" after the
		// deletion did not overwrite or lose "two".
		start();
		assertEquals(Arrays.asList("three=THREE", "two=TWO"), myWords());
	}

	@Test
	public void myWordsPagerShowsAWordWithoutPictureAtThePagersHeight() {
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_activated", true);
		Dashboard dashboard = open(start(), 5);
		newWord(dashboard, "one", "EINS");
		click(dashboard, R.id.myWordsDetail_okImageView);
		cells(dashboard).get(0).performClick();
		host.run(100);
		View pager = dashboard.findViewById(R.id.myWords_viewPager);
		ImageView page = AppHost.views(pager, ImageView.class).get(0);
		assertTrue(pager.getHeight() > 0);
		// For a word without a picture, the pager's page bitmap is made exactly as tall as the
		// pager.
		assertEquals(pager.getHeight(), ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void unlockCellAndTheLockedMyWordsCellLeadToTheLoginForm() {
		MenueActivity menu = start();
		Dashboard dashboard = open(menu, 7);
		assertEquals("Freischalten", caption(dashboard));
		// Tag 7 shows one ServerUnlock form.
		assertEquals(1, AppHost.views(dashboard, ServerUnlock.class).size());

		click(dashboard, R.id.dashBoard_backButton);
		dashboard.findViewWithTag(5).performClick();
		assertEquals(menu.getString(R.string.inapp_alert_title), alert());
		assertEquals("Menü", caption(dashboard));
		// The neutral button of the purchase alert leads to the unlock page.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Freischalten", caption(dashboard));
	}

	@Test
	public void newsButtonsStartTheirIntents() {
		Dashboard dashboard = open(start(), 6);
		assertEquals("News", caption(dashboard));
		click(dashboard, R.id.news_aboImageView);
		assertEquals(Constants.newsAboUrl, lastOutside().getData());
		click(dashboard, R.id.news_facebookImageView);
		assertEquals(Constants.newsFacebookUrl, lastOutside().getData());
		click(dashboard, R.id.news_twitterImageView);
		assertEquals(Constants.newsTwitterUrl, lastOutside().getData());
		click(dashboard, R.id.news_bewertenImageView);
		// The rating button opens the store page for this package.
		assertEquals("market://details?id=de.welbevex.iqvokabeltrainer.en", lastOutside().getDataString());
		click(dashboard, R.id.news_feedbackImageView);
		// Feedback is a chooser wrapping an ACTION_SEND whose text includes the app version.
		Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version 1.0 (1)"));
	}
}
