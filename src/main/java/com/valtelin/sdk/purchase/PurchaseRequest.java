/*
 * Holds the settings for one purchase operation and is the entry point that starts it. Setters
 * return this so calls can be chained, and each start or launch method hands this request to the
 * ChainPurchaseHandler singleton, which reads the listeners, platform, service, actions, extras
 * and cache settings from it. The cancelled and finishRequested flags live here, so code holding
 * the request can read them while the operation runs.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.billing.ProductCacheSettings;

import com.valtelin.sdk.purchase.listener.PurchaseQueryListener;

import java.util.List;

public class PurchaseRequest {
    public static final String PURCHASE_ACTION_NAME = "PurchaseAction";
    private PurchaseInfo purchaseInfo;
    /**
     * Raw PurchaseListener from the callback2 package; statusListener below has a different type
     * and receives step-by-step status calls.
     */
    private PurchaseListener purchaseListener;
    private PlatformInfo.Platform platform;
    /**
     * Store back end used for platform codes, parameter maps, launch, consume and order creation.
     */
    private PurchaseService serverAction;
    /**
     * requestFinish can only set finishRequested to true, and nothing here clears it again;
     * cancelled can be switched both ways through setCancelled.
     */
    private boolean cancelled = false;
    private boolean finishRequested = false;
    private com.valtelin.sdk.purchase.listener.PurchaseListener statusListener;
    /**
     * The varargs setters keep the array as passed, so calling one with no arguments stores an
     * empty array rather than null.
     */
    private BaseAction[] preActions;
    private BaseAction[] afterActions;
    private Bundle extras;
    /**
     * Starts as a fresh default instance; setProductCacheSettings may replace it with null.
     */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();
    private PurchaseQueryListener limitedStrategy;

    public PurchaseRequest() {
        // Extras start as an empty Bundle, so getExtras returns non-null unless something else
        // nulls the field.
        extras = new Bundle();
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseRequest setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseRequest setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseRequest setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseService getServerAction() {
        return serverAction;
    }

    public PurchaseRequest setServerAction(PurchaseService serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void requestFinish() {
        this.finishRequested = true;
    }

    public boolean isFinishRequested() {
        return finishRequested;
    }

    public com.valtelin.sdk.purchase.listener.PurchaseListener getStatusListener() {
        return statusListener;
    }

    public PurchaseRequest setStatusListener(
            com.valtelin.sdk.purchase.listener.PurchaseListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PurchaseRequest putExtra(String key, String extra) {
        if (extras == null) {
            extras = new Bundle();
        }
        // A later putExtra with the same key replaces the earlier value, whatever its type.
        extras.putString(key, extra);
        return this;
    }

    public PurchaseRequest putExtra(String key, boolean extra) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, extra);
        return this;
    }

    public PurchaseRequest putExtra(String key, int extra) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, extra);
        return this;
    }

    public BaseAction[] getPreActions() {
        return preActions;
    }

    public PurchaseRequest setPreActions(BaseAction... actions) {
        preActions = actions;
        return this;
    }

    public BaseAction[] getAfterActions() {
        return afterActions;
    }

    public PurchaseRequest setAfterActions(BaseAction... actions) {
        afterActions = actions;
        return this;
    }

    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public PurchaseRequest setProductCacheSettings(
            ProductCacheSettings limitedSettings) {
        this.productCacheSettings = limitedSettings;
        return this;
    }

    public PurchaseQueryListener getLimitedStrategy() {
        return limitedStrategy;
    }

    public PurchaseRequest setLimitedStrategy(
            PurchaseQueryListener limitedStrategy) {
        this.limitedStrategy = limitedStrategy;
        return this;
    }

    public void launch() {
        // Hands the request to the handler's release call.
        ChainPurchaseHandler.getInstance().release(this);
    }

    public void startWithTimeout(Context context, PurchaseListener<Integer> listener, long timeout) {
        // Passes the timeout through unchanged to checkAltBillingAvailable; the listener receives
        // an Integer result.
        ChainPurchaseHandler.getInstance().checkAltBillingAvailable(context, this, listener, timeout);
    }

    public void startAvailabilityQuery(Context context, PurchaseListener<Integer> listener, long timeoutMs) {
        // Passes the timeout through unchanged to checkExternalContentLinkAvailable.
        ChainPurchaseHandler.getInstance().checkExternalContentLinkAvailable(context, this, listener, timeoutMs);
    }

    public void launchWithListener(Activity activity, PurchaseListener<Integer> listener) {
        // Hands the request to showAltBillingDialog.
        ChainPurchaseHandler.getInstance().showAltBillingDialog(activity, this, listener);
    }

    public void startWithCallback(Context context, PurchaseListener<String> listener) {
        // Hands the request to createAltBillingToken, which replies with a String through the
        // listener.
        ChainPurchaseHandler.getInstance().createAltBillingToken(context, this, listener);
    }

    public void startTokenRequest(Context context, PurchaseListener<String> listener) {
        // Hands the request to createExternalContentLinkToken, which replies with a String.
        ChainPurchaseHandler.getInstance().createExternalContentLinkToken(context, this, listener);
    }

    public void handleDeepLink(Activity activity, Uri finalUri, int linkType, int launchMode, String token, PurchaseListener<Integer> listener) {
        // Passes the uri, link type, launch mode and token unchanged to launchExternalContentLink.
        ChainPurchaseHandler.getInstance().launchExternalContentLink(activity, this, finalUri, linkType, launchMode, token, listener);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the activity result together with this request, so the handler can match it to
        // this operation.
        ChainPurchaseHandler.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void purchaseProducts(Context context, int type, List<String> productIds) {
        // Hands the product type and id list to queryProductList.
        ChainPurchaseHandler.getInstance().queryProductList(context, type, productIds, this);
    }

    public void startQueryContext(Context context) {
        // Hands the request to queryBillingConfig.
        ChainPurchaseHandler.getInstance().queryBillingConfig(context, this);
    }

    public void launchFlow(Context context) {
        // Hands the request to restorePurchases.
        ChainPurchaseHandler.getInstance().restorePurchases(context, this);
    }

    public void startQuery(Context context) {
        // Hands the request to showInAppMessages.
        ChainPurchaseHandler.getInstance().showInAppMessages(context, this);
    }

    public void startRestore(Activity activity) {
        // Hands the request to purchaseAsyncSubmit.
        ChainPurchaseHandler.getInstance().purchaseAsyncSubmit(activity, this);
    }

    public void startPurchaseContext(Context context) {
        // Hands the request to initHandler.
        ChainPurchaseHandler.getInstance().initHandler(context, this);
    }

    public void consumePurchases(Activity activity, List<StorePurchaseData> purchaseDatas) {
        // Passes the whole list of purchases to consume in one call.
        ChainPurchaseHandler.getInstance().consumePurchases(activity, purchaseDatas, this);
    }

    public void launchPurchase(Activity activity) {
        ChainPurchaseHandler.getInstance().purchase(activity, this);
    }

    public void startDefault() {
        // Hands the request to prepare, without any Context or Activity.
        ChainPurchaseHandler.getInstance().prepare(this);
    }

    public void startWithListener(Activity activity) {
        // Hands the request to purchaseAsync.
        ChainPurchaseHandler.getInstance().purchaseAsync(activity, this);
    }
}
