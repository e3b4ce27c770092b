/*
 * Base class for purchase handlers. Each subclass supplies three purchase steps: doPurchase, which
 * reports a JSON result; doPurchaseProduct, which reports a string; and doStorePurchase, which
 * reports store purchase data. All three report through ResultCallback2 callbacks rather than
 * return values. The only state is the PurchaseDao given to the constructor, which subclasses can
 * use. Filling defaults and building orders are delegated to PurchaseUtils.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.data.PurchaseDao;

import org.json.JSONObject;

public abstract class BasePurchaseHandler implements IRequestUtils {

    protected final PurchaseDao purchaseDao;

    public BasePurchaseHandler(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public abstract void doPurchase(Activity activity, PurchaseInfo info,ResultCallback2<JSONObject> resultCallback2);

    /**
     * reportIsStoreOpen is not used here, and the call goes straight to doPurchase with the same
     * activity, info and callback. A subclass must override this method to act on that flag.
     */
    public void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, Integer reportIsStoreOpen,ResultCallback2<JSONObject> callback) {
        doPurchase(activity, purchaseInfo,callback);
    }

    public abstract void doPurchaseProduct(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,Bundle transferBundle, ResultCallback2<String> resultCallback2);

    public abstract void doStorePurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,Bundle transferBundle,ResultCallback2<StorePurchaseData> resultCallback2);

    /**
     * channelSource is ignored by default, and the call goes to getSubmitURL.
     */
    public String getPlatformCode(PlatformInfo.Platform platform, String channelSource) {
        return getSubmitURL(platform);
    }

    protected void fillDefaults(PurchaseInfo purchaseInfo) {
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);
    }

    public PurchaseOrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseUtils.createOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * channelSource is ignored by default, and the call goes to getDeliverURL.
     */
    public String resolvePlatformName(PlatformInfo.Platform platform, String channelSource) {
        return getDeliverURL(platform);
    }

    /**
     * Does nothing by default, so the callback is never called unless a subclass overrides this.
     */
    public void handleFallback(Activity activity, ResultCallback2<JSONObject> callback) {
    }
}
