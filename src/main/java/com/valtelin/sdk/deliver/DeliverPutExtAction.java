/*
 * Supplies the order extras for a delivery request: getExtras turns the order info given through
 * setOrderInfo into a Bundle of order id, price and currency.
 */
package com.valtelin.sdk.deliver;

import android.os.Bundle;

import com.valtelin.sdk.action.DeliverAction;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;

/**
 * 发货action
 */
public class DeliverPutExtAction extends DeliverAction {
    public static final String ACTION_NAME4 = "DeliverPutExtAction";

    /**
     * Stays null until setOrderInfo is called; until then getExtras falls back to empty strings.
     */
    private PurchaseOrderInfo orderInfo;

    public DeliverPutExtAction(String actionName) {
        super(actionName);
    }

    public void setOrderInfo(PurchaseOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle getExtras() {
        Bundle extras = new Bundle();
        // All three keys are always written. A missing order or missing product details gives an
        // empty string instead of leaving the key out.
        extras.putString("orderId", orderInfo == null ? "" : orderInfo.getOrderId());
        PurchaseProductDetails productDetails = orderInfo == null ? null : orderInfo.getProductDetails();
        extras.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        extras.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        return extras;
    }
}
