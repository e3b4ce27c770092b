/*
 * Defines the base contract that each store billing back end extends. Results come back
 * asynchronously through PurchaseListener callbacks, not return values. Subclasses must implement
 * the core steps: setup, purchase, product and purchase queries, consume and batch verification.
 * Optional features have defaults that fail at once with code 0 and an "Unsupported ..." message.
 * Other hooks default to empty bodies.
 */
package com.valtelin.sdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelin.sdk.billing.BillingConfig2;
import com.valtelin.sdk.billing.InAppMessageData;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public abstract class PurchaseHandler implements ComponentHandler {
    /**
     * STATUS_FAILED equals the code 0 that every "Unsupported" default below passes to onFailure.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    /**
     * -1 is kept apart from both the failed and the success values.
     */
    public static final int STATUS_UNKNOWN = -1;

    /**
     * The default body is empty and never calls the listener, so callers get no callback unless a
     * subclass overrides this.
     */
    public void acknowledgePurchase(Context context, StorePurchaseData storePurchaseData, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception {
    }

    public abstract void batchVerify(Context context, List<StorePurchaseData> purchaseList, PurchaseListener<Map<String, Object>> purchaseListener) throws Exception;

    public abstract void checkBillingAvailable(Context context, PurchaseListener<Integer> purchaseListener) throws Exception;

    /**
     * Takes a platform configuration and reports an Integer result, unlike consumePurchase, which
     * takes one StorePurchaseData and reports a StorePurchaseData.
     */
    public abstract void consume(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseListener<Integer> purchaseListener) throws Exception;

    public abstract void consumePurchase(Context context, StorePurchaseData storePurchaseData, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    public abstract void fetchProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> purchaseListener) throws Exception;

    /**
     * Unlike most abstract methods here, this one declares no checked exception and has no
     * listener, so implementations must handle their own errors.
     */
    public abstract void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Deprecated and empty, so its listener is never called; queryProductDetails, which adds a
     * type argument, has the same list-based shape.
     */
    @Deprecated
    public void loadProductDetails(Context context, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> purchaseListener) {
    }

    public abstract void queryProductDetail(Context context, String productId, PurchaseListener<PurchaseProductDetails> purchaseListener) throws Exception;

    public abstract void queryPurchases(Context context, String productType, PurchaseListener<List<StorePurchaseData>> purchaseListener) throws Exception;

    /**
     * Takes only a context, with no listener and no checked exception.
     */
    public abstract void setup(Context context);

    public abstract void startPurchase(Activity activity, PurchaseOrderInfo purchaseOrderInfo, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    public abstract void startPurchaseWithOrder(Activity activity, PurchaseOrderInfo purchaseOrderInfo, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * The default ignores timeoutMs and calls onFailure on the calling thread before returning, so
     * the failure arrives synchronously.
     */
    public void checkAltBillingAvailable(Context context, PurchaseListener<Integer> purchaseListener, long timeoutMs) {
        purchaseListener.onFailure(0, "Unsupported checkAltBillingAvailable.");
    }

    public void checkExternalContentLinkAvailable(Context context, PurchaseListener<Integer> purchaseListener, long timeoutMs) {
        purchaseListener.onFailure(0, "Unsupported checkExternalContentLinkAvailable.");
    }

    public void createAltBillingToken(Context context, PurchaseListener<String> purchaseListener) {
        purchaseListener.onFailure(0, "Unsupported createAltBillingToken.");
    }

    public void createExternalContentLinkToken(Context context, PurchaseListener<String> purchaseListener) {
        purchaseListener.onFailure(0, "Unsupported createExternalContentLinkToken.");
    }

    /**
     * Unlike the other optional features, this takes no Context.
     */
    public void getBillingConfig(PurchaseListener<BillingConfig2> purchaseListener) {
        purchaseListener.onFailure(0, "Unsupported to get billing config.");
    }

    public void launchExternalContentLink(Activity activity, Uri uri, int linkType, int launchMode, String token, PurchaseListener<Integer> purchaseListener) {
        purchaseListener.onFailure(0, "Unsupported launchExternalContentLink.");
    }

    /**
     * onClear and onDispose are empty lifecycle hooks that subclasses can override to release
     * resources.
     */
    public void onClear() {
    }

    public void onDispose() {
    }

    /**
     * The empty default never answers the listener.
     */
    public void queryProductDetails(Context context, int type, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> purchaseListener) {
    }

    public void registerListener(Activity activity, PurchaseListener<InAppMessageData> purchaseListener) {
    }

    public void showAltBillingDialog(Activity activity, PurchaseListener<Integer> purchaseListener) {
        purchaseListener.onFailure(0, "Unsupported showAltBillingDialog.");
    }

    /**
     * The empty default never calls its listener even though it declares Exception; batchVerify
     * has the same parameters but is abstract.
     */
    public void verifyPurchases(Context context, List<StorePurchaseData> purchaseList, PurchaseListener<Map<String, Object>> purchaseListener) throws Exception {
    }
}
