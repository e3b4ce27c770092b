/*
 * Google Play purchase flow that ties orders to an SDK transaction id. launchPurchase assigns an
 * id when the purchase has none. The record manager installed by the constructor copies it onto
 * created orders. buildPurchaseInfo copies it back from an order when purchase info is rebuilt.
 * buildReceiptParams packs the order's local currency, micro price, store order id and transaction
 * id into a bundle for the receipt parameters.
 */
package com.valtelin.sdk.gppurchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.globalpurchase.GlobalPurchaseBusinessImpl;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.purchase3.PurchaseUtils;

import java.util.Map;

public final class GpPurchaseFlow extends GlobalPurchaseBusinessImpl {
    /**
     * Swaps in GpPurchaseRecordManager on this flow's rewardRecord, so Google Play orders take the
     * purchase's transaction id.
     */
    public GpPurchaseFlow() {
        super.purchaseDelegate = new GpPurchaseRecordManager(this.rewardRecord);
    }

    @Override
    protected PurchaseInfo buildPurchaseInfo(PurchaseOrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.buildPurchaseInfo(orderInfo);
        // With no order the parent's result is returned unchanged, and a null parent result stays
        // null.
        if (orderInfo == null) {
            return purchaseInfo;
        }

        if (purchaseInfo == null) {
            return  null;
        }

        purchaseInfo.setTransId(orderInfo.getTransId());
        return purchaseInfo;
    }

    @Override
    public void launchPurchase(Activity context, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {
        this.fillTransId(purchaseInfo);
        super.launchPurchase(context, purchaseInfo, sdkCallback);
    }

    private final void fillTransId(PurchaseInfo purchaseInfo) {
        // Only a null or empty id is filled, so a caller-supplied transaction id is kept. The new
        // id is built from the app product id, user, role, server, CP order id, purchased product
        // and current timestamp.
        if (purchaseInfo != null && TextUtils.isEmpty(purchaseInfo.getTransId())) {
            String productId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");
            String timestamp = ActivityUtils.getTimestamp();
            String transId = PurchaseUtils.buildAsyncTransId(productId, purchaseInfo.getUserId(), purchaseInfo.getRoleId(), purchaseInfo.getServerId(), purchaseInfo.getCpOrderId(), purchaseInfo.getProductId(), timestamp);
            purchaseInfo.setTransId(transId);
        }

    }

    @Override
    public Map<String, String> buildReceiptParams(PurchaseOrderInfo orderInfo, StorePurchaseData purchaseData) {
        PurchaseProductDetails productDetails = null;
        Bundle bundle = new Bundle(4);
        // Each value falls back to empty when the order, its product details or the value itself
        // is missing; e.g. an order without product details gives empty localCurrency and
        // localMoney.
        String currencyCode = orderInfo == null ? null :(productDetails = orderInfo.getProductDetails()) == null ? null : productDetails.getCurrencyCode();
        // localCurrency and localMoney are the keys GpAsyncPurchaseRequestUtils.getDeliverParams
        // reads from its ext bundle and signs.
        bundle.putString("localCurrency", currencyCode != null ? currencyCode : "");
        String priceMicros = orderInfo == null ? null : (productDetails = orderInfo.getProductDetails()) == null ? null : productDetails.getPriceMicros();
        bundle.putString("localMoney", priceMicros != null ? priceMicros : "");
        String orderId = orderInfo == null ? null : orderInfo.getOrderId();
        bundle.putString("orderId", orderId != null ? orderId : "");
        String transId = orderInfo == null ? null : orderInfo.getTransId();
        bundle.putString("sdkOrderId", transId != null ? transId : "");
        // Purchase info is rebuilt from the order, so it carries the order's transaction id.
        return this.buildPurchaseParams(this.buildPurchaseInfo(orderInfo), purchaseData, bundle);
    }
}
