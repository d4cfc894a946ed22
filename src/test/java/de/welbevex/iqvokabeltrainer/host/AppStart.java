package de.welbevex.iqvokabeltrainer.host;

import android.view.View;
import android.view.ViewGroup;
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
			print(menu.getWindow().getDecorView());
			System.out.println("Gesamt: " + ((TextView) menu.findViewById(R.id.navigationBar_pointstextView)).getText());
		}
	}

	private static void print(View view) {
		if (view instanceof MenueButtonView) {
			MenueButtonView tile = (MenueButtonView) view;
			System.out.println(text(tile, R.id.menueButtonCaptionTextView) + ": " + text(tile, R.id.menueButton_currentPointstextView)
					+ " von " + text(tile, R.id.menueButton_maxPointsTextView) + " Punkten" + (tile.getLockStatus() ? ", gesperrt" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}
}
