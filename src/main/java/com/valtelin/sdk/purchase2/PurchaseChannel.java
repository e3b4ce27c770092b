/*
 * Contract for a named payment channel that starts a payment from an activity, with or without an
 * SDKCallback.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

public interface PurchaseChannel {

    String getChannelName();

    void startPayWithCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    void startPay(Activity activity, PurchaseInfo purchaseInfo);
}
