/*
 * Robolectric tests of the sharing dialog, of the loading screen that routes to a next or previous
 * activity, and of the custom font text view. Fonts are checked through the family name that
 * Robolectric's legacy typeface shadow records for the typeface each view was given.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.ArrayList;
import java.util.List;

import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.CustomFontTextView;
import de.welbevex.iqvokabeltrainer.core.base.LoadingActivity;
import de.welbevex.iqvokabeltrainer.core.base.SharingDialog;
import de.welbevex.iqvokabeltrainer.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SharingAndLoadingTest {

	private final AppHost host = new AppHost();

	private MenueActivity start() {
		return host.startToMenu();
	}

	private static String font(TextView view) {
		// For typefaces created from asset files the recorded family name is the font file name,
		// which the assertions compare against.
		return ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void sharingDialogShowsItsTextsAndReportsThePressedButtonOnce() {
		List<Integer> pressed = new ArrayList<>();
		SharingDialog dialog = new SharingDialog(start());
		// The listener only records the button number, so the list shows how often and with which
		// button it was called.
		dialog.show("Teilen", "Wo möchtest du deine Punkte teilen?", (shown, button) -> pressed.add(button));
		TextView title = (TextView) dialog.findViewById(R.id.sharingDialog_title);
		TextView message = (TextView) dialog.findViewById(R.id.sharingDialog_message);
		assertEquals("Teilen", title.getText().toString());
		assertEquals("Wo möchtest du deine Punkte teilen?", message.getText().toString());
		assertEquals("BSLPhoenica-Bd.otf", font(title));
		assertEquals("BSLPhoenica-Rg.otf", font(message));

		// Back is ignored, so the dialog can only be closed through its buttons.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.sharingDialog_button3).performClick();
		assertFalse(dialog.isShowing());
		dialog.findViewById(R.id.sharingDialog_button1).performClick();
		// The click on button 1 after the dialog closed is not reported, leaving only button 3.
		assertEquals(List.of(3), pressed);
	}

	@Test
	public void loadingOpensTheNextActivityAboveItselfOrThePreviousInsteadOfItself() {
		MenueActivity menu = start();
		CommunicationHelper.setSelectedCategory("Freizeit");
		// nextActivity is a static field read when the loading screen opens, so it must be set
		// before the intent is started.
		LoadingActivity.nextActivity = GameSelectionActivity.class;
		menu.startActivity(new Intent(menu, LoadingActivity.class));
		LoadingActivity loading = host.runUntilTop(LoadingActivity.class, 1_000);
		// After a simulated second the loading screen is still on top, so it waits before opening
		// the next activity.
		host.run(1_000);
		assertSame(loading, host.top());
		GameSelectionActivity selection = host.runUntilTop(GameSelectionActivity.class, 1_000);
		// Going forward, the loading screen stays below the opened screen instead of finishing.
		assertFalse(loading.isFinishing());

		// With previousActivity set, the loading screen finishes itself and opens that activity in
		// its place.
		LoadingActivity.previousActivity = MenueActivity.class;
		selection.startActivity(new Intent(selection, LoadingActivity.class));
		loading = host.runUntilTop(LoadingActivity.class, 1_000);
		host.runUntilTop(MenueActivity.class, 2_000);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void customFontGoesByBoldThenItalicThenLight() {
		// The tag is matched without regard to case. A bold tag wins over an italic style, an
		// italic style wins over a light tag, and light applies only when neither bold nor italic
		// is given.
		assertEquals("BSLPhoenica-Bd.otf", font(text("italic", "Bold")));
		assertEquals("BSLPhoenica-It.otf", font(text("italic", "light")));
		assertEquals("BSLPhoenica-Lt.otf", font(text("normal", "LIGHT")));
	}

	/**
	 * The view is built from an attribute set carrying only textStyle and tag, the two inputs that
	 * choose the font file.
	 */
	private static TextView text(String style, String tag) {
		return new CustomFontTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textStyle, style).addAttribute(android.R.attr.tag, tag).build());
	}
}
