/*
 * Declares how a purchase is started from an Activity, with or without an SDKCallback, and how the
 * purchase view class path is named.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

public interface PurchaseLauncher {
	void launchPurchase(Activity activity, PurchaseInfo purchaseInfo);
	void launchPurchaseWithCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback);
	String getPurchaseViewClassPath();
}
