/*
 * Holds no state: each call asks PurchaseBusinessFactory for the business again rather than
 * keeping one.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.purchase.PurchaseService;
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory;

/**
 * Entry to the purchase business of the configured purchase mode for code outside the purchase
 * flow: the store's billing config (country), a direct store launch, and the business itself.
 */
public class BillingConfigFetcher {

    private static final BillingConfigFetcher INSTANCE = new BillingConfigFetcher();

    private BillingConfigFetcher() {
    }

    /**
     * The instance is needed only for getBillingConfig and launchPurchase; the two getters are
     * static.
     */
    public static BillingConfigFetcher getInstance() {
        return INSTANCE;
    }

    /**
     * The business of the configured purchase mode.
     */
    public static BasePurchaseBusiness getBusiness() {
        return PurchaseBusinessFactory.getDefaultBusiness();
    }

    /**
     * The business that serves orders of this purchase mode.
     */
    public static PurchaseService getPurchaseService(String purchaseMode) {
        // purchaseMode picks the business, which is returned as a PurchaseService.
        return PurchaseBusinessFactory.getBusiness(purchaseMode);
    }

    /**
     * Asks the store for the user's billing country; the callback gets it on success.
     */
    public void getBillingConfig(Context context, ResultCallback2<String> callback) {
        // The callback is passed on unchanged; when and on which thread it runs is up to the
        // business.
        getBusiness().fetchBillingConfigWithCallback(context, callback);
    }

    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        getBusiness().launchPurchase(activity, purchaseInfo);
    }
}
