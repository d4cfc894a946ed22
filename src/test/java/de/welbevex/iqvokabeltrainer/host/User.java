/*
 * Each User owns one AppHost, and the navigation methods build on one another. openGame taps a
 * tile on the screen from openCategory, which taps a tile on the menu from startApp, so every call
 * goes through startToMenu. Tiles and tab bars are found by index in the activity's view tree, and
 * each step runs the host a fixed time before returning.
 */
package de.welbevex.iqvokabeltrainer.host;

import android.app.Activity;
import android.view.View;

import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;

import org.robolectric.shadows.ShadowAlertDialog;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.MenueButtonView;
import de.welbevex.iqvokabeltrainer.core.R;

/** Does what a user does on the app's screens: starts it, taps tiles, tab bar buttons and hints. */
public class User {
	public final AppHost host = new AppHost();

	public MenueActivity startApp() {
		return host.startToMenu();
	}

	/** Taps the tile at index of the menu or the game selection. */
	public static void tapTile(Activity screen, int index) {
		// index counts MenueButtonView tiles in view-tree order, and an index past the last tile
		// throws IndexOutOfBoundsException. The click goes to the tile's image view, not to the
		// tile itself.
		AppHost.views(screen.getWindow().getDecorView(), MenueButtonView.class).get(index).findViewById(R.id.menueButtonImageView).performClick();
	}

	public GameSelectionActivity openCategory(int category) {
		tapTile(startApp(), category);
		return dismissHint(host.runUntilTop(GameSelectionActivity.class, 5_000));
	}

	public <T extends Activity> T openGame(int category, int game, Class<T> screen) {
		tapTile(openCategory(category), game);
		return dismissHint(host.runUntilTop(screen, 5_000));
	}

	public <T extends Activity> T dismissHint(T screen) {
		host.run(300);
		View hint = screen.findViewById(R.id.hintbubble_rootlayout);
		// A screen without the hint view, or with it not shown, is returned after only the first
		// run of 300.
		if (hint != null && hint.isShown()) {
			hint.performClick();
			host.run(300);
		}
		return screen;
	}

	public void tapTab(Activity screen, int buttonId) {
		AppHost.views(screen.getWindow().getDecorView(), MWTabBar.class).get(0).getButton(buttonId).getTabImage().performClick();
		host.run(400);
	}

	/** Runs the app until a dialog shows, and returns its message. */
	public String awaitDialog(long maxMillis) {
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), maxMillis);
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
