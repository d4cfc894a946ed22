/*
 * Shows the main menu as a grid of nine category tiles, opens game selection for a tapped category
 * and shows summed points in the navigation bar. Tiles are built by createLayout on resume and
 * torn down by destroyLayout on stop, and the layoutDestroyed flag keeps each of them to one run
 * per change of state. While tiles exist, the activity is registered in SettingsManager.delegates,
 * so any settings change reaches updateGUI, which reloads each tile's points and lock state.
 * onStart uses the app start count to decide whether to show the rating dialog and the
 * advertisement view.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalsalia.mUtils.AppStartUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MGridView;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.tUtils.classes.AdvertisementView;
import com.jalsalia.utils.BrandingConfig;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.base.ActivityManager;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.NavigationBar;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.server.ServerManager;
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;

import java.util.HashMap;
import java.util.Map;

public class MenueActivity extends BaseActivity implements SettingsManager.SettingsManagerDelegate, MenueButtonView.MenueButtonDelegate  {
	
	//views
	private MGridView gridView;
	/**
	 * Column count handed to gridView.setSize in onCreate.
	 */
	private final int gridSize = 3;
	private AdvertisementView advertisementView;
	
	//other
	private Map<String, MenueButtonView> menueButtons = new HashMap<String, MenueButtonView>();
	/**
	 * Starts true so the first onResume builds the tiles; createLayout and destroyLayout flip it
	 * so neither repeats its work.
	 */
	private boolean layoutDestroyed = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.menue);
		// The billing helper is set up here and cleaned up in onDestroy.
		// BaseActivity.onActivityResult forwards results to it in between.
		BillingManager.get().InitializeIabHelper(this);
		
		// onCreate only looks up and configures views; the tiles themselves are added in
		// createLayout, which runs on every resume after a teardown.
		gridView = (MGridView) this.findViewById(R.id.menue_gridView);
		gridView.setGridSpacingInPixels(1);
		navigationBar = (NavigationBar) this.findViewById(R.id.menue_navigationBar);
		navigationBar.setBackButtonVisible(false);
		advertisementView = (AdvertisementView) this.findViewById(R.id.menue_advertisement);
		navigationBar.setLogoVisibility(View.VISIBLE);
		gridView.setSize(gridSize);
	}
	
	public void setWaitScreen(boolean show) {
		findViewById(R.id.screen_wait).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// While isCurrentRunningActivity reports true the tiles are kept; otherwise they and the
		// delegate registration are released, and the next onResume rebuilds them.
		if (!isCurrentRunningActivity()) {
			destroyLayout();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		BillingManager.get().CleanupIabHelper();
	}

	//
	// instance methods
	//

	private void createLayout() {
		if (layoutDestroyed) {
			layoutDestroyed = false;
			// SettingsManager.delegates is a static list, so this registration must be undone in
			// destroyLayout or the list keeps a reference to this activity.
			SettingsManager.delegates.add(this);
			createMenueButtons();
		}
	}

	private void destroyLayout() {
		if (!layoutDestroyed) {
			layoutDestroyed = true;

			// Each tile's destroy drops its delegate, recycles its bitmap and removes it from its
			// parent before the map and grid are cleared.
			for (MenueButtonView button : menueButtons.values()) {
				button.destroy();
			}
			menueButtons.clear();
			gridView.clearViews();
			SettingsManager.delegates.remove(this);
		}
	}

	private void createMenueButtons() {
		System.out.println("grid height == "+gridView.getHeight() +" width == " + gridView.getWidth());
		// The index i is the tile ID and also indexes getCategorieImageIndex and getCategories, so
		// both arrays need at least nine entries; menueButtonViewDidSelect maps the ID back
		// through getCategories.
		for (int i = 0; i < 9; i++) {
			int imageIndex = Vocables.getCategorieImageIndex()[i];
			// An image index of 4, for example, gives the resource name "kategoriebilder_4" at
			// relative size 1.0.
			MenueButtonView view = new MenueButtonView(this, i, this, "kategoriebilder_" + imageIndex, 1.0d);
			// Only the tile with ID 1 asks to be unlocked; setLockStatus also hides the lock on
			// every tile when the "is_activated" preference is true.
			view.setLockStatus(!(i == 1));
			String category = Vocables.getCategories()[i];
			view.setCaption(category);
			menueButtons.put(category, view);
			gridView.addView(view);
		}
	}
	//
	// delegate methods
	//
	
	/**
	 * MenueButtonDelegate
	 */
	@Override
	public void menueButtonViewDidSelect(MenueButtonView sender, int ID) {
		// ID is the same index used when the tile was created, so it selects that tile's category.
		CommunicationHelper.setSelectedCategory(Vocables.getCategories()[ID]);
		ActivityManager.startActivity(this, GameSelectionActivity.class);
	}

	/**
	 * SettingsManagerDelegate
	 */
	@Override
	public void onSettingsManagerDidChangeValues() {
		updateGUI();
	}
	//
	// instance methods
	//
	public void updateGUI() {
		int gesamtpunkte = 0;
		int gesamtMaxPunkte = 0;

		for (String key : menueButtons.keySet()) {
			MenueButtonView view = menueButtons.get(key);
			int currentPoints = SettingsManager.getCategoryPointsForAllGameTypes(key);
			// Negative values are shown on the tile but left out of the totals, so points 5, -1
			// and 3 give a total of 8.
			if (currentPoints > 0) {
				gesamtpunkte = gesamtpunkte + currentPoints;
			}
			view.setCurrentPoints(currentPoints);

			int maxPoints = SettingsManager.getMaxPossibleCategoryPointsOfAllGames(key);
			if (maxPoints > 0) {
				gesamtMaxPunkte = gesamtMaxPunkte + maxPoints;
			}
			view.setMaxPoints(maxPoints);

			// The lock is re-evaluated here so a change of the activation preference shows after a
			// settings change without rebuilding the tiles.
			view.setLockStatus(!(view.getID() == 1));
		}

		navigationBar.setPoints(gesamtpunkte, gesamtMaxPunkte);
		navigationBar.setFavoritesIndicatorVisibility(View.INVISIBLE);
	}
	//
	// overridden methods
	//
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the category stored by menueButtonViewDidSelect while the menu is showing.
		CommunicationHelper.setSelectedCategory(null);		
		createLayout();
		updateGUI();
		// -1 means no stored source; any other value is used as an ordinal of
		// ServerManager.ActivateSource, so it must lie within that enum's range.
		int source = SharedPreferencesUtils.getInt(this, "doi_source", -1);
		if (source != -1) {
			ServerManager.showDoiAlert(ServerManager.ActivateSource.values()[source], this);
		}
	}
	
	@Override
	protected void onActivityWillAppear() {
		super.onActivityWillAppear();
		// Totals here come from SettingsManager's overall sums rather than from the tiles, which
		// updateGUI uses.
		int max = SettingsManager.getAllPossiblePointsForAllGameTypesAndCategories();
		int current = SettingsManager.getAllPointsForAllGameTypesAndCategories();
		navigationBar.setPoints(current, max);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		final boolean neverShow = AppStartUtils.isNeverShowRateDialog(this);
		final boolean didShowRateDialogForThisLaunch = AppStartUtils.didShowRateDialogForThisLaunch(this);
		
		LOG.v(this, "never show == " + neverShow + " didShowRateDialogForThisLaunch == " + didShowRateDialogForThisLaunch + " count == " + AppStartUtils.getAppStartCount(this));
		
		final int count = AppStartUtils.getAppStartCount(this);
		// Asks on start counts 2, 6, 9 and then every multiple of 3 above 9 (12, 15, 18 ...), so 3
		// or 10 never ask; at most once per launch and never after the user opted out.
		if (!didShowRateDialogForThisLaunch && !neverShow && (count == 2 || count == 6 || count == 9 || (count > 9 && count % 3 == 0))) {
			// Marked before the dialog is shown so a later onStart in the same launch does not
			// open it again.
			AppStartUtils.setDidShowRateDialogForThisLaunch(true);
			
			final String message = this.getResources().getString(R.string.rate_text);
			final String caption = this.getResources().getString(R.string.rate_caption);
			final String rateNowText = getResources().getString(R.string.rate_yes_button);
			final String rateNeverText = getResources().getString(R.string.rate_no_button);
			final String rateLaterText = getResources().getString(R.string.rate_later_button);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			alertDialog.setTitle(caption);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(rateNowText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// After rating, the dialog is suppressed for good before the rating page is
					// opened.
					AppStartUtils.setNeverShowRateDialog(MenueActivity.this, true);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.CONST_rateAppUrl)));
					startActivity(intent);
				}
			});
			// Later only dismisses, so the dialog returns at the next qualifying start count.
			alertDialog.setNeutralButton(rateLaterText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton(rateNeverText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AppStartUtils.setNeverShowRateDialog(MenueActivity.this, true);
				}
			});
			alertDialog.show();
		}
		
		showAdvertisementViewIfNecessary();
	}
	
	/**
	 * The ad view is shown only when branding allows ads, it was not shown yet this launch,
	 * neither activation flag is set and the start count is 3, 4 or 5; if it was already shown
	 * this launch its visibility is left as it is.
	 */
	private void showAdvertisementViewIfNecessary() {
		if (BrandingConfig.shouldDisplayAdvertisements(this)) {
			final int count = AppStartUtils.getAppStartCount(this);
			final boolean didShowAdvertisementForThisLaunch = AppStartUtils.didShowAdvertisementForThisLaunch(this);
			if (!didShowAdvertisementForThisLaunch) {
				// Either activation key being true hides the ad.
				if (SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated", false) || SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated_inapp", false)) {
					advertisementView.setVisibility(View.GONE);
				}
				else if (count == 3 || count == 4 || count == 5) {
					AppStartUtils.setDidShowAdvertisementForThisLaunch(true);
					advertisementView.setVisibility(View.VISIBLE);
				}
				else {
					advertisementView.setVisibility(View.GONE);
				}
			}
			LOG.v(this, "app start count == "+count);
		}
		else {
			advertisementView.setVisibility(View.GONE);
		}
	}

	@Override
	protected Vocable getCurrentVocable() {
		// The menu has no vocable of its own, so it returns null.
		return null;
	}

	@Override
	public void startBaseActivity() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuManager.get().handleOnOptionsItemSelected(this, item);
	}
}
