/*
 * Wraps an in-app billing helper as a process-wide singleton that sets up billing, checks the
 * store inventory for the full-version product, runs purchases and restores, and unlocks the app
 * by writing activation flags to shared preferences. InitializeIabHelper must run before buyItem
 * or restoreTransaction, and CleanupIabHelper disposes the helper. Results come back through two
 * listeners, which hide the wait screen and call unlockApp on success, refreshing the running menu
 * or game-selection screen and its dashboard. The sku, the purchase-found flag and the
 * restore-in-progress flag are shared between the public calls and these asynchronous callbacks.
 */
package com.jalsalia.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.vending.utils.IabHelper;
import com.jalsalia.vending.utils.IabResult;
import com.jalsalia.vending.utils.Inventory;
import com.jalsalia.vending.utils.Purchase;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.utils.FullVersionUtils;

public class BillingManager
{
	private static final String TAG = "BillingManager";

	private static BillingManager INSTANCE = null;

	private IabHelper iapHelper;
	/**
	 * Developer payload passed to every purchase flow; nothing in this class assigns it, so it
	 * stays empty.
	 */
	private String mPayloadContents = "";

	private static boolean isDebugging = false;

	private String sku;
	/**
	 * Set once an inventory query finds the sku; later buyItem and restoreTransaction calls then
	 * unlock directly without contacting the store.
	 */
	private boolean hasAlreadyPurchasedFullversion = false;
	/**
	 * True only while a user-started restore waits for the inventory result; it decides whether
	 * that result shows an alert and unlocks, instead of silently recording the purchase.
	 */
	private boolean tryToUnlockApplication = false;

	public static BillingManager get()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new BillingManager();
		}
		return INSTANCE;
	}

	/**
	 * Reads the product id on every call but creates and sets up the helper only once until
	 * CleanupIabHelper clears it; a successful setup immediately queries inventory, so
	 * hasAlreadyPurchasedFullversion is known before the user taps buy.
	 */
	public void InitializeIabHelper(Activity activity)
	{
		sku = activity.getString(R.string.in_app_product_id);
		tryToUnlockApplication = false;

		if (iapHelper == null)
		{
			String base64EncodedPublicKey = activity.getString(R.string.in_app_rsa_key);
			iapHelper = new IabHelper(activity, base64EncodedPublicKey);
			iapHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess())
					{
						Log.d("LSVokabeltrainer", "Problem setting up In-app Billing: " + result);
					}
					else if (iapHelper != null)
					{
						// The null check above skips the query when cleanup ran before the
						// asynchronous setup finished.
						Log.d("LSVokabeltrainer", "Iap setup successfull: " + result);
						iapHelper.queryInventoryAsync(gotInventoryListener);
					}
				}
			});
		}
	}

	public void CleanupIabHelper()
	{
		tryToUnlockApplication = false;
		if (iapHelper != null)
		{
			iapHelper.dispose();
			iapHelper = null;
		}
	}

	private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			// Results arriving after CleanupIabHelper disposed the helper are ignored.
			if (iapHelper != null)
			{
				if (result.isFailure())
				{
					Log.d(TAG, "Error getting iap inventory: " + result);
					FullVersionUtils.showIapRestoreErrorAlert(MWActivity.getCurrentRunningActivity());
					setWaitScreenIfNecessary(false);
				}
				else
				{

					// On the startup query tryToUnlockApplication is false, so a found purchase is
					// only remembered; during a restore a found purchase shows the restored alert
					// and unlocks, and a missing one shows the restore error.
					if (inv.hasPurchase(sku))
					{
						hasAlreadyPurchasedFullversion = true;

						if (tryToUnlockApplication)
						{
							FullVersionUtils.showIapRestoredAlert(MWActivity.getCurrentRunningActivity());
							setWaitScreenIfNecessary(false);
							unlockApp(true);
						}
					}
					else if (tryToUnlockApplication)
					{
						FullVersionUtils.showIapRestoreErrorAlert(MWActivity.getCurrentRunningActivity());
						setWaitScreenIfNecessary(false);
					}
				}
			}
		}
	};

	private String getDebugSkuValue()
	{
		return "android.test.purchased";
	}

	private IabHelper.OnIabPurchaseFinishedListener onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			if (result.isFailure())
			{
				Log.d(TAG, "Error purchasing: " + result);
				setWaitScreenIfNecessary(false);
			}
			else
			{
				if (iapHelper != null)
				{
					// Only a purchase of the currently requested sku unlocks the app.
					if (info.getSku().equals(sku))
					{
						setWaitScreenIfNecessary(false);
						unlockApp(true);
					}
				}
			}
		}
	};

	/**
	 * Overwrites the sku that later inventory results are checked against; if no purchase is known
	 * yet it shows the wait screen and re-queries, leaving gotInventoryListener to finish. Must
	 * follow InitializeIabHelper, because iapHelper is used here without a null check.
	 */
	public void restoreTransaction(String skuValue)
	{
		sku = skuValue;
		if (hasAlreadyPurchasedFullversion)
		{
			setWaitScreenIfNecessary(false);
			unlockApp(true);
		}
		else
		{
			tryToUnlockApplication = true;
			setWaitScreenIfNecessary(true);
			iapHelper.queryInventoryAsync(gotInventoryListener);
		}
	}

	/**
	 * Writes both activation flags, removes the doi_source entry and refreshes the visible screen;
	 * the final cast requires the current activity to be a BaseActivity.
	 */
	private void unlockApp(boolean hasPuchased)
	{
		Activity currentActivity = MWActivity.getCurrentRunningActivity();

		SharedPreferencesUtils.remove(currentActivity, "doi_source");
		SharedPreferencesUtils.putBoolean(currentActivity, "is_activated", hasPuchased);
		SharedPreferencesUtils.putBoolean(currentActivity, "is_activated_inapp", hasPuchased);

		if (currentActivity instanceof MenueActivity)
		{
			((MenueActivity)currentActivity).updateGUI();
		}
		else if (currentActivity instanceof GameSelectionActivity)
		{
			((GameSelectionActivity)currentActivity).updateGui();
		}

		((BaseActivity)MWActivity.getCurrentRunningActivity()).getNavigationBar().getDashboard().updateGUI();
	}

	/**
	 * Toggles the wait screen on the menu or game-selection screen if one is showing, and always
	 * on the dashboard of the current BaseActivity.
	 */
	private void setWaitScreenIfNecessary(boolean show)
	{
		Activity currentActivity = MWActivity.getCurrentRunningActivity();

		if (currentActivity instanceof MenueActivity)
		{
			((MenueActivity)currentActivity).setWaitScreen(show);
		}
		else if (currentActivity instanceof GameSelectionActivity)
		{
			((GameSelectionActivity)currentActivity).setWaitScreen(show);
		}
		((BaseActivity)MWActivity.getCurrentRunningActivity()).getNavigationBar().getDashboard().setWaitScreen(show);
	}

	/**
	 * Does nothing before InitializeIabHelper; a purchase already found by inventory unlocks at
	 * once, otherwise the store flow starts with request code 0.
	 */
	public void buyItem(String skuValue)
	{
		if (iapHelper != null)
		{
			sku = skuValue;
			setWaitScreenIfNecessary(true);

			if (hasAlreadyPurchasedFullversion)
			{
				setWaitScreenIfNecessary(false);
				unlockApp(true);
			}
			else
			{
				iapHelper.launchPurchaseFlow(MWActivity.getCurrentRunningActivity(), sku, 0, onPurchaseFinishedListener, mPayloadContents);
			}
		}
	}

	/**
	 * Activities forward onActivityResult here so the helper can complete a purchase flow; with no
	 * helper it returns false and the caller handles the result itself.
	 */
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return iapHelper == null ? false : iapHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
