/*
 * Each store implementation supplies a URL and a parameter map for two server calls: order submit
 * and store-purchase delivery. URLs depend only on the platform. Parameters come from the purchase
 * info, the product details or store purchase data, and an extra Bundle.
 */
package com.valtelin.sdk.purchase3;

import android.os.Bundle;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The server requests of one store: where and with which parameters an order is submitted, and
 * where and with which parameters a store purchase is delivered.
 */
public interface IRequestUtils {

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    String getSubmitURL(PlatformInfo.Platform platform);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);
}
