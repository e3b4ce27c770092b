/*
 * Declares a service contract, via IServices, with three analysis entry points that share the same
 * context, result, code, message and platform arguments and differ only in the payload: a
 * PurchaseInfo, a StorePurchaseData or a plain string map.
 */
package com.valtelin.sdk.core.purchase.utils;

import android.content.Context;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.router.template.IServices;

import java.util.Map;

public interface PurchaseAnalyzeHandler extends IServices {
    void analyzePurchaseInfo(Context context, int result, int code, String msg, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo);

    void analyzeStorePurchaseData(Context context, int result, int code, String msg, PlatformInfo.Platform platform, StorePurchaseData storePurchaseData);

    void analyzePurchaseMap(Context context, int result, int code, String msg, PlatformInfo.Platform platform, Map<String, String> resultMap);
}
