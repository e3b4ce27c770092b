/*
 * Declares what a purchase request builder supplies: two overloads that turn a PurchaseInfo, plus
 * either product details or store purchase data and a lifecycle Bundle, into string request
 * parameters, and two ways to render a platform as a string.
 */
package com.valtelin.sdk.purchase2;

import android.os.Bundle;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseRequestBuilder {

    Map<String, String> buildRequestParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle activityLifeCallbackParams);

    String buildPlatformName(PlatformInfo.Platform platform);

    String buildPlatformParam(PlatformInfo.Platform platform);

    Map<String, String> buildRequestParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle activityLifeCallbackParams);
}
