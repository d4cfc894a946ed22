/*
 * The StandIns servers stay up for the whole run, and try-with-resources stops them even when
 * waiting for the menu throws. After launching through AppHost, the method waits for MenueActivity
 * to be on top (limit 120_000) and then runs 1000 more. It then prints one line per
 * MenueButtonView found in the menu's window, and a last line with the navigation bar total.
 */
package de.welbevex.iqvokabeltrainer.host;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.MenueButtonView;
import de.welbevex.iqvokabeltrainer.core.R;

/**
 * Starts the app in its host as the launcher does, with the stand-ins serving, and prints what
 * the main menu shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		try (StandIns standIns = new StandIns()) {
			AppHost host = new AppHost();
			host.launch();
			MenueActivity menu = host.runUntilTop(MenueActivity.class, 120_000);
			host.run(1000);
			System.out.println("\n=== Hauptmenü ===");
			for (MenueButtonView tile : AppHost.views(menu.getWindow().getDecorView(), MenueButtonView.class)) {
				String max = text(tile, R.id.menueButton_maxPointsTextView);
				// text gives " x" for a visible view and "" otherwise. So an unlocked tile
				// "Vokabeln" with points 12 and max 50 prints "Vokabeln: 12 von 50 Punkten", and a
				// hidden max drops the whole "von … Punkten" part.
				System.out.println(text(tile, R.id.menueButtonCaptionTextView).trim() + ":" + text(tile, R.id.menueButton_currentPointstextView)
						+ (max.isEmpty() ? "" : " von" + max + " Punkten") + (tile.getLockStatus() ? " (gesperrt)" : ""));
			}
			System.out.println("Gesamt:" + text(menu.getWindow().getDecorView(), R.id.navigationBar_pointstextView));
		}
	}

	private static String text(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		return textView.getVisibility() == View.VISIBLE ? " " + textView.getText() : "";
	}
}
