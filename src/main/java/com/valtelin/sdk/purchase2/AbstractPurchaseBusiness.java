/*
 * Base for store-specific purchase flows built on PurchaseRequestBuilder. It keeps a PurchasePrefs
 * handle for subclasses and leaves order preparation, store purchase and product purchase
 * abstract. For the other methods it gives defaults: init does nothing, order building and default
 * filling go through PurchaseUtils, and the platform code and name depend only on the platform.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;

import org.json.JSONObject;

public abstract class AbstractPurchaseBusiness implements PurchaseRequestBuilder {

    /**
     * Shared with subclasses; it is set once in the constructor and never reassigned.
     */
    protected final PurchasePrefs purchaseDao;

    public AbstractPurchaseBusiness(PurchasePrefs purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    @Override
    public abstract void prepareOrder(Activity context, PurchaseInfo purchaseInfo,
                                      RequestCallback<JSONObject> callback);

    @Override
    public void init(Activity activity, RequestCallback<JSONObject> callback) {
        // ignore.
    }

    /**
     * Only fills default values into purchaseInfo through PurchaseUtils and sends nothing, so an
     * overriding subclass can call super to get the defaults first.
     */
    protected void reportPurchase(PurchaseInfo purchaseInfo) {
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);
    }

    @Override
    public String getPlatformCode(PlatformInfo.Platform platform, String channelSource) {
        // channelSource is ignored, so the same platform gives the same code for every channel.
        return buildPlatformName(platform);
    }

    @Override
    public OrderInfo buildOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
    }

    @Override
    public String getPlatformName(PlatformInfo.Platform platform, String channelSource) {
        // channelSource is ignored here as well; the result depends only on platform.
        return buildPlatformParam(platform);
    }

    @Override
    public abstract void purchaseStore(Activity ctx, PurchaseInfo purchaseInfo,
                                       StorePurchaseData purchaseData, Bundle extras,
                                       RequestCallback<StorePurchaseData> listener);

    @Override
    public abstract void purchaseProduct(Activity ctx, PurchaseInfo purchaseInfo,
                                         PurchaseProductDetails details, Bundle extras,
                                         RequestCallback<String> listener);
}
