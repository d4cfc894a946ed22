/*
 * Shows a points table with a total row followed by one row per vocabulary category. The user can
 * tick rows and reset the points of the ticked categories, or sync per-category scores to the
 * server. The constructor collects the nine row views in a fixed order, wires the cancel and sync
 * buttons and fills the rows through updateGUI. Resetting goes through getCheckedElements and
 * getCategoriesToReset and asks for confirmation. It then resets in the background behind a
 * loading overlay, and afterwards refills and unticks all rows.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.ThreadUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.server.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyPointsListView extends LinearLayout {

	private FrameLayout loadingFrameLayout;
	/**
	 * Rows in display order: index 0 is the total row, and indices 1 to 8 map to the first eight
	 * entries of Vocables.getCategories(). updateGUI, the select-all delegate and the
	 * all-categories check in the cancel handler all rely on this order.
	 */
	private List<MyPointsListElement> myPointsListElements = new LinkedList<MyPointsListElement>();

	/**
	 * Label of the total row; getCategoriesToReset recognizes that row only by this exact text and
	 * leaves it out.
	 */
	private final String gesamt = "Gesamt";

	public MyPointsListView(Context context) {

		super(context);

		// prepare layout
		View.inflate(context, R.layout.mypoints_listview, this);

		loadingFrameLayout = (FrameLayout) findViewById(R.id.myPoints_loadingframeLayout);

		// The loading overlay stays hidden until resetAllSelectedElements starts a reset.
		loadingFrameLayout.setVisibility(INVISIBLE);

		((MyPointsListElement) findViewById(R.id.MyPointsListElement0)).setBorder(1);
		((MyPointsListElement) findViewById(R.id.MyPointsListElement8)).setBorder(1);

		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement0));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement1));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement2));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement3));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement4));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement5));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement6));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement7));
		myPointsListElements.add((MyPointsListElement) findViewById(R.id.MyPointsListElement8));

		findViewById(R.id.myPoints_cancel_imageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing happens if no row or only the total row is ticked, because the total row
				// never counts as a category to reset.
				if (!MyPointsListView.this.getCategoriesToReset().isEmpty()) {

					// Every category row checked selects the wording for resetting all points
					// instead of the wording for single categories.
					boolean all = MyPointsListView.this.getCategoriesToReset().size() == myPointsListElements.size() - 1;
					int messageStringID = all ? R.string.alertview_resetPointsText : R.string.alertview_resetCategoryPointsText;
					int captionID = all ? R.string.alertview_resetPointsCaption : R.string.alertview_resetCategoryPointsCaption;

					String message = getContext().getResources().getString(messageStringID);
					String caption = getContext().getResources().getString(captionID);

					AlertDialogUtils.showOkCancelDialog(getContext(), message, caption, new AlertDialogUtils.OnOkCancelClickListener() {

						@Override
						public void onCancelClicked(String message, String title) {
						}

						@Override
						public void onOkClicked(String message, String title) {

							// Only confirming resets; cancelling leaves every tick as it is.
							MyPointsListView.this.resetAllSelectedElements();
						}
					});
				}
			}
		});

		// Sync button is only shown when activated and not in IAP pro mode
		findViewById(R.id.myPoints_sync_ImageView).setVisibility(SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated", false) && !SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated_inapp", false) ? VISIBLE : GONE);
		findViewById(R.id.myPoints_sync_ImageView).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert_box = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());

				alert_box.setTitle(MyPointsListView.this.getResources().getString(R.string.scores_alert_sync_start_title))
						.setMessage(MyPointsListView.this.getResources().getString(R.string.scores_alert_sync_start))
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// One map per category with the keys category (the server ID),
								// current and max. For example, a category with server ID 3, 40
								// reached and 120 possible points becomes {category=3, current=40,
								// max=120}.
								List<Map<String, Integer>> scores = new ArrayList<Map<String, Integer>>();
								HashMap<String, Integer> categoryServerIDs = Vocables.getCategoriesWithServerIDs();

								// Iteration follows the HashMap, so the order of the score list is
								// not fixed.
								for (Map.Entry<String, Integer> e : categoryServerIDs.entrySet()) {

									String category = e.getKey();
									Integer categoryID = e.getValue();

									int current = SettingsManager.getCategoryPointsForAllGameTypes(category);
									int max = SettingsManager.getMaxPossibleCategoryPointsOfAllGames(category);

									Map<String, Integer> map = new HashMap<String, Integer>();
									map.put("category", categoryID);
									map.put("current", current);
									map.put("max", max);

									scores.add(map);
								}

								ServerManager.setScores(scores, MWActivity.getCurrentRunningActivity());
							}
						})
						.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = alert_box.create();
				alert.show();
			}
		});

		updateGUI();
	}



	/**
	 * Reads the total row's tick, which the select-all delegate copies to the category rows.
	 */
	private boolean allPointsAreChecked() {

		return myPointsListElements.get(0).isChecked();
	}



	/**
	 * Fills each row from SettingsManager: row 0 gets the sums over all categories, and row i gets
	 * category i - 1. Vocables.getCategories() must hold at least eight entries, or the lookup for
	 * the last rows throws ArrayIndexOutOfBoundsException.
	 */
	private void updateGUI() {

		for (int i = 0; i < myPointsListElements.size(); i++) {

			int j = i - 1;

			String category = (j < 0) ? gesamt : Vocables.getCategories()[j];
			int reachedPoints = j < 0 ? SettingsManager.getSumOfAllCategoryPointsForAllGameTypes() : SettingsManager.getCategoryPointsForAllGameTypes(category);
			int possiblePoints = j < 0 ? SettingsManager.getSumOfAllPossibleCategoryPoints() : SettingsManager.getMaxPossibleCategoryPointsOfAllGames(category);

			myPointsListElements.get(i).setup(category, reachedPoints, possiblePoints);

			// Only the total row gets a delegate. When it is clicked, the delegate copies the
			// total row's checked state at that moment to every category row.
			switch (j) {
				case -1:
					myPointsListElements.get(i).delegate = new MyPointsListElement.MyPointsListElementDelegate() {

						@Override
						public void OnClick(MyPointsListElement sender) {

							for (int j = 1; j < myPointsListElements.size(); j++) {
								myPointsListElements.get(j).setChecked(allPointsAreChecked());
							}

						}
					};
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Returns the ticked rows in display order, including the total row when it is ticked.
	 */
	private List<MyPointsListElement> getCheckedElements() {

		List<MyPointsListElement> checkedElements = new LinkedList<MyPointsListElement>();

		for (MyPointsListElement e : myPointsListElements) {
			if (e.isChecked()) {
				checkedElements.add(e);
			}
		}

		return checkedElements;
	}

	/**
	 * Resets the unused vocable indices of the given categories for all game types
	 */
	private void resetUnusedVocableIndices(List<String> categoriesToReset) {

		// Each category is reset for every GameType value, with the two boolean flags passed
		// unchanged to Vocables.
		for (String categorie : categoriesToReset) {
			LOG.v(MyPointsListView.class, "resetting " + categorie);
			Vocables.resetUnusedVocableIndices(SettingsManager.GameType.values(), categorie, false, true);
		}
	}



	/**
	 * Names of the ticked category rows. The total row is dropped, so ticking only that row yields
	 * an empty list.
	 */
	private List<String> getCategoriesToReset() {

		List<String> categories = new LinkedList<String>();

		List<MyPointsListElement> checkedElements = getCheckedElements();

		for (MyPointsListElement e : checkedElements) {
			if (!e.getCategory().equals(gesamt)) {

				categories.add(e.getCategory());
			}
		}

		return categories;
	}



	/**
	 * Runs only when at least one category row is ticked.
	 */
	private void resetAllSelectedElements() {

		final List<String> categoriesToReset = getCategoriesToReset();

		if (!categoriesToReset.isEmpty()) {

			// autoSave stays off while the background reset runs. It is turned back on just before
			// the single saveAllVocables call.
			Vocable.autoSave = false;

			loadingFrameLayout.setVisibility(VISIBLE);

			ThreadUtils.runInBackground(new ThreadUtils.BackgroundRunnable() {

				@Override
				public void run() {

					MyPointsListView.this.resetUnusedVocableIndices(categoriesToReset);
					Vocable.autoSave = true;
					Vocables.saveAllVocables();
				}

				@Override
				public void onCompleted() {

					// Hides the overlay, refills the rows with the new points and unticks every
					// row, the total row included.
					loadingFrameLayout.setVisibility(INVISIBLE);
					updateGUI();

					for (MyPointsListElement e : myPointsListElements) {
						e.setChecked(false);
					}
				}
			});
		}
	}

}
