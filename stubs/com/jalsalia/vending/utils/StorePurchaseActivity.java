// Stand-in for the Play store's purchase screen: pays only the SKU set with IabHelper.setStorePurchasedForTest.
package com.jalsalia.vending.utils;

import android.app.Activity;
import android.os.Bundle;

public class StorePurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = getIntent().getStringExtra("sku").equals(IabHelper.storePurchasedSku);
		setResult(paid ? RESULT_OK : RESULT_CANCELED, getIntent());
		finish();
	}
}
