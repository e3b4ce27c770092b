/*
 * Builder-style holder for one purchase request. Fluent setters collect the purchase info,
 * platform, server implementation, listeners, pre and post actions, product cache settings and a
 * Bundle of extras. Each dispatch method passes this whole object to one entry point of the
 * RiverPurchaseHandler singleton, so the setters have to run before that call. Cancelled and
 * confirmed are plain flags set during the flow; confirm only ever sets its flag to true.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase.callback.PurchaseEventAdapter;
import com.valtelin.sdk.purchase.callback.PurchaseHandler2;
import com.valtelin.sdk.purchaselistener.PurchaseListener;

import java.util.List;

public class PurchaseAction {
    public static final String ACTION_TAG = "PurchaseAction";

    /* 充值信息 */
    private PurchaseInfo purchaseInfo;
    /**
     * Created at construction, and getExtras returns this same instance, so callers who write to
     * it change what later dispatches carry.
     */
    private Bundle extras = new Bundle();
    private boolean cancelled = false;
    /**
     * Set only through confirm, and never reset here.
     */
    private boolean confirmed = false;

    /* 商品缓存设置 */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();

    /**
     * Store backend used for this purchase; see PurchaseServer.
     */
    private PurchaseServer serverAction;

    /* 充值事件监听器 */
    private PurchaseEventAdapter actionListener;

    private PurchaseListener purchaseListener;

    private PurchaseHandler2 limitedStrategy;

    /* 所属平台 */
    private PlatformInfo.Platform platform;

    /* 充值前置Action */
    private BaseAction[] preActions;

    /* 充值后置Action */
    private BaseAction[] afterActions;

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseEventAdapter getActionListener() {
        return actionListener;
    }

    public BaseAction[] getAfterActions() {
        return afterActions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseHandler2 getLimitedStrategy() {
        return limitedStrategy;
    }

    public BaseAction[] getPreActions() {
        return preActions;
    }

    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseServer getServerAction() {
        return serverAction;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo info) {
        this.purchaseInfo = info;
        return this;
    }

    /**
     * Keeps the caller's varargs array; a call with no arguments stores an empty array, not null.
     */
    public PurchaseAction setPreActions(BaseAction... action) {
        preActions = action;
        return this;
    }

    public PurchaseAction setServerAction(PurchaseServer action) {
        serverAction = action;
        return this;
    }

    public PurchaseAction setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
        return this;
    }

    public PurchaseAction setActionListener(PurchaseEventAdapter listener) {
        actionListener = listener;
        return this;
    }

    public PurchaseAction setLimitedStrategy(PurchaseHandler2 strategy) {
        limitedStrategy = strategy;
        return this;
    }

    public PurchaseAction setProductCacheSettings(ProductCacheSettings settings) {
        productCacheSettings = settings;
        return this;
    }

    public PurchaseAction setAfterActions(BaseAction... action) {
        afterActions = action;
        return this;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public PurchaseAction putStringExtra(String key, String value) {
        // Recreates the bundle if it is null, so a put never fails on a missing bundle.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }

    public PurchaseAction putBooleanExtra(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }

    public PurchaseAction putIntExtra(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    public void confirm() {
        this.confirmed = true;
    }

    /**
     * In each method below, the RiverPurchaseHandler entry point that is called decides the
     * operation, not the method's name. For example, startFromContext runs restorePurchases, and
     * recoverFromContext runs disconnect.
     */
    public void dispatchFromContext(Context context) {
        RiverPurchaseHandler.getInstance().showInAppMessages(context, this);
    }

    public void dispatchFromActivity(Activity activity) {
        RiverPurchaseHandler.getInstance().purchaseSubmit(activity, this);
    }

    public void startFromActivity(Activity activity) {
        RiverPurchaseHandler.getInstance().purchaseWithChain(activity, this);
    }

    public void queryProducts(Context context, int productType, List<String> productIds) {
        // The product type and ids pass through unchanged together with this action.
        RiverPurchaseHandler.getInstance().queryProductDetails(context, productType, productIds, this);
    }

    public void submitPurchases(Activity activity, List<StorePurchaseData> purchaseData) {
        RiverPurchaseHandler.getInstance().purchaseStoreData(activity, purchaseData, this);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request and result codes and the intent are forwarded as received, with this action
        // attached.
        RiverPurchaseHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void startFromContext(Context context) {
        RiverPurchaseHandler.getInstance().restorePurchases(context, this);
    }

    public void recoverFromActivity(Activity activity) {
        RiverPurchaseHandler.getInstance().purchase(activity, this);
    }

    public void recoverFromContext(Context context) {
        RiverPurchaseHandler.getInstance().disconnect(context, this);
    }

    public void recoverFromContext2(Context context) {
        RiverPurchaseHandler.getInstance().queryBillingConfig(context, this);
    }
}
