/*
 * Shared base for the app's screens. Each screen registers as a settings delegate in onResume and
 * removes itself in onStop, which also saves the settings. While registered, every settings change
 * refreshes the navigation bar's points. On start a screen may present a one-time hint bubble, and
 * startBaseActivity then runs either right away or once that bubble is dismissed. Subclasses
 * supply the current vocable and the body of startBaseActivity.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Intent;
import android.view.View;

import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;
import com.jalsalia.mUtils.guiComponents.mwTabBar.TabBarButton;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.WordListActivity;

public abstract class BaseActivity extends MWActivity implements MWTabBar.MWTabBarDelegate,
		SettingsManager.SettingsManagerDelegate {

	protected MWTabBar tabBar;
	protected NavigationBar navigationBar = null;
	protected HintBubble hintBubble;
	protected SettingsManager.GameType gameType = null;
	protected TabBarButton favoritesButton;
	protected String hintText = null;
	protected String hintCaption = null;

	@Override
	public boolean tabBarButtonShouldBeClicked(MWTabBar tabBar, TabBarButton button) {
		// Returns false for every button unless a subclass overrides it.
		return false;
	}

	@Override
	public void tabBarButtonClicked(MWTabBar tabBar, TabBarButton button) {

	}

	/**
	 * The button is selected when the current vocable is among the favorites, and disabled while
	 * the favorites category itself is selected. A subclass must set favoritesButton first,
	 * because it is used without a null check.
	 */
	protected void updateFavoritesBarButtonSelectedState() {
		boolean isFavorit = Vocables.getFavorites(this).contains(getCurrentVocable());
		favoritesButton.setSelected(isFavorit);
		boolean enabled = !CommunicationHelper.selectedCategoryIsFavorites();
		favoritesButton.setEnabled(enabled);
	}

	protected abstract Vocable getCurrentVocable();

	/**
	 * Does nothing when no vocable is current.
	 */
	protected void handleCurrentVocableToFavorites(boolean add) {
		Vocable vocable = getCurrentVocable();
		if (vocable != null) {
			vocable.setFavorite(add);
		}
	}

	public void updateNavigationBar() {
		int points = SettingsManager.getCategoryPoints(CommunicationHelper.getSelectedCategory(), gameType);
		int maxPoints = SettingsManager.getMaxPossibleCategoryPoints(CommunicationHelper.getSelectedCategory(),
				gameType);

		if (navigationBar != null) {
			navigationBar.setPoints(points, maxPoints);
		}
	}

	public NavigationBar getNavigationBar() {
		return navigationBar;
	}

	@Override
	protected void onStop() {
		super.onStop();
		SettingsManager.delegates.remove(this);
		SettingsManager.save();
	}

	public SettingsManager.GameType getGameType() {
		return gameType;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SettingsManager.delegates.add(this);
		updateNavigationBar();
	}

	/**
	 * The running activity is looked up at call time, and any other activity type only logs a
	 * warning. A running BaseActivity must have a navigation bar, because the call chain is not
	 * null-checked.
	 */
	public static void setDashboardCaption(int stringID) {
		if (MWActivity.getCurrentRunningActivity() instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) MWActivity.getCurrentRunningActivity();
			String text = baseActivity.getResources().getString(stringID);
			LOG.v(BaseActivity.class, "set caption of " + MWActivity.getCurrentRunningActivity().getClass().getSimpleName() + " to " + text);
			baseActivity.getNavigationBar().getDashboard().getCaptionTextView().setText(text);
		} else {
			LOG.w(BaseActivity.class, "current activity " + MWActivity.getCurrentRunningActivity() + " is not instance of BaseActivity");
		}
	}

	@Override
	public void onModalViewDismissed(View view) {
		super.onModalViewDismissed(view);
		// This is the second path into startBaseActivity, taken after onStart deferred it for the
		// hint.
		if (view == hintBubble) {
			startBaseActivity();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (hintBubble == null) {
			hintBubble = new HintBubble(this);
		}

		// check if we are in (game) activity
		boolean isGame = gameType != null || this instanceof WordListActivity || this instanceof GameSelectionActivity;

		// check if actually is no other modal view on top
		boolean hintNotVisibleYet = !ViewUtils.isPresentingModalView(this);
		boolean hasHint = hintText != null;
		boolean hintIsVisible = false;

		// Example: a game screen with hintText set and no modal view open asks the bubble to show.
		// If this screen's hint was seen already, show returns false and startBaseActivity runs at
		// once. Screens without hintText always start at once.
		if (isGame && hintNotVisibleYet && hasHint) {
			hintIsVisible = hintBubble.show(this, hintCaption, hintText);
		}
		if (!hintIsVisible) {
			startBaseActivity();
		}
	}

	public abstract void startBaseActivity();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen can start a purchase (dashboard, purchase alerts), so each hands the result on.
		BillingManager.get().HandleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSettingsManagerDidChangeValues() {
		updateNavigationBar();
	}
}
