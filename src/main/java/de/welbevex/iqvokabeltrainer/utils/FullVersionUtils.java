/*
 * Static helpers for the full-version purchase: a preference flag tells whether the full version
 * is unlocked, and alert dialogs offer the purchase or report a restore result. The purchase
 * dialog takes its context and strings from the current running activity and uses the passed
 * context only for the branding check. The two restore dialogs use the passed context.
 */
package de.welbevex.iqvokabeltrainer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.utils.BrandingConfig;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;

public class FullVersionUtils {

	private FullVersionUtils() {
	}

	public static boolean isFullVersionUnlocked() {
		// An unset "is_activated" preference reads as false, so the full version counts as locked
		// until that flag is written.
		return SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated", false);
	}

	public static void showPurchaseFullVersionAlert(Context ctx) {
		// Decides both which message is shown and whether the extra neutral unlock button is
		// added.
		final boolean shouldSupportUnlock = BrandingConfig.shouldSupportUnlockInAdditionToPurchase(ctx);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity())
				.setTitle(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert_title));

		if (shouldSupportUnlock) {
			alertBuilder.setMessage(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert));
		} else {
			alertBuilder.setMessage(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert_purchase_only));
		}

		alertBuilder.setPositiveButton("Kaufen", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Requests the purchase of the product id stored in the resources through the
				// billing singleton, then closes the dialog.
				BillingManager.get().buyItem(MWActivity.getCurrentRunningActivity().getString(R.string.in_app_product_id));
				dialog.dismiss();
			}
		});

		if (shouldSupportUnlock) {
			alertBuilder.setNeutralButton("Freischalten", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Casts the current activity to BaseActivity, which throws if it is another
					// type; the dashboard is fetched before the modal view is dismissed, then
					// shown, and its cell 7 clicked.
					Dashboard d = ((BaseActivity) MWActivity.getCurrentRunningActivity()).getNavigationBar().getDashboard();
					MWActivity.getCurrentRunningActivity().dismissModalView();
					d.show();
					d.clickedOnCell(7);
					dialog.dismiss();
				}
			});
		}

		// Building and showing are chained onto this last button, so the positive and neutral
		// buttons are already set when the dialog appears.
		alertBuilder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void showIapRestoredAlert(Context ctx) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
		alertBuilder.setTitle(R.string.restore_title_success);
		alertBuilder.setMessage(R.string.restore_message_success);
		alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertBuilder.create().show();
	}

	public static void showIapRestoreErrorAlert(Context ctx) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
		alertBuilder.setTitle(R.string.restore_title_fail);
		alertBuilder.setMessage(R.string.restore_message_fail);
		alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertBuilder.create().show();
	}
}
