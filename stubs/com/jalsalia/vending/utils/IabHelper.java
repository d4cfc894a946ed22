// Stand-in for the Play in-app billing helper: an unpaid store; only setStorePurchasedForTest makes a SKU purchased.
package com.jalsalia.vending.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	static String storePurchasedSku;

	private final Handler handler;
	private boolean disposed;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * base64PublicKey is ignored, so no purchase signature is ever verified, unlike the Play
	 * billing helper, which checks each purchase with that key.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		handler = new Handler(ctx.getMainLooper());
	}

	/** Lets the store report the purchase of sku (null: nothing purchased). */
	public static void setStorePurchasedForTest(String sku) {
		storePurchasedSku = sku;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		handler.post(() -> {
			if (!disposed)
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		handler.post(() -> {
			if (!disposed)
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(storePurchasedSku));
		});
	}

	/**
	 * No setup-done or operation-in-progress check is made here, whereas the Play billing helper
	 * throws IllegalStateException in those cases.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent(act, StorePurchaseActivity.class).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK)
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(data.getStringExtra("sku")));
		else
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		return true;
	}

	public void dispose() {
		disposed = true;
		purchaseListener = null;
	}
}
